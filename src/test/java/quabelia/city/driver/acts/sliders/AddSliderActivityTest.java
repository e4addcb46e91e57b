/*
 * Drives AddSliderActivity under Robolectric against the backend held by AppTest, after a sign-in
 * in each test. The first test checks that the title is validated before the image, adds a banner
 * with a picked resource image, and then reopens the stored row through a JSON "data" extra to
 * change only its title. The second gives the screen a file that cannot be decoded, then a
 * readable one, and checks that the type defaults to "slider". The third seeds a category whose
 * only child is "All" and checks the sub-category spinner. chooseCategory sets the private
 * category id by reflection because the spinners are never driven.
 */
package quabelia.city.driver.acts.sliders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;

/** Add or edit slider: title and image are required to add; the image is uploaded and served; an edit keeps it. */
public class AddSliderActivityTest extends AppTest {

    @Test
    public void addsWithAnImageThenEditsTheTitle() throws Exception {
        Store store = signIn("1");
        // Both storage permissions are granted before the screen is built, ahead of any image
        // pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddSliderActivity activity = Robolectric.buildActivity(AddSliderActivity.class).setup().get();
        ((RadioButton) activity.findViewById(R.id.rbBanner)).setChecked(true);
        chooseCategory(activity);
        // No title has been typed yet, so this submit must stop at the title field's error; the
        // next one has a title but no image and must stop at the toast.
        activity.addOrEditSlider(null);
        assertEquals("Title is required", String.valueOf(((TextView) activity.findViewById(R.id.fieldTitle)).getError()));
        type(activity, R.id.fieldTitle, "Summer sale");
        activity.addOrEditSlider(null);
        assertEquals("Please select an image", ShadowToast.getTextOfLatestToast());

        // pickImage starts an activity; the test answers that started intent with receiveResult,
        // as the image chooser's reply would arrive.
        activity.pickImage(null);
        // A resource Uri: the screen shows the pick with setImageURI, which under Robolectric's legacy
        // graphics cannot decode a file Uri.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("android.resource://quabelia.city.driver/drawable/ic_item_slider")));
        activity.addOrEditSlider(null);
        // The save is not finished when addOrEditSlider returns, so the test polls until the
        // activity is finishing before it reads the result code or the stored row.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The row is looked up by the signed-in store's id; "banner" comes from rbBanner and "4"
        // from chooseCategory.
        JsonObject slider = backend.row("sliders", "store_id", store.getId());
        assertEquals("banner", slider.get("slider_type").getAsString());
        assertEquals("4", slider.get("sub_cat").getAsString());
        String image = slider.get("slider_image").getAsString();
        // The stored image name must resolve to a file uploaded under "sliders".
        assertNotNull(backend.upload("sliders", image));

        // The extra mirrors the stored row under the screen's keys (id, title, url, image,
        // categoryId, type) and carries the stored image name, so no new pick is made for the
        // edit.
        String data = "{\"id\": \"" + slider.get("id").getAsString() + "\", \"title\": \"Summer sale\", \"url\": \"\","
                + " \"image\": \"" + image + "\", \"categoryId\": \"4\", \"type\": \"banner\"}";
        AddSliderActivity edit = Robolectric.buildActivity(AddSliderActivity.class, new Intent().putExtra("data", data)).setup().get();
        // This is a new activity instance, so its category id has to be set again.
        chooseCategory(edit);
        type(edit, R.id.fieldTitle, "Monsoon sale");
        edit.addOrEditSlider(null);
        waitFor(edit::isFinishing);
        // slider is the object fetched before the edit, so these reads pass only if the backend
        // changes that row in place; the image name must be unchanged.
        assertEquals("Monsoon sale", slider.get("slider_title").getAsString());
        assertEquals(image, slider.get("slider_image").getAsString());
    }

    @Test
    public void anUnreadableImageLeavesTheFormUsableAndTheTypeIsSliderUnlessChosen() throws Exception {
        Store store = signIn("1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddSliderActivity activity = Robolectric.buildActivity(AddSliderActivity.class).setup().get();
        chooseCategory(activity);
        type(activity, R.id.fieldTitle, "Summer sale");
        // The temp file has a .png name but plain text content, so the Uri points to bytes that do
        // not decode as an image.
        File text = File.createTempFile("picked", ".png", activity.getCacheDir());
        Files.write(text.toPath(), "not an image".getBytes());
        activity.pickImage(null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        // The failed conversion must set the progress layout back to GONE; the second submit then
        // checks the toast that the failure gives.
        activity.addOrEditSlider(null);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutProgress).getVisibility());
        activity.addOrEditSlider(null);
        assertEquals("Failed to convert image", ShadowToast.getTextOfLatestToast());

        activity.pickImage(null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("android.resource://quabelia.city.driver/drawable/ic_item_slider")));
        // The readable resource image replaces the bad pick, and this submit goes through.
        activity.addOrEditSlider(null);
        waitFor(activity::isFinishing);
        // rbBanner is never checked in this test, so the stored type is "slider".
        assertEquals("slider", backend.row("sliders", "store_id", store.getId()).get("slider_type").getAsString());
    }

    @Test
    public void editOfACategoryWithOnlyItsAllEntryShowsNoSubCategories() {
        Store store = signIn("1");
        String data = "{\"id\": \"1\", \"title\": \"Sale\", \"url\": \"\", \"image\": \"s1.png\", \"type\": \"slider\", \"categoryId\": ";
        // Category 20 is top-level (parent "0"), and 21 "All" is its only child.
        backend.table("categories").add(JsonParser.parseString("{\"id\": \"20\", \"title\": \"Bakery\", \"image\": \"\", \"parent\": \"0\", \"store_id\": \"" + store.getId() + "\"}"));
        backend.table("categories").add(JsonParser.parseString("{\"id\": \"21\", \"title\": \"All\", \"image\": \"\", \"parent\": \"20\", \"store_id\": \"" + store.getId() + "\"}"));
        AddSliderActivity bakery = Robolectric.buildActivity(AddSliderActivity.class, new Intent().putExtra("data", data + "\"21\"}")).setup().get();
        Spinner subCategories = bakery.findViewById(R.id.spinnerSubCategory);
        // The adapter is set after the categories load, so the test waits for it; a count of 0
        // means the "All" entry is not listed.
        waitFor(() -> subCategories.getAdapter() != null);
        assertEquals(0, subCategories.getAdapter().getCount());
    }

    /**
     * The category spinners load from get_categories (the catalogue's endpoint); the test sets the
     * category id that a pick in them would store.
     */
    private static void chooseCategory(AddSliderActivity activity) throws Exception {
        // Looked up by name, so renaming the private field makes every test that calls this fail
        // with NoSuchFieldException.
        java.lang.reflect.Field categoryId = AddSliderActivity.class.getDeclaredField("categoryId");
        categoryId.setAccessible(true);
        categoryId.set(activity, "4");
    }
}
