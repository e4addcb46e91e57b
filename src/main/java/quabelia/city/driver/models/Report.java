/*
 * Holds one report definition: an id, a display name, query text and three int flags. It has plain
 * getters and setters and no JSON annotations.
 */
package quabelia.city.driver.models;

public class Report {

    private long ReportID;
    private String ReportName;
    private String SQLQuery;
    /**
     * The three flags are ints, not booleans, and nothing here limits their values, so callers
     * decide what each number means.
     */
    private int ISReportVisilbe;
    private int ISFromDateVisible;
    private int ISToDateVisible;

    public Report() {
    }

    /**
     * Arguments follow field order, and the three trailing ints are easy to swap unnoticed.
     */
    public Report(long reportID, String reportName, String SQLQuery, int ISReportVisilbe, int ISFromDateVisible, int ISToDateVisible) {
        ReportID = reportID;
        ReportName = reportName;
        this.SQLQuery = SQLQuery;
        this.ISReportVisilbe = ISReportVisilbe;
        this.ISFromDateVisible = ISFromDateVisible;
        this.ISToDateVisible = ISToDateVisible;
    }

    public long getReportID() {
        return ReportID;
    }

    public void setReportID(long reportID) {
        ReportID = reportID;
    }

    public String getReportName() {
        return ReportName;
    }

    public void setReportName(String reportName) {
        ReportName = reportName;
    }

    public String getSQLQuery() {
        return SQLQuery;
    }

    public void setSQLQuery(String SQLQuery) {
        this.SQLQuery = SQLQuery;
    }

    public int getISReportVisilbe() {
        return ISReportVisilbe;
    }

    public void setISReportVisilbe(int ISReportVisilbe) {
        this.ISReportVisilbe = ISReportVisilbe;
    }

    public int getISFromDateVisible() {
        return ISFromDateVisible;
    }

    public void setISFromDateVisible(int ISFromDateVisible) {
        this.ISFromDateVisible = ISFromDateVisible;
    }

    public int getISToDateVisible() {
        return ISToDateVisible;
    }

    public void setISToDateVisible(int ISToDateVisible) {
        this.ISToDateVisible = ISToDateVisible;
    }

    /**
     * Returns only the name, so anything that renders a Report through toString, such as a list or
     * a log, shows just the name. It returns null when no name was set.
     */
    @Override
    public String toString() {
        return ReportName;
    }
}
