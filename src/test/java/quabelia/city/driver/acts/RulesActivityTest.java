/*
 * Sets the language preference, taps the privacy policy entry and checks the address handed on in
 * the DATA extra. It then opens the web view screen with that same intent and checks its title and
 * the page it loaded.
 */
package quabelia.city.driver.acts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.config.SharedPref;

/** A rule page opens in the web view, in the chosen language. */
public class RulesActivityTest extends AppTest {

    @Test
    public void privacyPolicyOpensInTheWebViewInTheChosenLanguage() {
        // The language is stored before the screen is built, so the address ends in the chosen
        // language code.
        SharedPref.putString(RuntimeEnvironment.getApplication(), "Language", "en");
        RulesActivity rules = Robolectric.buildActivity(RulesActivity.class).setup().get();
        // The entry gets its click listener only after the screen's data arrives.
        waitFor(() -> rules.findViewById(R.id.llPolicy).hasOnClickListeners());
        click(rules, R.id.llPolicy);
        Intent intent = shadowOf(rules).getNextStartedActivity();
        assertEquals("https://app.example/androidapp/mobile/page/PrivacyPolicy/en", intent.getStringExtra("DATA"));

        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        TextView title = page.findViewById(R.id.tvTitle);
        // The title is filled in asynchronously, so the test waits until it has text.
        waitFor(() -> title.length() > 0);
        assertEquals("Privacy policy", title.getText().toString());
        assertEquals(intent.getStringExtra("DATA"), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
