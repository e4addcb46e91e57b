package quabelia.city.driver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Retrofit;

import quabelia.city.driver.models.Store;
import quabelia.city.driver.utils.SessionManagement;
import quabelia.city.driver.utils.Storage;
import stub.backend.Backend;

/**
 * Base of the app's tests: the stub backend runs in this JVM (started before the app's BaseURL
 * reads its address) and is reset to its seed before each test. Native graphics decode images as
 * on a phone (a picked image is shown with ImageView.setImageURI).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    protected Backend backend;

    /** The device's geocoder: one address for any position (Robolectric's answers per instance). */
    @Implements(Geocoder.class)
    public static class ParkStreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, "1 Park Street, Kolkata");
            address.setPostalCode("700016");
            return List.of(address);
        }
    }

    @Before
    public void startBackend() throws Exception {
        backend = Backend.shared();
        backend.reset();
        retrofitCallsBackOnTheMainLooper();
    }

    /**
     * Retrofit picks its platform once, by the VM's name: only on Android ("Dalvik") does it call
     * back on the main looper; on this JVM it would call back on its own thread, where the screens
     * cannot toast or touch views.
     */
    private static void retrofitCallsBackOnTheMainLooper() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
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

    /** Makes a catalogue product one of the store's own, at the catalogue's price, with this stock. */
    protected JsonObject ownProduct(Store store, String productId, String stock) {
        JsonObject product = backend.row("products", "product_id", productId);
        JsonObject own = new JsonObject();
        own.addProperty("store_id", store.getId());
        own.addProperty("product_id", productId);
        own.add("mrp", product.get("mrp"));
        own.add("price", product.get("price"));
        own.addProperty("stock", stock);
        own.addProperty("status", "1");
        backend.table("store_products").add(own);
        return own;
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

    /** The first TextView under root that shows the text, or null. */
    protected static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the view showing exactly this text, or described by it (views bound in XML often have no id). */
    protected static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) {
            if (!(view instanceof TextView) || ((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No view shows " + text);
    }

    /** A list's row, after laying the list out on a tall screen. */
    protected static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the snackbar shown on the screen, or null. */
    protected static String snackbar(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Taps the button that opens the image picker and answers the pick with a small PNG file. */
    protected static File pickImage(Activity activity, int buttonId) throws IOException {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File png = File.createTempFile("picked", ".png", activity.getCacheDir());
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        click(activity, buttonId);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        return png;
    }

    /** Taps a date field and sets the date (month from 0) in the picker it opens. */
    protected static void pickDate(Activity activity, int id, int year, int month, int day) {
        click(activity, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
