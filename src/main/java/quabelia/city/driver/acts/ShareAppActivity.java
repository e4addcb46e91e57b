/*
 * Builds an invite screen showing the user's store code as a referral code. The title,
 * description, editable message and share URL come from one of two sets of app settings, chosen by
 * the intent's type extra. copyText puts the store code on the clipboard through the app's System
 * helper. share sends a plain-text ACTION_SEND intent that joins the edited message, the referral
 * code, and the share URL with a referrer parameter. shareUrl is set in init and read in share, so
 * share relies on init having run first.
 */
package quabelia.city.driver.acts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabelia.city.driver.R;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

public class ShareAppActivity extends AppCompatActivity {

    private static String TAG = ShareAppActivity.class.getSimpleName();

    private Context context = this;
    private TextInputEditText fieldMsg;
    /**
     * Static, so one value is shared by all instances and is overwritten each time init runs.
     */
    private static String shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);
        init();
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Invite");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView textTitle = findViewById(R.id.textTitle);
        TextView textDesc = findViewById(R.id.textDesc);
        TextView textReferralCode = findViewById(R.id.textReferralCode);
        textReferralCode.setText(Storage.userStore(context).getStoreCode());

        fieldMsg = findViewById(R.id.fieldMsg);

        String type = getIntent().getStringExtra("type");
        Log.d(TAG, "init: type = " + type);

        // Objects.equals accepts a missing extra: a null type takes the else branch and uses the
        // second set of settings.
        if (Objects.equals(type, "digitalgodda")) {
            textTitle.setText(Storage.appSetting(context).getShareTitle());
            textDesc.setText(Storage.appSetting(context).getShareDesc());
            shareUrl = Storage.appSetting(context).getShareUrl();
            fieldMsg.setText(Storage.appSetting(context).getShareBody());
        } else {
            textTitle.setText(Storage.appSetting(context).getShareTitle2());
            textDesc.setText(Storage.appSetting(context).getShareDesc2());
            shareUrl = Storage.appSetting(context).getShareUrl2();
            fieldMsg.setText(Storage.appSetting(context).getShareBody2());
        }
    }

    /**
     * Copies the store code read again from storage, not the text currently shown in
     * textReferralCode.
     */
    public void copyText(View view) {
        quabelia.city.driver.utils.System.copyText(context, Storage.userStore(context).getStoreCode());
    }

    public void share(View view) {
        String shareMsg = Objects.requireNonNull(fieldMsg.getText()).toString();
        String referralCode = Storage.userStore(context).getStoreCode();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Example: message Hi, code A1 and URL U produce Hi, a blank line, Referral Code:A1, a
        // blank line, then U&referrer=A1.
        intent.putExtra(Intent.EXTRA_TEXT, shareMsg + "\n\nReferral Code:" + referralCode + "\n\n" + shareUrl + "&referrer=" + referralCode);
        intent.setType("text/plain");
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is sent to onBackPressed, so it closes the screen the same way as
        // the system back key.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Transitions.finishActivity(context);
    }
}
