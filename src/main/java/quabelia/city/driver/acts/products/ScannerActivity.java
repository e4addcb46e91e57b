package quabelia.city.driver.acts.products;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import quabelia.city.driver.R;
import quabelia.city.driver.utils.Permission;
import quabelia.city.driver.utils.Transitions;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Reads one bar code with the camera and returns its text as the "data" extra with RESULT_OK.
 */
public class ScannerActivity extends AppCompatActivity implements BarcodeCallback {

    private Context context = this;

    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        barcodeView = findViewById(R.id.surfaceView);
        barcodeView.decodeSingle(this);
        // The camera opens in onResume, which runs again once the permission is answered.
        if (!Permission.hasPermissions(context, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        setResult(RESULT_OK, new Intent().putExtra("data", result.getText()));
        Transitions.finishActivity(context);
    }

    @Override
    public void onBackPressed() {
        Transitions.finishActivity(context);
    }
}
