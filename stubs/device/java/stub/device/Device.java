/*
 * Stand-in for a phone: runs the app under Robolectric, in one JVM with the stub backend
 * (stubs/server), from the manifest's launcher activity, and reads steps from a file or stdin.
 *
 *   mvn -q test-compile exec:java@device -Dexec.args=stubs/device/example.steps   (or - for stdin)
 *
 * Robolectric runs activities and services only when told to; this class plays the rest of the
 * phone: an activity manager (starts, finishes, back, results, task flags), the services the app
 * starts, permissions granted, a location fix with its address, the process lifecycle, the other
 * apps most phones have (WhatsApp, Google Maps, Paytm, Google Pay), and the screen, printed and
 * saved as PNG under target/device/. Steps, one a line (# comments):
 *   tap <id-name | text>      click a view of the open dialog, else of the top activity or a window over other apps
 *   hold <id-name | text>     press and hold (long-click) a view the same way
 *   type <id-name> <text>     set a field's text
 *   back                      the back key
 *   dialog <button text>      press a button of the open dialog
 *   location <lat> <lng>      a new location fix
 *   pick <file>               the answer to the next image pick
 *   push key=value ...        a push message to the app's messaging service
 *   notification <title>      tap the newest notification with this title
 *   swipe <id-name>           drag a view to the right end of its parent (a swipe button)
 *   scan <code>               a code read by the open scanner screen
 *   screen [name]             print the screen and save it as PNG
 */
package stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;


