/*
 * Stand-in for the device under Robolectric (not app code): it does what Android does around the app
 * and no more. It starts the content server replacement, grants the manifest's permissions, binds
 * the manifest's services, lets the media player take any source, launches the launcher activity
 * and starts the activities and intent services that the app asks for; leave() ends the
 * screens and what they left running. Use: start(), or the steps one by one.
 */
package nl.dordator.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.android.volley.RequestQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import nl.dordator.pmkit.Looper;
import nl.dordator.pmkit.PMKitDrawableManager;
import nl.dordator.pmkit.PMKitURLCache;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.base.ROAnalytics;
import nl.dordator.ro.base.RODataHelper;
import nl.dordator.ro.base.ROHelper;
import nl.dordator.ro.base.ROImageHelper;
import nl.dordator.ro.base.ROMenuIconHelper;
import nl.dordator.ro.mijnregio.MRAreaStorage;
import nl.dordator.ro.mijnregio.MRLocationHelper;
import nl.dordator.ro.models.Menu;
import nl.dordator.ro.models.NavigationItems;
import nl.dordator.ro.widget.RORotatorView;
import nl.dordator.server.ContentServer;

public final class Device {

    /** The app's process-wide statics: a new start is a new process. */
    private static final Class<?>[] STATICS = {RO.class, Menu.class, NavigationItems.class, ROAnalytics.class,
            RODataHelper.class, ROHelper.class, ROImageHelper.class, ROMenuIconHelper.class, PMKitURLCache.class,
            PMKitDrawableManager.class, MRLocationHelper.class, MRAreaStorage.class};

    /** The screens built since the last prepare(), the newest last. */
    private static final List<ActivityController<? extends Activity>> SCREENS = new ArrayList<>();

    private Device() {
    }

    /** Launches the app and returns its main screen once its news list has loaded. */
    public static Activity start() throws Exception {
        prepare();
        Activity splash = launch();
        shadowOf(android.os.Looper.getMainLooper())
                .idleFor(Duration.ofMillis(splash.getResources().getInteger(R.integer.splash_screen_time)));
        final Activity main = next();
        if (!Looper.idleUntil(() -> {
            ListView list = (ListView) main.findViewById(R.id.PanelNewsListView);
            return list != null && list.getCount() > list.getHeaderViewsCount();
        })) {
            throw new IllegalStateException("The main screen did not load");
        }
        return main;
    }

