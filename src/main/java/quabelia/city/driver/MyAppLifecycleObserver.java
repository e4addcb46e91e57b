/*
 * Tracks whether the app is visible through lifecycle callbacks: it starts the floating widget
 * service when the app stops and stops the service when the app starts again. The static flag is
 * shared by every instance and is read through the static getter.
 */
package quabelia.city.driver;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import quabelia.city.driver.utils.helper.FloatingWidgetService;

public class MyAppLifecycleObserver implements LifecycleObserver {

    /**
     * Starts as true, so callers see the app as in the foreground before any event arrives.
     */
    private static boolean isAppInForeground = true;

    private final Context context;

    public MyAppLifecycleObserver(Context context) {
        this.context = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        isAppInForeground = false;

        context.startService(new Intent(context, FloatingWidgetService.class));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        isAppInForeground = true;

        context.getApplicationContext().stopService(new Intent(context, FloatingWidgetService.class));
    }

    public static boolean isAppInForeground() {
        return isAppInForeground;
    }

}
