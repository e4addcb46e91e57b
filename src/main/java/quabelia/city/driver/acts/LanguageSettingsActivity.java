/*
 * Settings screen that shows the app version and lets the user pick Bengali, Hindi or English in a
 * dialog. onCreate only inflates the layout and runs MyAsyncTask with this activity as its
 * callback. Views are looked up and listeners wired only in doSecondTask, so taps do nothing until
 * that callback arrives. The chosen language is applied through MyAsyncTask.changeLanguage.
 */
package quabelia.city.driver.acts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import quabelia.city.driver.R;
import quabelia.city.driver.config.SharedPref;
import quabelia.city.driver.utils.Transitions;
import quabelia.city.driver.utils.helper.MyAsyncTask;

public class LanguageSettingsActivity extends AppCompatActivity implements MyAsyncTask.SecondTask {

    private Context context = this;
    /**
     * Assigned in init, which must run before clickEvent attaches listeners to them.
     */
    private LinearLayout llLanguage, llDeleteAccount;
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_settings);
        new MyAsyncTask(context, this).execute();
    }

    private void init() {
        tvVersion = findViewById(R.id.tvVersion);

        try {
            // Reads versionName for this package from PackageManager. A missing package is
            // rethrown as an unchecked exception, which crashes the screen.
            tvVersion.setText(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        llLanguage = findViewById(R.id.llLanguage);
        llDeleteAccount = findViewById(R.id.llDeleteAccount);
    }

    private void clickEvent() {
        findViewById(R.id.ivBack).setOnClickListener(v -> onBackPressed());

        llLanguage.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(R.layout.language_layout);
            AlertDialog alertDialog = builder.create();
            // A transparent window background lets the layout's own background replace the
            // default dialog frame.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();

            // The dialog's views exist only after show() installs its content, so these lookups
            // must follow show().
            RadioGroup rbGroup = alertDialog.findViewById(R.id.rbGroup);
            RadioButton rbBengali = alertDialog.findViewById(R.id.rbBengali);
            RadioButton rbHindi = alertDialog.findViewById(R.id.rbHindi);
            RadioButton rbEnglish = alertDialog.findViewById(R.id.rbEnglish);

            // Any stored code other than "bn" or "hi" pre-selects English.
            String lanCode = SharedPref.getString(context, "Language");
            switch (lanCode) {
                case "bn":
                    rbBengali.setChecked(true);
                    break;
                case "hi":
                    rbHindi.setChecked(true);
                    break;
                default:
                    rbEnglish.setChecked(true);
                    break;
            }

            TextView tvSave = alertDialog.findViewById(R.id.tvSave);
            tvSave.setOnClickListener(view -> {
                alertDialog.dismiss();
                // One button is always pre-checked, so a branch normally matches. An unmatched id
                // would leave the language unchanged.
                int checkedId = rbGroup.getCheckedRadioButtonId();

                if (checkedId == R.id.rbBengali) {
                    MyAsyncTask.changeLanguage(context, "bn", true);
                } else if (checkedId == R.id.rbHindi) {
                    MyAsyncTask.changeLanguage(context, "hi", true);
                } else if (checkedId == R.id.rbEnglish) {
                    MyAsyncTask.changeLanguage(context, "en", true);
                }
            });
        });
    }

    @Override
    public void onBackPressed() {
        // Calls super first and then Transitions.finishActivity, unlike the other screens, which
        // skip super.
        super.onBackPressed();
        Transitions.finishActivity(context);
    }

    @Override
    public void doSecondTask() {
        init();
        clickEvent();
    }

}
