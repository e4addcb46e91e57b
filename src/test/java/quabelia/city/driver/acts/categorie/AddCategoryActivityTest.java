/*
 * Creates a top-level category. The test grants storage permission, answers the image picker with
 * a local drawable file, types a name and saves. It then checks the backend for the category row,
 * its uploaded image and an "All" sub-category under it.
 */
package quabelia.city.driver.acts.categorie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import quabelia.city.driver.AppTest;
import quabelia.city.driver.R;
import quabelia.city.driver.models.Store;

/** Add category: a top-level category with a picked image, stored with its "All" sub-category. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddCategoryActivityTest extends AppTest {

    @Test
    public void categoryWithImageIsCreated() {
        Store store = signIn("1");
        // The screen is opened with a key_id of "0", and the saved row's parent is later checked
        // as "0".
        AddCategoryActivity activity = Robolectric.buildActivity(AddCategoryActivity.class, new Intent().putExtra("key_id", "0")).setup().get();
        // Permissions are granted before the tap, so the picker starts without a permission
        // request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.imgCategory);
        // The intent started by the tap is answered as if a file had been picked, using the
        // project's default image.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("src/main/res/drawable/img_default.png"))));
        type(activity, R.id.fieldName, "Bakery");
        clickText(activity, "Save");
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject bakery = backend.row("categories", "title", "Bakery");
        assertEquals(store.getId(), bakery.get("store_id").getAsString());
        assertEquals("0", bakery.get("parent").getAsString());
        // The image column holds the name of the file uploaded under "category".
        assertNotNull(backend.upload("category", bakery.get("image").getAsString()));
        // The "All" row's parent is the new category's id.
        assertEquals("All", backend.row("categories", "parent", bakery.get("id").getAsString()).get("title").getAsString());
    }
}
