/*
 * Starts with Hindi saved, opens the settings screen, picks Bengali in the language dialog and
 * saves. It then checks that the code is stored, that the default locale has changed, that the
 * splash screen is started and that the settings screen finishes.
 */
package quabelia.city.driver.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.initial.SplashActivity;
import quabelia.city.driver.config.SharedPref;

/** The language chosen in the settings is kept and the app restarts in it. */
public class LanguageSettingsActivityTest extends AppTest {

    @Test
    public void choiceIsKeptAndTheAppRestartsInIt() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPref.putString(context, "Language", "hi");
        LanguageSettingsActivity activity = Robolectric.buildActivity(LanguageSettingsActivity.class).setup().get();
        TextView version = activity.findViewById(R.id.tvVersion);
        // The version text is filled in later, so the test waits until it is not empty before
        // comparing.
        waitFor(() -> version.length() > 0);
        assertEquals("2.0.0", version.getText().toString());

        click(activity, R.id.llLanguage);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog reflects the saved preference: "hi" shows as the Hindi button already
        // checked.
        assertTrue(dialog.<RadioButton>findViewById(R.id.rbHindi).isChecked());
        dialog.findViewById(R.id.rbBengali).performClick();
        dialog.findViewById(R.id.tvSave).performClick();

        // Saving writes "bn" to preferences and also sets the default Locale, so both hold "bn"
        // afterwards.
        assertEquals("bn", SharedPref.getString(context, "Language"));
        assertEquals("bn", Locale.getDefault().getLanguage());
        // The restart goes through the splash screen, which is the next activity this screen
        // started.
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
