/*
 * Keeps a draggable floating button over other apps while the driver app is in the background and
 * a signed-in driver is online. Each start command re-checks visibility: it adds the overlay
 * through the WindowManager when those conditions hold and none is shown, and removes it once the
 * app is back in the foreground. The floatingWidget field records whether the overlay is attached,
 * and each removal path checks it and then clears it. Tapping the button reopens the dashboard. A
 * local broadcast stops the service, and removing the task or destroying the service also takes
 * the overlay down.
 */
package quabelia.city.driver.utils.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import quabelia.city.driver.MyAppLifecycleObserver;
import quabelia.city.driver.acts.home.DashboardActivity;
import quabelia.city.driver.utils.Storage;

import com.razorpay.R;

public class FloatingWidgetService extends Service {
    private WindowManager windowManager;
    /**
     * Kept as a field because the drag handler changes x and y in place and pushes them back with
     * updateViewLayout.
     */
    private WindowManager.LayoutParams params;
    /**
     * Non-null only after the overlay is inflated and added; each removal path nulls it, so
     * removeView is never called twice on a detached view, which would throw.
     */
    private View floatingWidget;
    /**
     * Finger travel in raw pixels, on each axis, below which a finished touch counts as a tap
     * rather than a drag.
     */
    private static final int CLICK_THRESHOLD = 10;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Going offline on the dashboard broadcasts this action.
        IntentFilter filter = new IntentFilter("com.example.STOP_FLOATING_WIDGET");
        // From Android 13, a receiver registered at runtime must say whether other apps may reach
        // it; NOT_EXPORTED limits delivery to broadcasts sent by this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stopWidgetReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stopWidgetReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("FloatingWidgetService :", "Service started, checking widget visibility");

        checkAndShowWidget();

        // START_STICKY asks the system to recreate the service after it is killed; the restart may
        // pass a null intent, which does no harm here because the intent is never read.
        return START_STICKY;
    }

    /**
     * On Android O and later, the channel is created before the notification is built; older
     * releases have no channels and ignore the channel id.
     */
    private Notification createNotification() {
        NotificationChannel channel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel("FloatingWidgetChannel",
                    "Floating Widget Service", NotificationManager.IMPORTANCE_HIGH);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(channel);
        }

        return new NotificationCompat.Builder(this, "FloatingWidgetChannel")
                .setContentTitle("Floating Widget Service")
                .setContentText("Running in background")
                .setSmallIcon(R.drawable.ic_alert)
                .build();
    }


    /**
     * Runs on every start command, so the checks below must make repeat calls idempotent.
     */
    private void checkAndShowWidget() {
        // Show the widget while the app is in the background and the driver is online (someone
        // must be signed in: the app also goes to the background from the sign-in screen)
        if (!MyAppLifecycleObserver.isAppInForeground() && floatingWidget == null && Storage.userStore(this) != null
                && Storage.userStore(this).isOnline()) {
            initFloatingWidget();
        } else if (MyAppLifecycleObserver.isAppInForeground() && floatingWidget != null) {
            // The app is in the foreground and an overlay exists, so it is taken down to keep it
            // off the app's own screens; if neither branch matches, nothing changes.
            removeFloatingWidget();
        }
    }

    private void initFloatingWidget() {
        floatingWidget = LayoutInflater.from(this).inflate(quabelia.city.driver.R.layout.floating_widget, null);
        // TYPE_APPLICATION_OVERLAY is the overlay type from Android O on, and TYPE_PHONE before
        // it; FLAG_NOT_FOCUSABLE sends key input to the window underneath, and WRAP_CONTENT sizes
        // the window to the button.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                        WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // TOP|START makes x and y offsets from the top-left corner, so the button starts 100 px
        // right and 10 px down, and drag deltas add straight onto them.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 100;
        params.y = 10;

        ImageView floatingButton = floatingWidget.findViewById(quabelia.city.driver.R.id.floating_button);
        // Every down, move and up event is consumed here, so the framework never raises a click by
        // itself; a tap has to be detected below and replayed with performClick.
        floatingButton.setOnTouchListener(new View.OnTouchListener() {
            private float initialX;
            private float initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used because the view moves during the drag,
                        // which would shift view-relative ones.
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;

                    case MotionEvent.ACTION_UP:
                        float endX = event.getRawX();
                        float endY = event.getRawY();

                        float diffX = Math.abs(endX - initialTouchX);
                        float diffY = Math.abs(endY - initialTouchY);

                        // Example: down at raw (200, 300) and up at (205, 303) gives differences
                        // of 5 and 3, both under 10, so it is a tap; up at (230, 300) is a drag
                        // and no click fires.
                        if (diffX < CLICK_THRESHOLD && diffY < CLICK_THRESHOLD) {
                            v.performClick();  // Trigger the click event if it was detected
                        }
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        float moveX = event.getRawX() - initialTouchX;
                        float moveY = event.getRawY() - initialTouchY;

                        // The new position is the start position plus total finger travel, not the
                        // last step: with the window at (100, 10) and the finger moved from (200,
                        // 300) to (250, 320), x becomes 150 and y becomes 30.
                        params.x = (int) (initialX + moveX);
                        params.y = (int) (initialY + moveY);
                        windowManager.updateViewLayout(floatingWidget, params);
                        return true;

                    default:
                        return false;
                }
            }
        });

        // The window must be attached before the drag handler calls updateViewLayout on it.
        windowManager.addView(floatingWidget, params);

        // Reached only through performClick from the touch handler; NEW_TASK is required because a
        // service has no activity task to launch the dashboard into.
        floatingButton.setOnClickListener(view -> {
            Log.d("FloatingWidgetService", "Floating button clicked");
            Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
    }

    private void removeFloatingWidget() {
        if (floatingWidget != null) {
            windowManager.removeView(floatingWidget);
            floatingWidget = null;
        }
    }

    private BroadcastReceiver stopWidgetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.example.STOP_FLOATING_WIDGET".equals(intent.getAction())) {
                stopFloatingWidget();
            }
        }
    };

    private void stopFloatingWidget() {
        Log.d("FloatingWidgetService", "Stopping floating widget");
        // stopSelf only schedules onDestroy, so the overlay is removed and the field cleared right
        // away; the later removeFloatingWidget call in onDestroy then finds null and does nothing.
        stopSelf();

        if (floatingWidget != null) {
            windowManager.removeView(floatingWidget);
            floatingWidget = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(stopWidgetReceiver);
        removeFloatingWidget();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // When the app's task is swiped away, the overlay is removed and the service stopped, so
        // no button is left floating over other apps.
        if (floatingWidget != null) {
            windowManager.removeView(floatingWidget);
            floatingWidget = null;
        }
        stopForeground(true);
        stopSelf();
    }
}
