package quabelia.city.driver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import quabelia.city.driver.models.Store;
import quabelia.city.driver.utils.SessionManagement;
import quabelia.city.driver.utils.Storage;
import stub.backend.Backend;

/**
 * Base of the app's tests: the stub backend runs in this JVM (started before the app's BaseURL
 * reads its address) and is reset to its seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // As on a phone, where Retrofit calls back on the main looper (it looks for this VM name).
        System.setProperty("java.vm.name", "Dalvik");
        backend = Backend.shared();
        backend.reset();
    }

    /**
     * A partner of the given service type ("1" shop, "2" service, "3" driver) that has signed up
     * with the stub and is signed in on the device, as after a sign-in.
     */
    protected Store signIn(String serviceType) {
        Map<String, String> fields = new HashMap<>();
        fields.put("user_name", "Asha Roy");
        fields.put("user_fullname", "Asha Travels");
        fields.put("user_email", "asha@example.com");
        fields.put("user_phone", "9876543210");
        fields.put("user_password", "secret1");
        fields.put("pincode", "700001");
        fields.put("address", "1 Park Street, Kolkata");
        fields.put("industry_id", "1");
        fields.put("service_type", serviceType);
        Store store = new Gson().fromJson(backend.addAccount(fields), Store.class);
        Context context = RuntimeEnvironment.getApplication();
        Storage.saveUserStore(context, store);
        new SessionManagement(context).createLoginSession(store.getId(), store.getEmail(), store.getStoreName(),
                store.getMobile(), "", "", "", "", "", "secret1");
        return store;
    }

    /** Idles the main looper until the condition holds: the stub's answers arrive on it. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a date field and sets the date (month from 0) in the picker it opens. */
    protected static void pickDate(Activity activity, int id, int year, int month, int day) {
        click(activity, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list at the position, laid out as on a phone screen. */
    protected static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