    /** A fresh process with the content server, the manifest's permissions and bound services. */
    public static void prepare() throws Exception {
        leave();
        if (ROHelper.getRequestQueue() != null) {
            ROHelper.getRequestQueue().stop();
        }
        for (Class<?> type : STATICS) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    // Non-final statics get 0 or null here, where a new process gives them the
                    // values of their initializers.
                    field.set(null, field.getType() == int.class ? (Object) 0 : null);
                }
            }
        }
        ContentServer.start();

        Application application = RuntimeEnvironment.getApplication();
        ShadowApplication device = shadowOf(application);
        PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(),
                PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
        // Every requested permission is granted at once, dangerous ones too, where a device may
        // ask the user for those at run time.
        device.grantPermissions(info.requestedPermissions);
        for (ServiceInfo service : info.services) {
            Class<? extends Service> type = Class.forName(service.name).asSubclass(Service.class);
            Intent intent = new Intent(application, type);
            // Each service in the manifest is created and its binder kept now, before the app
            // binds; Android creates a service only when it is first bound or started, and calls
            // onBind then.
            device.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(application, type),
                    Robolectric.buildService(type, intent).create().get().onBind(intent));
        }
        // Location is on: the network provider has a fix, in Dordrecht.
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(51.8133);
        here.setLongitude(4.6901);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(here);
        // Streams are served by the content server; the player needs no real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Creates, starts, resumes and shows the manifest's launcher activity. */
    public static Activity launch() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        return launch(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
    }

    /** Starts the activity that the app asked for last, or returns null when it asked for none. */
    public static Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : launch(intent);
    }

    /**
     * Delivers the pending broadcasts, then runs each intent service that the app started on its
     * worker thread until it stops itself. Robolectric lists bound services among the started ones:
     * they are left as they are.
     */
    public static void runServices() throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                // Each intent gets a new service instance with start id 1; Android gives intents
                // that arrive while a service runs to that same instance, with rising start ids.
                final Service service = Robolectric.buildService(type.asSubclass(Service.class), intent).create()
                        .startCommand(0, 1).get();
                if (!Looper.idleUntil(() -> shadowOf(service).isStoppedBySelf())) {
                    throw new IllegalStateException(type.getSimpleName() + " did not stop");
                }
            }
        }
    }

    /**
     * The user leaves the app, and a new start or test is a new process: the screens are paused,
     * their videos stop as their surfaces go, and they are stopped and destroyed, the newest first
     * (screens of an earlier test are only dropped). Of the old process nothing may reach the next
     * test, whose statics and shadows differ: the answers still on their way are dropped, the
     * rotators' 5 s timers stop, also those of rotators that the app dropped without pausing them
     * (a replaced gemist panel), and what the screens still load reaches them now.
     */
    public static void leave() {
        for (int i = SCREENS.size() - 1; i >= 0; i--) {
            Activity screen = SCREENS.get(i).get();
            if (screen.getApplication() == RuntimeEnvironment.getApplication()) {
                SCREENS.get(i).pause();
                stopVideos(screen.getWindow().getDecorView());
                List<Fragment> panels = screen instanceof FragmentActivity
                        ? ((FragmentActivity) screen).getSupportFragmentManager().getFragments() : null;
                for (int j = 0; panels != null && j < panels.size(); j++) {
                    if (panels.get(j) != null && panels.get(j).getView() != null) {
                        stopVideos(panels.get(j).getView());
                    }
                }
                SCREENS.get(i).stop().destroy();
            }
        }
        SCREENS.clear();
        if (ROHelper.getRequestQueue() != null) {
            ROHelper.getRequestQueue().cancelAll((RequestQueue.RequestFilter) request -> true);
        }
        try {
            Looper.idleUntil(() -> {
                stopRotatorTimers();
                return !loading();
            });
            // A timer that ended before its rotator paused slides once more and starts a new one.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            stopRotatorTimers();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the videos in the view, as the device does when their surfaces go. */
    private static void stopVideos(View view) {
        if (view instanceof VideoView) {
            ((VideoView) view).stopPlayback();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            stopVideos(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Whether a thread besides this one runs the app's code (a loader, a timer, a parser), but for
     * a video player's progress polling, which runs while its video plays.
     */
    private static boolean loading() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            String frames = thread.getKey() == Thread.currentThread() ? "" : Arrays.toString(thread.getValue());
            if (frames.matches("(?s).*nl\\.dordator\\.(ro|pmkit)\\..*") && !frames.contains("$ProgressBarTask.")) {
                return true;
            }
        }
        return false;
    }

    /** Cancels the rotators' timers, which run one after another on AsyncTask's serial executor. */
    @SuppressWarnings("unchecked")
    private static void stopRotatorTimers() throws ReflectiveOperationException {
        List<Runnable> queued;
        synchronized (AsyncTask.SERIAL_EXECUTOR) {
            queued = new ArrayList<>((Collection<Runnable>) field(AsyncTask.SERIAL_EXECUTOR, "mTasks"));
            queued.add((Runnable) field(AsyncTask.SERIAL_EXECUTOR, "mActive"));
        }
        for (Runnable step : queued) {
            Object future = step == null ? null : field(step, "val$r");
            Object task = future != null && future.getClass().getEnclosingClass() == AsyncTask.class
                    ? field(future, "this$0") : null;
            if (task != null && task.getClass().getEnclosingClass() == RORotatorView.class) {
                ((AsyncTask<?, ?, ?>) task).cancel(true);
            }
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The system makes the screen anew from its saved state, as on a configuration change; returns the new one. */
    public static Activity recreate(Activity screen) {
        for (ActivityController<? extends Activity> controller : SCREENS) {
            if (controller.get() == screen) {
                return controller.recreate().get();
            }
        }
        throw new IllegalArgumentException("Not a started screen: " + screen);
    }

    /** Creates, starts, resumes and shows the activity of the intent, as a launcher or the home screen does. */
    public static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        SCREENS.add(Robolectric.buildActivity(type, intent).setup());
        return SCREENS.get(SCREENS.size() - 1).get();
    }
}
