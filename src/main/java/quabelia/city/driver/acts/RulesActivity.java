/*
 * Shows a rules screen whose four rows each open WebviewActivity on a page URL. Each URL is built
 * from a fixed base, a page name and the language saved in SharedPref. onCreate only starts a
 * MyAsyncTask. The back and row click handlers are attached only in its doSecondTask callback, so
 * taps do nothing until that callback runs.
 */
package quabelia.city.driver.acts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import quabelia.city.driver.R;
import quabelia.city.driver.config.SharedPref;
import quabelia.city.driver.utils.Transitions;
import quabelia.city.driver.utils.helper.MyAsyncTask;

public class RulesActivity extends AppCompatActivity implements MyAsyncTask.SecondTask {

    private final Context context = this;
    private static final String WEB_URL = "https://app.example/androidapp/mobile/page/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);
        new MyAsyncTask(context, this).execute();
    }

    private void clickEvent() {
        // The language is read once, when the handlers are attached, so every row uses the value
        // saved at that moment; e.g. a saved value fr makes the service row open the base followed
        // by ServiceRules/fr.
        String defaultLanguage = SharedPref.getString(context, "Language");
        findViewById(R.id.ivBack).setOnClickListener(v -> onBackPressed());

        findViewById(R.id.llService).setOnClickListener(v -> openWebView(WEB_URL + "ServiceRules/" + defaultLanguage, getString(R.string.service_rules)));

        findViewById(R.id.llTerms).setOnClickListener(v -> openWebView(WEB_URL + "TermsCondition/" + defaultLanguage, getString(R.string.item_terms_condition)));

        findViewById(R.id.llPolicy).setOnClickListener(v -> openWebView(WEB_URL + "PrivacyPolicy/" + defaultLanguage, getString(R.string.privacy_policy)));

        findViewById(R.id.llLicenses).setOnClickListener(v -> openWebView(WEB_URL + "Licenses/" + defaultLanguage, getString(R.string.licenses)));
    }

    private void openWebView(String url, String title) {
        // WebviewActivity reads these same DATA and Title keys for the page URL and toolbar text,
        // so renaming a key on only one side leaves that page without its value.
        startActivity(new Intent(context, WebviewActivity.class)
                .putExtra("DATA", url)
                .putExtra("Title", title));
        Transitions.startActivity(context);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Transitions.finishActivity(context);
    }

    @Override
    public void doSecondTask() {
        clickEvent();
    }

}
