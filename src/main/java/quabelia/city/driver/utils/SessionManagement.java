/*
 * Saves a partner's sign-in as a single batch of preference writes and answers "signed in?" from
 * one flag in that file. Logging out wipes the file before routing to sign-in. Every instance
 * opens the same named file, so a session written through one instance is read by the others.
 */
package quabelia.city.driver.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import quabelia.city.driver.acts.initial.SignInActivity;
import quabelia.city.driver.config.BaseURL;

/**
 * The signed-in partner's session, kept in its own preferences file (BaseURL.PREFS_NAME) under the
 * BaseURL KEY_* names. The splash screen reads isLoggedIn; logging out clears the session and
 * opens the sign-in screen as a fresh task.
 */
public class SessionManagement {

    private Context context;
    private SharedPreferences pref;

    /**
     * The Context is kept so that logoutSession can start the sign-in screen from it.
     */
    public SessionManagement(Context context) {
        this.context = context;
        this.pref = context.getSharedPreferences(BaseURL.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String id, String email, String name, String mobile, String image,
                                   String house, String socityName, String pincode, String socityId,
                                   String password) {
        // All eleven values go through one editor and one apply, so IS_LOGIN is never stored
        // without the rest. Reads through this preferences object see the values at once, even
        // before the background disk write ends.
        pref.edit()
                .putBoolean(BaseURL.IS_LOGIN, true)
                .putString(BaseURL.KEY_ID, id)
                .putString(BaseURL.KEY_EMAIL, email)
                .putString(BaseURL.KEY_NAME, name)
                .putString(BaseURL.KEY_MOBILE, mobile)
                .putString(BaseURL.KEY_IMAGE, image)
                .putString(BaseURL.KEY_HOUSE, house)
                .putString(BaseURL.KEY_SOCITY_NAME, socityName)
                .putString(BaseURL.KEY_PINCODE, pincode)
                .putString(BaseURL.KEY_SOCITY_ID, socityId)
                .putString(BaseURL.KEY_PASSWORD, password)
                .apply();
    }

    /**
     * False before createLoginSession and again after logoutSession, because a missing flag reads
     * as false.
     */
    public boolean isLoggedIn() {
        return pref.getBoolean(BaseURL.IS_LOGIN, false);
    }

    public void logoutSession() {
        // clear drops every key under PREFS_NAME, not only the ones createLoginSession wrote.
        pref.edit().clear().apply();
        // CLEAR_TASK only works together with NEW_TASK; it removes the screens behind, so Back
        // cannot reach a signed-in screen.
        context.startActivity(new Intent(context, SignInActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
