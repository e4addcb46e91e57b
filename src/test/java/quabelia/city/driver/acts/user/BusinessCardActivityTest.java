/*
 * Installs a package named "com.whatsapp.w4b" in Robolectric's package manager, opens
 * BusinessCardActivity for store account "2", and checks that the store name is shown and that the
 * share intent targets that package with the store code in its text.
 */
package quabelia.city.driver.acts.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;

/** The business card screen (nothing starts it) shares the card on WhatsApp Business. */
public class BusinessCardActivityTest extends AppTest {

    @Test
    public void cardIsSharedOnWhatsAppBusiness() {
        Store store = signIn("2");
        PackageInfo business = new PackageInfo();
        business.packageName = "com.whatsapp.w4b";
        // Registering the package makes the package manager report it as installed before the
        // activity is built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(business);
        BusinessCardActivity activity = Robolectric.buildActivity(BusinessCardActivity.class).setup().get();
        assertEquals("Asha Travels", ((TextView) activity.findViewById(R.id.textStoreName)).getText().toString());

        activity.shareBusinessCard(null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp.w4b", share.getPackage());
        // The shared text must hold "Store Code:" followed directly by the signed-in store's code.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Store Code:" + store.getStoreCode()));
    }
}
