package com.ixbevo.express;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbevo.express.activities.MainActivity;
import com.ixbevo.express.model.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part under Robolectric: builds and runs every activity and service the app
 * starts, hands results back, runs the main looper, and waits for what the app's own threads bring.
 */
public class AndroidHost {
    public final Application app = RuntimeEnvironment.getApplication();
    /** Live activities, oldest first, each with the activity that started it for a result. */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new LinkedHashMap<>();
    private final Map<Activity, Object[]> requesters = new LinkedHashMap<>();
    /** Intents the app started that no component of the app handles (store, browser, phone). */
    public final List<Intent> external = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();


    /** Taps the launcher icon and runs until the launch is past the splash. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Starts the activity and runs until the screen in front is past the splash, or the splash asks something. */
    public Activity start(Intent intent) {
        int dialogs = ShadowDialog.getShownDialogs().size();
        build(intent, null, -1);
        return waitFor("the launch to pass the splash",
                () -> !(front() instanceof MainActivity) || ShadowDialog.getShownDialogs().size() > dialogs);
    }

    private void build(Intent intent, Activity requester, int requestCode) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            // An activity started while others run joins their task.
            shadowOf(controller.get()).setIsTaskRoot(controllers.isEmpty());
            controllers.put(controller.get(), controller);
            last = controller.get();
            if (requester != null && requestCode >= 0) {
                requesters.put(controller.get(), new Object[] {requester, intent, requestCode});
            }
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs posted work and starts what the app asked for until the main thread has nothing left to do. */
    public Activity settle() {
        boolean busy;
        do {
            busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = nextStartedActivity()) != null) {
                busy = true;
                ComponentName component = started.resolveActivity(app.getPackageManager());
                if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                    external.add(started);
                } else {
                    started.setComponent(component);
                    build(started, front(), requestCode);
                }
            }
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                busy = true;
                startService(service);
            }
            busy |= finishFinished();
        } while (busy);
        return front();
    }

    /**
     * Runs the app, as settle does, until what its own threads bring makes done true, polling
     * for it; fails when that has not happened within a minute.
     */
    public Activity waitFor(String what, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 60000;
        settle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Waited a minute for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            settle();
        }
        return front();
    }

    /** Waits until the list's loader has filled it, and returns it. */
    public ListView filled(ListView list) {
        waitFor("the list's rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** The list on the current page of the front screen's pager, once its loader has filled it. */
    public ListView pageList() {
        ViewPager pager = front().findViewById(R.id.pager);
        return filled(page(pager, pager.getCurrentItem()).getView().findViewById(android.R.id.list));
    }

    /** Clicks the front screen's drawer menu entry at the given position of its list, as a tap would. */
    public Activity tapMenu(int flatPosition) {
        ExpandableListView menu = front().findViewById(R.id.menuListView);
        menu.performItemClick(null, flatPosition, flatPosition);
        return settle();
    }

    /** True once the server's config has replaced the bundled one: only the server's has ads. */
    public static boolean serverConfigIn() {
        return AppConfig.getDefault().getMenu().getDetails().get("ad") != null;
    }

    private int requestCode;
    private Activity last;

    /** The next activity the app asked for; Robolectric records each start in two queues. */
    private Intent nextStartedActivity() {
        requestCode = -1;
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent != null && last != null) {
            ShadowActivity.IntentForResult started = shadowOf(last).getNextStartedActivityForResult();
            requestCode = started == null ? -1 : started.requestCode;
        }
        return intent;
    }

    public Service startService(Intent intent) {
        try {
            ComponentName component = intent.getComponent();
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
            Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
            services.add(service);
            return service;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Destroys finished activities and hands their results to the activity that asked. */
    private boolean finishFinished() {
        boolean any = false;
        for (Activity activity : new ArrayList<>(controllers.keySet())) {
            if (activity.isFinishing()) {
                any = true;
                controllers.remove(activity).pause().stop().destroy();
                Object[] request = requesters.remove(activity);
                if (request != null && controllers.containsKey(request[0])) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf((Activity) request[0]).receiveResult((Intent) request[1], shadow.getResultCode(), shadow.getResultIntent());
                }
            }
        }
        return any;
    }

    /** Lets a second of frames pass on the front screen, each drawn, so animations run to their end. */
    public void frames() {
        View decor = front().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(new Canvas(bitmap));
        }
    }

    /** Turns the device: the app and the screen in front are told, as Android tells them. */
    public Activity rotate(boolean landscape) {
        RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
        Configuration configuration = app.getResources().getConfiguration();
        app.onConfigurationChanged(configuration);
        controller(front()).configurationChange(configuration);
        return settle();
    }

    /** The fragment a pager shows at the given position. */
    public static Fragment page(ViewPager pager, int position) {
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /** The activity in front: the newest one still running. */
    public Activity front() {
        Activity ret = null;
        for (Activity activity : controllers.keySet()) {
            ret = activity;
        }
        return ret;
    }

    public ActivityController<? extends Activity> controller(Activity activity) {
        return controllers.get(activity);
    }

    /** The texts shown on the activity's window, action bar included, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> ret = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), ret);
        return ret;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
