/*
 * Applies the saved interface language on a background thread, then runs a follow-up supplied by
 * the caller on the UI thread. When the stored code is bn, hi or en, the locale is switched in
 * place without saving or restarting; any other value opens a language picker on the UI thread.
 * Choosing a language in the picker saves the code to SharedPref and restarts the app from the
 * splash screen. The context is cast to Activity, so callers must pass an Activity.
 */
package quabelia.city.driver.utils.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import quabelia.city.driver.R;
import quabelia.city.driver.acts.initial.SplashActivity;
import quabelia.city.driver.config.SharedPref;

import java.util.Locale;
import java.util.Objects;

public class MyAsyncTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final SecondTask secondTask;

    public MyAsyncTask(Context context, SecondTask secondTask) {
        this.context = context;
        this.secondTask = secondTask;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Background task: Load language settings
        String lanCode = SharedPref.getString(context, "Language");
        // Known codes are applied with false, so nothing is written back and there is no restart;
        // the task just carries on.
        if (!Objects.equals(lanCode, "") && lanCode.equals("bn")) {
            changeLanguage(context, "bn", false);
        } else if (!Objects.equals(lanCode, "") && lanCode.equals("hi")) {
            changeLanguage(context, "hi", false);
        } else if (!Objects.equals(lanCode, "") && lanCode.equals("en")) {
            changeLanguage(context, "en", false);
        } else {
            // Show dialog on UI thread if no language selected
            ((Activity) context).runOnUiThread(() -> {
                // Dialogs must be built on the UI thread, so the dialog is posted there;
                // doInBackground returns without waiting, so the second task may run while the
                // dialog is still open.
                MyAsyncTask.showLanguageDialog(context);
            });
        }
        return null;
    }

    // Method to show the language selection dialog
    public static void showLanguageDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.language_layout);

        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Views are looked up only after show(), because a layout passed to setView by resource id
        // is inflated when the dialog is shown; before that these lookups return null.
        RadioGroup rbGroup = alertDialog.findViewById(R.id.rbGroup);
        RadioButton rbBengali = alertDialog.findViewById(R.id.rbBengali);
        RadioButton rbHindi = alertDialog.findViewById(R.id.rbHindi);
        RadioButton rbEnglish = alertDialog.findViewById(R.id.rbEnglish);

        // Retrieve saved language preference
        String lanCode = SharedPref.getString(context, "Language");
        // Pre-selects the saved language; any other value, including an unset one, falls to
        // English, so one button is always checked and Save always has a choice.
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

        // Save button click listener
        TextView tvSave = alertDialog.findViewById(R.id.tvSave);
        tvSave.setOnClickListener(v -> {
            alertDialog.dismiss();

            int selectedId = rbGroup.getCheckedRadioButtonId();
            if (selectedId == R.id.rbBengali) {
                changeLanguage(context, "bn", true);
            } else if (selectedId == R.id.rbHindi) {
                changeLanguage(context, "hi", true);
            } else if (selectedId == R.id.rbEnglish) {
                changeLanguage(context, "en", true);
            }
        });
    }

    // Function to change the app's language
    public static void changeLanguage(Context context, String languageCode, boolean shouldRefreshActivity) {

        // Locale.setDefault changes the JVM-wide default used for formatting, while
        // updateConfiguration changes the resources this context reads strings from; for example,
        // "hi" makes later getString calls return Hindi strings where they exist.
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        // Restart the activity if necessary
        if (shouldRefreshActivity) {
            // Only the dialog path saves the code and restarts: the splash screen is started, then
            // finishAffinity closes this activity and those below it in the task, so every screen
            // is rebuilt with the new strings.
            SharedPref.putString(context, "Language", languageCode);
            context.startActivity(new Intent(context, SplashActivity.class));
            ((Activity) context).finishAffinity();
        }
    }

    /**
     * Called on the UI thread, so the second task may touch views directly.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        // After background task completes, execute the second task
        secondTask.doSecondTask();
    }

    /**
     * Callback for work that follows the language setup; the instance passed to the constructor is
     * invoked once per execution.
     */
    public interface SecondTask {
        void doSecondTask();
    }
}
