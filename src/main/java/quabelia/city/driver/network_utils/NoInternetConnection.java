/*
 * Shows a single button, and the connection is checked only when that button is tapped, not
 * watched, so the screen stays open until a tap finds a connection.
 */
package quabelia.city.driver.network_utils;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import quabelia.city.driver.R;
import quabelia.city.driver.utils.Alerts;
import quabelia.city.driver.utils.NetworkUtils;
import quabelia.city.driver.utils.Transitions;

/**
 * The offline screen: retry closes it once the device is connected again.
 */
public class NoInternetConnection extends AppCompatActivity {

    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_no_internet_connection);
        findViewById(R.id.btnOK).setOnClickListener(v -> {
            if (NetworkUtils.isConnected(context)) {
                Transitions.finishActivity(context);
            } else {
                // While still offline, the screen stays open and the message repeats on each tap.
                Alerts.toast(context, getString(R.string.no_internet));
            }
        });
    }
}
