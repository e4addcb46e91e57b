package quabelia.city.driver.acts.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.acts.payment.RazorPayActivity;
import quabelia.city.driver.acts.payment.UpiPaymentActivity;
import quabelia.city.driver.models.AppSetting;
import quabelia.city.driver.utils.Storage;

/**
 * J20: extending the subscription pays through a UPI app when the settings have a UPI id, else
 * through Razorpay. Only extendValidity is driven: the profile screen itself is J24's.
 */
public class ProfileExtendValidityTest extends AppTest {

    @Test
    public void upiIdOffersTheUpiAppsElseRazorpayOpens() {
        signIn("1");
        Application app = RuntimeEnvironment.getApplication();
        AppSetting setting = new Gson().fromJson(backend.settings(), AppSetting.class);
        Storage.saveAppSetting(app, setting);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).get();

        activity.extendValidity(null);
        Intent razorpay = shadowOf(activity).getNextStartedActivity();
        assertEquals(RazorPayActivity.class.getName(), razorpay.getComponent().getClassName());
        assertEquals("499", razorpay.getStringExtra("amount"));
        assertEquals("Subscription Extend Charge for Asha Travels", razorpay.getStringExtra("description"));

        setting.setUpiId("cityride@upi");
        Storage.saveAppSetting(app, setting);
        activity.extendValidity(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGPay).performClick();
        Intent upi = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpiPaymentActivity.class.getName(), upi.getComponent().getClassName());
        assertEquals("com.google.android.apps.nbu.paisa.user", upi.getStringExtra("app_type"));
    }
}
