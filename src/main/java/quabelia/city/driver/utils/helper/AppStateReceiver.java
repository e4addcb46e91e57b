/*
 * Broadcast receiver that acts only on intents whose action is APP_STATE_CHANGED and ignores every
 * other action.
 */
package quabelia.city.driver.utils.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("APP_STATE_CHANGED".equals(intent.getAction())) {

        }
    }
}