import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import retrofit2.Retrofit;
import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-hdpi", shadows = {Device.Affinity.class, Device.Starts.class, Device.Geocoding.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {

    /** Runs the device through JUnit; the argument is the steps file, or - for stdin. */
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // bindService creates and binds the app's service as on a phone (the ride screens cast its binder)
        System.setProperty("robolectric.bindRealServices", "true");
        System.setProperty("device.steps", args.length > 0 ? args[0] : "-");
        // Nothing reaches an outside host: other hosts than this machine go to a closed local port.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "9");
        }
        org.junit.runner.Result result = JUnitCore.runClasses(Device.class);
        result.getFailures().forEach(failure -> System.out.println("! " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** An activity of the app on the back stack, and who started it for a result. */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Activity caller;
        boolean resumed = true, stopped;

        Entry(ActivityController<? extends Activity> controller, Intent intent, Activity caller) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private Backend backend;
    private Application app;
    private final List<Entry> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<String> toasts = new ArrayList<>(), outside = new ArrayList<>();
    private int toastsSeen, shots, startId;
    private final Set<android.app.Notification> notificationsSeen = new HashSet<>(); // the manager lists them in no order
    private File picked;
    private double[] position;

    @Test
    public void run() throws Exception {
        backend = Backend.shared();
        app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        String pkg = app.getPackageName();

        // What a set-up phone gives: the app's permissions, drawing over other apps, notifications
        // with sound, location on with a fix.
        shadowOf(app).grantPermissions(pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(NotificationManager.class)).setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        fix(22.5535, 88.3525); // Park Street, Kolkata
        installOtherApps(pm);
        // Retrofit picks its platform once, by the VM's name: as on a phone ("Dalvik"), it then
        // answers on the main looper, where the screens touch their views.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        new Retrofit.Builder();
        System.setProperty("java.vm.name", vm);
        // The manifest's providers (lifecycle-process's initializer), which Robolectric does not create.
        for (ProviderInfo provider : pm.getPackageInfo(pkg, PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }

        // The first frame: what the launcher activity shows before any answer arrives (the stub
        // waits meanwhile; nothing changes on screen while the device does not idle the app).
        synchronized (backend) {
            app.startActivity(pm.getLaunchIntentForPackage(pkg));
            manage();
            for (int i = 0; i < 10; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        screen("launch");
        settle();

        String source = System.getProperty("device.steps", "-");
        try (BufferedReader steps = new BufferedReader(source.equals("-")
                ? new InputStreamReader(System.in) : new FileReader(source))) {
            for (String line; (line = steps.readLine()) != null; ) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    step(line);
                }
            }
        }
    }

    private void step(String line) throws Exception {
        out("> " + line);
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        String[] args = rest.split("\\s+", 2);
        switch (words[0]) {
            case "tap":
                click(find(rest, true));
                break;
            case "hold":
                View held = find(rest, true);
                while (!held.isLongClickable() && held.getParent() instanceof View) {
                    held = (View) held.getParent();
                }
                held.performLongClick();
                break;
            case "type":
                TextView field = (TextView) find(args[0], false);
                field.requestFocus(); // as the user's touch does, and typing hides the error shown
                field.setError(null);
                field.setText(args.length > 1 ? args[1] : "");
                break;
            case "back":
                if (top() == null) {
                    fail("the app is closed");
                } else if (dialog() != null) {
                    dialog().onBackPressed();
                } else {
                    top().activity().onBackPressed();
                }
                break;
            case "dialog":
                if (dialog() == null) {
                    fail("no dialog is open");
                }
                click(withText(dialog().getWindow().getDecorView(), rest, false));
                break;
            case "location":
                fix(Double.parseDouble(args[0]), Double.parseDouble(args[1]));
                break;
            case "pick":
                picked = new File(rest).getAbsoluteFile();
                if (!picked.isFile()) {
                    fail("no file " + picked);
                }
                break;
            case "push":
                push(rest);
                break;
            case "swipe":
                swipe(find(rest, false));
                break;
            case "notification":
                notification(rest).contentIntent.send();
                break;
            case "scan":
                if (top() == null || !(top().activity() instanceof BarcodeCallback)) {
                    fail("no scanner is open");
                }
                BarcodeFormat format = rest.matches("\\d{13}") ? BarcodeFormat.EAN_13 : BarcodeFormat.CODE_128;
                ((BarcodeCallback) top().activity()).barcodeResult(new BarcodeResult(new Result(rest, null, null, format), null));
                break;
            case "screen":
                screen(rest.isEmpty() ? null : rest);
                break;
            default:
                fail("unknown step: " + line);
        }
        settle();
    }

    /**
     * Lets time pass as on a phone until the app is quiet: at least a second of the app's clock
     * (its short delays run), then until for half a second of real time no answer has come from
     * another thread (the stub's answers, background tasks), no request has reached the stub and
     * no activity or service has changed.
     */
    private void settle() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis(), quietSince = start;
        int requests = requests();
        for (int elapsed = 0; ; elapsed += 20) {
            boolean busy = !looper.isIdle();
            looper.idleFor(Duration.ofMillis(20));
            busy |= manage() | requests != requests();
            requests = requests();
            long now = System.currentTimeMillis();
            if (busy) {
                quietSince = now;
            }
            if (elapsed >= 1000 && now - quietSince >= 500) {
                frame();
                return;
            }
            if (now - start > 20_000) {
                out("  (still busy after 20 s)");
                return;
            }
            Thread.sleep(5);
        }
    }

    /** Draws the top screen as the phone's next frame: what slides or scrolls (a drawer) moves only when drawn. */
    private void frame() {
        if (top() != null) {
            View root = top().activity().getWindow().getDecorView();
            DisplayMetrics display = app.getResources().getDisplayMetrics();
            layOut(root, display.widthPixels, display.heightPixels, View.MeasureSpec.EXACTLY);
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int requests() {
        synchronized (backend) {
            return backend.log.size();
        }
    }

    /** The activity manager's and service manager's part; returns whether anything changed. */
    private boolean manage() throws Exception {
        ShadowApplication shadowApp = shadowOf(app);
        List<IntentForResult> starts = new ArrayList<>();
        for (IntentForResult started; (started = shadowApp.getNextStartedActivityForResult()) != null; ) {
            shadowApp.getNextStartedActivity(); // the same start, in Robolectric's other list
            starts.add(0, started); // Robolectric gives the latest first
        }
        boolean changed = !starts.isEmpty();
        for (IntentForResult started : starts) {
            // the caller of startActivityForResult is the activity on top (the one the user uses)
            Activity caller = started.requestCode >= 0 && top() != null ? top().activity() : null;
            ComponentName component = started.intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(started.intent, 0);
                component = info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                open(component, started.intent, caller);
            } else {
                openOutside(started.intent, caller);
            }
        }
        changed |= closeFinished();

        for (Intent intent : Starts.take()) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                locate(services.get(name).get());
            }
            services.get(name).withIntent(intent).startCommand(0, ++startId);
            changed = true;
        }
        for (Intent stopped; (stopped = shadowApp.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(stopped.getComponent().getClassName());
            if (service != null) {
                service.destroy();
                changed = true;
            }
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
                changed = true;
            }
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        while (toastsSeen < shown.size()) {
            toasts.add(ReflectionHelpers.getField(Shadow.extract(shown.get(toastsSeen++)), "text")); // ShadowToast keeps it private
        }
        return changed;
    }

    /** Starts an activity of the app on top, honouring the task flags the app uses. */
    private void open(ComponentName component, Intent intent, Activity caller) throws Exception {
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                close(top());
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).activity().getClass().getName().equals(component.getClassName())) {
                    while (stack.size() > i + 1) {
                        close(top());
                    }
                    if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        resume(top());
                        top().controller.newIntent(intent);
                        return;
                    }
                    close(top()); // without SINGLE_TOP it is made again
                    break;
                }
            }
        }
        Entry below = top();
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        stack.add(new Entry(Robolectric.buildActivity(type, new Intent(intent)).setup(), intent, caller));
        locate(top().activity());
        if (below != null && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    /** Another app's screen: shown as a line; a result is cancelled, except an image pick. */
    private void openOutside(Intent intent, Activity caller) {
        Intent inner = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        String action = inner.getAction(), type = inner.getType();
        boolean imagePick = MediaStore.ACTION_PICK_IMAGES.equals(action) || type != null && type.startsWith("image/")
                && (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action));
        String line = "opened outside: " + inner.toUri(0);
        Uri stream = inner.getParcelableExtra(Intent.EXTRA_STREAM);
        if (stream != null) {
            line += " (stream " + stream + ")"; // toUri leaves it out
        }
        if (caller != null) {
            if (imagePick && picked != null) {
                shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
                line += " (picked " + picked + ")";
                picked = null;
            } else {
                shadowOf(caller).receiveResult(intent, Activity.RESULT_CANCELED, null);
                line += " (cancelled)";
            }
        }
        outside.add(line);
        out("  " + line);
    }

    /** Closes what finished (finish, finishAffinity) and resumes what is then on top. */
    private boolean closeFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (Affinity.calls.remove(stack.get(i).activity())) {
                for (int j = 0; j < i; j++) {
                    stack.get(j).activity().finish();
                }
            }
        }
        for (Entry entry : new ArrayList<>(stack)) {
            if (entry.activity().isFinishing()) {
                close(entry);
                changed = true;
            }
        }
        if (changed && top() != null) {
            resume(top());
        }
        return changed;
    }

    /** Takes an activity off the stack; its result goes to the one that started it. */
    private void close(Entry entry) {
        if (entry.resumed) {
            entry.controller.pause();
        }
        stack.remove(entry);
        if (entry.caller != null && !entry.caller.isDestroyed()) {
            ShadowActivity finished = shadowOf(entry.activity());
            shadowOf(entry.caller).receiveResult(entry.intent, finished.getResultCode(), finished.getResultIntent());
        }
        if (!entry.stopped) {
            entry.controller.stop();
        }
        entry.controller.destroy();
    }

    private void resume(Entry entry) {
        if (entry.stopped) {
            entry.controller.restart();
            entry.stopped = false;
        }
        if (!entry.resumed) {
            entry.controller.resume();
            entry.resumed = true;
        }
    }

    private Entry top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** The dialog showing over the top activity, if any. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context context = shown.get(i).getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (shown.get(i).isShowing() && top() != null && context == top().activity()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Shown popup windows (a spinner's list), newest first. */
    private static List<View> popups() {
        return windows(WindowManager.LayoutParams.FIRST_SUB_WINDOW, WindowManager.LayoutParams.LAST_SUB_WINDOW);
    }

    /** Shown windows of the types from first to last, newest first. */
    private static List<View> windows(int first, int last) {
        List<View> found = new ArrayList<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
            if (root.isShown() && type >= first && type <= last) {
                found.add(0, root);
            }
        }
        return found;
    }

    /** Shown windows drawn over other apps (a floating widget), also while the app is closed. */
    private static List<View> overlays() {
        return windows(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }

    /**
     * A shown view by id name or (when byText) by its text or description: in an open popup, a window
     * over other apps or a dialog, else the top activity; a text below the fold is scrolled to.
     */
    private View find(String target, boolean byText) {
        List<View> roots = new ArrayList<>(popups());
        roots.addAll(overlays());
        if (dialog() != null) {
            roots.add(dialog().getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().activity().getWindow().getDecorView());
        }
        for (View root : roots) {
            for (String pkg : new String[]{app.getPackageName(), "android"}) {
                int id = app.getResources().getIdentifier(target, "id", pkg);
                View view = id == 0 ? null : root.findViewById(id);
                if (view != null && view.isShown()) {
                    return view;
                }
            }
            View view = byText ? withText(root, target, false) : null;
            if (view != null) {
                view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
                return view;
            }
        }
        for (int i = 0; byText && i < roots.size(); i++) {
            View view = withText(roots.get(i), target, true);
            if (view != null && view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true) && onScreen(view)) {
                return view;
            }
        }
        // as a user scrolls to it: a text below the fold of a scroll view
        for (View root : roots) {
            View view = byText ? withText(root, target, true) : null;
            if (view != null && view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true) && onScreen(view)) {
                return view;
            }
        }
        return fail("no view '" + target + "'");
    }

    private static View withText(View view, String text, boolean belowFold) {
        if (belowFold ? !view.isShown() : !onScreen(view)) {
            return null;
        }
        CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (shown != null && shown.toString().trim().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text, belowFold);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view, or its nearest clickable parent, or the list item (a spinner's entry) it is in. */
    private void click(View view) {
        if (view == null) {
            fail("no such button");
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The other apps most phones have (their screens stay outside), and the system's chooser; the UPI test uses them too. */
    public static void installOtherApps(PackageManager pm) throws PackageManager.NameNotFoundException {
        ShadowPackageManager packages = shadowOf(pm);
        for (String other : new String[]{"com.whatsapp", "com.google.android.apps.maps", "net.one97.paytm", "com.google.android.apps.nbu.paisa.user"}) {
            packages.addActivityIfNotPresent(new ComponentName(other, other + ".MainActivity"));
        }
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        packages.addActivityIfNotPresent(chooser);
        IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
        choose.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(chooser, choose);
    }

    /**
     * A new location fix from the GPS and network providers. On a phone every location manager
     * asks one system service; here each context has its own (an activity's configuration context
     * too), so each one the app uses gets the fix.
     */
    private void fix(double lat, double lng) {
        position = new double[]{lat, lng};
        locate(app);
        stack.forEach(entry -> locate(entry.activity()));
        services.values().forEach(service -> locate(service.get()));
    }

    private void locate(Context context) {
        LocationManager locationManager = context.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(position[0]);
            location.setLongitude(position[1]);
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).setProviderEnabled(provider, true);
            shadowOf(locationManager).simulateLocation(location);
        }
    }

    /** A push message, delivered as Firebase does: to the service that takes MESSAGING_EVENT. */
    private void push(String pairs) throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveService(event, 0);
        ServiceController<? extends Service> service =
                Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), event).create();
        RemoteMessage.Builder message = new RemoteMessage.Builder();
        for (String pair : pairs.split("\\s+(?=\\w+=)")) { // a value may hold spaces
            int eq = pair.indexOf('=');
            message.addData(pair.substring(0, eq), pair.substring(eq + 1));
        }
        ((FirebaseMessagingService) service.get()).onMessageReceived(message.build());
        service.destroy();
    }

    private static void swipe(View view) {
        float end = ((View) view.getParent()).getWidth() - view.getWidth() - 1 - view.getX();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, end, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, end, 0, 0));
    }

    private android.app.Notification notification(String title) {
        List<android.app.Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (title.equals(String.valueOf(all.get(i).extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))) {
                return all.get(i);
            }
        }
        return fail("no notification '" + title + "'");
    }

    /** Prints the top activity, its texts, toasts, notifications and outside screens since the last print, the open dialog; saves a PNG. */
    private void screen(String name) throws Exception {
        Entry top = top();
        File png = new File(String.format(Locale.ROOT, "target/device/%02d-%s.png", ++shots,
                name != null ? name : top != null ? top.activity().getClass().getSimpleName() : "closed"));
        out("--- screen " + (name != null ? name + ": " : "") + (top != null ? top.activity().getClass().getName() : "(the app is closed)"));
        Dialog dialog = dialog();
        if (top != null) {
            View root = top.activity().getWindow().getDecorView();
            View dialogRoot = dialog == null ? null : dialog.getWindow().getDecorView();
            DisplayMetrics display = app.getResources().getDisplayMetrics();
            layOut(root, display.widthPixels, display.heightPixels, View.MeasureSpec.EXACTLY);
            texts(root, "  ");
            for (View popup : popups()) {
                out("  popup:");
                texts(popup, "    ");
            }
            if (dialog != null) {
                layOut(dialogRoot, display.widthPixels, display.heightPixels, View.MeasureSpec.AT_MOST);
                out("  dialog:");
                texts(dialogRoot, "    ");
            }
            save(root, dialogRoot, png);
            out("  saved " + png);
        }
        for (View overlay : overlays()) {
            out("  over other apps:");
            texts(overlay, "    ");
        }
        toasts.forEach(text -> out("  toast: " + text));
        toasts.clear();
        List<android.app.Notification> notifications = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        for (android.app.Notification n : notifications) {
            if (notificationsSeen.add(n)) {
                out("  notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " / "
                        + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
            }
        }
        outside.forEach(line -> out("  " + line));
        outside.clear();
    }

    /** One line per shown text: [button], (x) checked, field: text (hint), [#id] for clickable views without text. */
    private void texts(View view, String indent) {
        if (!onScreen(view)) {
            return;
        }
        String line = null;
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            line = idName(view) + ": " + (field.length() > 0 ? field.getText() : "(" + field.getHint() + ")")
                    + (field.getError() != null ? "  ! " + field.getError() : "");
        } else if (view instanceof CompoundButton) {
            line = (((CompoundButton) view).isChecked() ? "(x) " : "( ) ") + ((TextView) view).getText();
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            String text = ((TextView) view).getText().toString().trim();
            line = view.isClickable() ? "[" + text + "]" : text;
        } else if (view.isClickable() && view.getContentDescription() != null) {
            line = "[" + view.getContentDescription().toString().replaceAll("[\u200e\u200f]", "") + "]"; // (a pseudo-locale's marks)
        } else if (view.isClickable() && view.getId() != View.NO_ID) {
            line = "[#" + idName(view) + "]";
        }
        if (line != null) {
            out(indent + line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /** Shown and within the window (not, say, the next page of a pager). */
    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private String idName(View view) {
        return view.getId() == View.NO_ID ? "?" : app.getResources().getResourceEntryName(view.getId());
    }

    /** Draws the window (and the dialog over it, on a dimmed screen) into a PNG. */
    private static void save(View root, View dialog, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            canvas.drawColor(0x99000000); // the dim behind a dialog
            canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Measures and lays out a window's view that waits for its layout pass. */
    private static void layOut(View view, int width, int height, int mode) {
        if (view.getWidth() == 0 || view.isLayoutRequested()) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, mode), View.MeasureSpec.makeMeasureSpec(height, mode));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
    }

    private <T> T fail(String message) {
        throw new AssertionError(message);
    }

    private static void out(String line) {
        System.out.println(line);
        System.out.flush();
    }

    /** Notes finishAffinity(), which Robolectric treats as finish(): the device closes those below too. */
    @Implements(Activity.class)
    public static class Affinity extends ShadowActivity {
        static final Set<Activity> calls = Collections.synchronizedSet(new HashSet<>());

        @Implementation
        protected void finishAffinity() {
            calls.add(realActivity);
            super.finishAffinity();
        }
    }

    /**
     * Notes the services the app starts (Robolectric lists bindService calls as started ones too),
     * and gives every context the phone's one location service (Robolectric makes one a context,
     * and a screen with its own locale has its own context).
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class Starts extends ShadowContextImpl {
        private static final List<Intent> started = new ArrayList<>();
        @Implementation
        protected ComponentName startService(Intent service) {
            note(service);
            return super.startService(service);
        }

        @Implementation
        protected ComponentName startForegroundService(Intent service) {
            note(service);
            return super.startForegroundService(service);
        }

        private static synchronized void note(Intent service) {
            started.add(service);
        }

        static synchronized List<Intent> take() {
            List<Intent> taken = new ArrayList<>(started);
            started.clear();
            return taken;
        }
    }

    /** The geocoder's answer for any place: the device's fix, in Kolkata (the app makes a new Geocoder each time). */
    @Implements(Geocoder.class)
    public static class Geocoding {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(lat);
            address.setLongitude(lng);
            address.setAddressLine(0, String.format(Locale.ROOT, "Near %.4f, %.4f, Kolkata, West Bengal 700016, India", lat, lng));
            address.setLocality("Kolkata");
            address.setAdminArea("West Bengal");
            address.setPostalCode("700016");
            address.setCountryName("India");
            address.setCountryCode("IN");
            return Collections.singletonList(address);
        }
    }
}
