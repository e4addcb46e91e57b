/*
 * Shows the signed-in store from Storage as a business card and shares a picture of it. On create,
 * the toolbar is set up and the card is filled from the stored store, with the store image loaded
 * by URL through Picasso. When the share handler runs, the card layout is drawn into a bitmap and
 * turned into a Uri by FileUtils. That Uri is sent in an ACTION_SEND intent aimed at WhatsApp or
 * WhatsApp Business, whichever is found first; with neither, a dialog is shown and nothing is
 * sent.
 */
package quabelia.city.driver.acts.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import quabelia.city.driver.R;
import quabelia.city.driver.config.BaseURL;
import quabelia.city.driver.models.Store;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.FileUtils;
import quabelia.city.driver.utils.Storage;
import quabelia.city.driver.utils.Transitions;
import quabelia.city.driver.utils.WhatsApp;

import com.squareup.picasso.Picasso;

public class BusinessCardActivity extends AppCompatActivity {
    private Context context = this;
    private String TAG = BusinessCardActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_card);
        init();
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Business Card");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        prepareBusinessCard();
    }

    /**
     * Reads the store once from Storage and shows each field as returned. The image URL is the
     * profile image base joined directly to the store's image name.
     */
    private void prepareBusinessCard() {
        Store store = Storage.userStore(context);
        TextView textStoreName = findViewById(R.id.textStoreName);
        TextView textContactName = findViewById(R.id.textContactName);
        TextView textAddr = findViewById(R.id.textAddr);
        TextView textMobile = findViewById(R.id.textMobile);
        ImageView imgStore = findViewById(R.id.imgStore);

        textStoreName.setText(store.getStoreName());
        textContactName.setText(store.getContactName());
        textAddr.setText(store.getAddress());
        textMobile.setText("+91" + store.getMobile());
        String imgUrl = BaseURL.IMG_PROFILE_URL + store.getImage();
        Log.d(TAG, "init: imgUrl = " + imgUrl);
        Picasso.with(context).load(imgUrl).into(imgStore);
    }

    /**
     * Public with a View parameter, so it is reached as an onClick handler from the layout. The
     * card is captured as it is drawn right now, at the layout's current width and height, so an
     * image still loading appears as it stands.
     */
    public void shareBusinessCard(View view) {
        RelativeLayout layoutBusinessCard = findViewById(R.id.layoutBusinessCard);
        Bitmap bitmap = Bitmap.createBitmap(layoutBusinessCard.getWidth(), layoutBusinessCard.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        layoutBusinessCard.draw(canvas);

        // An exception from converting the bitmap, or from building and starting the share intent,
        // is shown as a toast with its message.
        try {
            // Convert the Bitmap to a URI
            Uri imageUri = FileUtils.convertBitmapToUri(context, bitmap);
            shareOnWhatsApp(imageUri);
        } catch (Exception ex) {
            Alerts.toast(context, ex.getMessage());
        }
    }

    /**
     * The setAction call below replaces ACTION_MAIN, so the intent sent is ACTION_SEND. It carries
     * the image stream, the "jid" extra and a text holding the store code read again from Storage.
     */
    private void shareOnWhatsApp(Uri imgUri) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra(Intent.EXTRA_STREAM, imgUri);
        intent.putExtra("jid", "@s.whatsapp.net");
        intent.putExtra(Intent.EXTRA_TEXT, "Hello, this is my Business Card.\n\nStore Code:" + Storage.userStore(context).getStoreCode() + "\nApp Link:https://short.example/store-download");
        intent.setAction(Intent.ACTION_SEND);

        // WhatsApp is checked before WhatsApp Business, so with both installed the share goes to
        // WhatsApp.
        if (WhatsApp.isWhatsAppInstalled(context)) {
            intent.setPackage("com.whatsapp");
        } else if (WhatsApp.isWhatsAppBusinessInstalled(context)) {
            intent.setPackage("com.whatsapp.w4b");
        } else {
            new AlertDialog.Builder(context)
                    .setIcon(R.drawable.ic_whatsapp)
                    .setTitle("WhatsApp")
                    .setMessage("Sorry, WhatsApp is not installed on your device. Please install WhatsApp and try again later.")
                    .setPositiveButton("Ok", (dialog, which) -> dialog.dismiss()).show();
            return;
        }

        intent.setType("image/png");
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back, including the toolbar home button routed here by onOptionsItemSelected, closes the
     * screen only through Transitions.finishActivity. The default back handling is not called.
     */
    @Override
    public void onBackPressed() {
        Transitions.finishActivity(context);
    }
}
