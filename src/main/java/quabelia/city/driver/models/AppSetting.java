/*
 * Holds one application settings record as plain strings, filled by Gson from JSON whose keys
 * either match the field names or are given by the SerializedName annotations. Besides version and
 * alert fields, it keeps paired customer and store share texts and links, a subscription amount,
 * an SMS endpoint and a UPI id. No method validates, parses or derives anything, so every getter
 * returns exactly what was last stored. Any field absent from the JSON stays null.
 */
package quabelia.city.driver.models;

import com.google.gson.annotations.SerializedName;

public class AppSetting {

    /**
     * This field and the nine after it have no annotation, so under Gson's default naming each is
     * matched to the JSON key spelled exactly like the field. Renaming one of these fields changes
     * which key fills it.
     */
    private String appsetting_id;
    private String alert;
    private String alerttitle;
    private String alertmessage;
    private String alertimportance;
    /**
     * The field is capitalised, so under default naming it reads the key "VersionCode" exactly.
     * The constructor and setter assign it without this. because their parameter is spelled in
     * lower case.
     */
    private String VersionCode;
    private String actionurl;
    private String storeappurl;
    private String customerappurl;
    private String deliveryboyappurl;
    /**
     * From here on the Java names differ from the JSON keys. Each unnumbered field reads a
     * customer_ key and its matching 2-suffixed field reads the store_ key, so title, details,
     * urltext and url come in customer/store pairs.
     */
    @SerializedName("customer_share_title")
    private String shareTitle;
    @SerializedName("store_share_title")
    private String shareTitle2;
    @SerializedName("customer_share_details")
    private String shareDesc;
    @SerializedName("store_share_details")
    private String shareDesc2;
    @SerializedName("customer_share_urltext")
    private String shareBody;
    @SerializedName("store_share_urltext")
    private String shareBody2;
    @SerializedName("customer_share_url")
    private String shareUrl;
    @SerializedName("store_share_url")
    private String shareUrl2;
    /**
     * The amount is kept as text rather than a number. Callers needing a numeric amount must parse
     * it themselves and cope with null or non-numeric content.
     */
    @SerializedName("subsamount")
    private String subAmount;
    @SerializedName("sms_api")
    private String smsApi;
    @SerializedName("upi_id")
    private String upiId;

    /**
     * Gson uses this no-argument constructor when one exists, leaving every field null until
     * matching JSON keys are written into it.
     */
    public AppSetting() {
    }

    /**
     * All 21 arguments are Strings, so the compiler cannot catch a swapped pair. The order follows
     * the field declarations, with the customer value before the store value in each share pair.
     */
    public AppSetting(String appsetting_id, String alert, String alerttitle, String alertmessage, String alertimportance, String versionCode, String actionurl, String storeappurl, String customerappurl, String deliveryboyappurl, String shareTitle, String shareTitle2, String shareDesc, String shareDesc2, String shareBody, String shareBody2, String shareUrl, String shareUrl2, String subAmount, String smsApi, String upiId) {
        this.appsetting_id = appsetting_id;
        this.alert = alert;
        this.alerttitle = alerttitle;
        this.alertmessage = alertmessage;
        this.alertimportance = alertimportance;
        VersionCode = versionCode;
        this.actionurl = actionurl;
        this.storeappurl = storeappurl;
        this.customerappurl = customerappurl;
        this.deliveryboyappurl = deliveryboyappurl;
        this.shareTitle = shareTitle;
        this.shareTitle2 = shareTitle2;
        this.shareDesc = shareDesc;
        this.shareDesc2 = shareDesc2;
        this.shareBody = shareBody;
        this.shareBody2 = shareBody2;
        this.shareUrl = shareUrl;
        this.shareUrl2 = shareUrl2;
        this.subAmount = subAmount;
        this.smsApi = smsApi;
        this.upiId = upiId;
    }

    public String getAppsetting_id() {
        return appsetting_id;
    }

    public void setAppsetting_id(String appsetting_id) {
        this.appsetting_id = appsetting_id;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getAlerttitle() {
        return alerttitle;
    }

    public void setAlerttitle(String alerttitle) {
        this.alerttitle = alerttitle;
    }

    public String getAlertmessage() {
        return alertmessage;
    }

    public void setAlertmessage(String alertmessage) {
        this.alertmessage = alertmessage;
    }

    public String getAlertimportance() {
        return alertimportance;
    }

    public void setAlertimportance(String alertimportance) {
        this.alertimportance = alertimportance;
    }

    public String getVersionCode() {
        return VersionCode;
    }

    /**
     * The value is stored as given, with no numeric check, so any version comparison elsewhere
     * must parse this string first.
     */
    public void setVersionCode(String versionCode) {
        VersionCode = versionCode;
    }

    public String getActionurl() {
        return actionurl;
    }

    public void setActionurl(String actionurl) {
        this.actionurl = actionurl;
    }

    public String getStoreappurl() {
        return storeappurl;
    }

    public void setStoreappurl(String storeappurl) {
        this.storeappurl = storeappurl;
    }

    public String getCustomerappurl() {
        return customerappurl;
    }

    public void setCustomerappurl(String customerappurl) {
        this.customerappurl = customerappurl;
    }

    public String getDeliveryboyappurl() {
        return deliveryboyappurl;
    }

    public void setDeliveryboyappurl(String deliveryboyappurl) {
        this.deliveryboyappurl = deliveryboyappurl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareTitle2() {
        return shareTitle2;
    }

    public void setShareTitle2(String shareTitle2) {
        this.shareTitle2 = shareTitle2;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public String getShareDesc2() {
        return shareDesc2;
    }

    public void setShareDesc2(String shareDesc2) {
        this.shareDesc2 = shareDesc2;
    }

    public String getShareBody() {
        return shareBody;
    }

    public void setShareBody(String shareBody) {
        this.shareBody = shareBody;
    }

    public String getShareBody2() {
        return shareBody2;
    }

    public void setShareBody2(String shareBody2) {
        this.shareBody2 = shareBody2;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareUrl2() {
        return shareUrl2;
    }

    public void setShareUrl2(String shareUrl2) {
        this.shareUrl2 = shareUrl2;
    }

    public String getSubAmount() {
        return subAmount;
    }

    public void setSubAmount(String subAmount) {
        this.subAmount = subAmount;
    }

    public String getSmsApi() {
        return smsApi;
    }

    public void setSmsApi(String smsApi) {
        this.smsApi = smsApi;
    }

    public String getUpiId() {
        return upiId;
    }

    public void setUpiId(String upiId) {
        this.upiId = upiId;
    }
}
