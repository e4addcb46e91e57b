/*
 * Opens the info screen once per server page, passing the page address and a title as extras. It
 * checks that the loaded text starts with that page's opening words and that the action bar shows
 * the title.
 */
package quabelia.city.driver.acts;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.config.BaseURL;

/** About us, contact us and terms, each a page of the server. */
public class CommonActivityTest extends AppTest {

    @Test
    public void eachInfoPageShowsTheServersText() {
        String[][] pages = {{BaseURL.GET_ABOUT_URL, "City Ride connects"}, {BaseURL.GET_SUPPORT_URL, "Write to support@"},
                {BaseURL.GET_TERMS_URL, "Partners keep their documents"}};
        for (String[] page : pages) {
            CommonActivity activity = Robolectric.buildActivity(CommonActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                            .putExtra("key_url", page[0]).putExtra("key_title", "Info")).setup().get();
            TextView text = activity.findViewById(R.id.textCommon);
            // The page text arrives later on the main looper, so the test waits until it is not
            // empty.
            waitFor(() -> text.length() > 0);
            // Only the opening words are compared; substring throws if the text is shorter than
            // them.
            assertEquals(page[1], text.getText().toString().substring(0, page[1].length()));
            assertEquals("Info", activity.getSupportActionBar().getTitle());
        }
    }
}
