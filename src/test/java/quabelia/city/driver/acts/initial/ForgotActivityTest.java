/*
 * Runs the password-reset screen three ways through one helper that types an email and presses
 * send. A known address gets a confirmation toast and closes the screen. An unknown one gets an
 * error toast and the screen stays open. A malformed one is stopped by a field error before any
 * request is made.
 */
package quabelia.city.driver.acts.initial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;

/** A password reset is asked for the email of an account. */
public class ForgotActivityTest extends AppTest {

    /**
     * Builds a fresh, fully set-up screen on each call, so every test starts with an empty form.
     */
    private ForgotActivity send(String email) {
        ForgotActivity activity = Robolectric.buildActivity(ForgotActivity.class).setup().get();
        type(activity, R.id.fieldEmail, email);
        click(activity, R.id.btnSend);
        return activity;
    }

    @Test
    public void knownEmailGetsTheLinkAndCloses() {
        // Seeds the account whose email is sent next; without it the backend would answer as for
        // an unknown address.
        signIn("3");
        ForgotActivity activity = send("asha@example.com");
        waitFor(activity::isFinishing);
        assertEquals("A password reset link has been sent to asha@example.com", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownEmailIsToldAndStays() {
        ForgotActivity activity = send("nobody@example.com");
        // The reply arrives asynchronously, so the test waits for a toast before reading it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No account is registered with this email", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void invalidEmailIsRefusedOnTheField() {
        ForgotActivity activity = send("abc");
        assertEquals("Invalid email", activity.<android.widget.EditText>findViewById(R.id.fieldEmail).getError().toString());
        // An empty backend log shows the malformed address never left the device.
        assertEquals(0, backend.log.size());
    }
}
