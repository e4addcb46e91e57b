/*
 * Sets a process-wide instance reference in onCreate and builds one Volley queue lazily on first
 * use. Screens reach that queue through getInstance() and tag each request so requests can be
 * grouped by tag.
 */
package quabelia.city.driver;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley request queue that every screen adds its requests to,
 * and registers MyAppLifecycleObserver with the process lifecycle.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns null until this assignment runs in Application.onCreate.
        mInstance = this;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new MyAppLifecycleObserver(this));
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        // The queue is created only on the first add, with the application context, so it outlives
        // any activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to the class-name TAG.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
}
