/*
 * Taps each entry of the reports menu by its text and checks which screen it starts; the three
 * sales-related entries all open the sales screen.
 */
package quabelia.city.driver.acts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.acts.stock.StockReportActivity;

/** The reports menu and the screen each entry opens. */
public class ReportsActivityTest extends AppTest {

    @Test
    public void eachEntryOpensItsReport() {
        signIn("1");
        ReportsActivity activity = Robolectric.setupActivity(ReportsActivity.class);
        String[] entries = {"My sales", "Purchase register", "Selling register", "Stock summary", "Customers", "Other reports"};
        // screens[i] is the screen expected for entries[i], so both arrays must keep the same
        // order and length.
        Class<?>[] screens = {MySalesActivity.class, MySalesActivity.class, MySalesActivity.class,
                StockReportActivity.class, CustomersActivity.class, OtherReportsActivity.class};
        for (int i = 0; i < entries.length; i++) {
            viewWithText(activity.getWindow().getDecorView(), entries[i]).performClick();
            // getNextStartedActivity also removes the intent it returns, so each pass sees only
            // the screen its own tap started.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
