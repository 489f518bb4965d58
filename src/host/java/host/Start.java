/*
 * Runs the app headlessly as a single Robolectric test: main passes the script path through a
 * system property and exits with 0 only if the test passed. run installs the manifest's services
 * and providers, pushes the main activity, then feeds each script line to step and calls settle
 * after every line, whether or not the line failed. screens and requests are parallel stacks: each
 * pushed activity controller sits beside the intent that started it, or null for the main
 * activity. settle pops finished screens, hands their results to the screen below and resumes it.
 * broadcastsSeen records how far the broadcast list has been printed, so each broadcast is printed
 * once.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.uzmap.pkg.uzapp.UZMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import com.aliyun.player.MediaDuration;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import wechat.WeChatApp;

/**
 * The start: runs the app under Robolectric as the Android host. It creates the application (the
 * delegates run), opens the engine's main window and reads page calls, one per line, from the file
 * named first on the command line or from standard input:
 *   Module.method {json}   click view-id-name   back   wait ms   shot file.png   wechat kind {json}
 * Activities that the app starts are created and become the top screen; their results reach the
 * caller when they finish. Every broadcast the app sends is printed as: broadcast action {extras}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Stack of activity controllers with the main activity at index 0; top() reads the last entry,
     * and push and settle keep it the same length as requests.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * For each entry of screens, the intent that started it; the null entry of the main activity
     * means it never receives a result.
     */
    private final List<Intent> requests = new ArrayList<>();
    /**
     * Index into the shadow application's broadcast list up to which settle has printed; settle
     * prints from here on and advances it.
     */
    private int broadcastsSeen;

    public static void main(String[] args) {
        // A system property, since Robolectric loads this class again in its own class loader.
        System.setProperty("start.input", args.length > 0 ? args[0] : "");
        // Runs the single test method; each failure's stack trace goes to standard error.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Creates each service of the manifest and hands its binder to whoever binds it, and sets up
     * each content provider under its authority, as Android does for the app's own components.
     */
    public static void installComponents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The media player plays a source as long as the source itself says (an mp4's header, an m3u8's lines).
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                // Reads the private dataSource field of Robolectric's data source by reflection
                // and turns MediaDuration.read's result into the duration (cast to int) with no
                // preparation delay; any exception makes the provider return null for that source.
                return new ShadowMediaPlayer.MediaInfo((int) MediaDuration.read(ReflectionHelpers.getField(source, "dataSource")), 0);
            } catch (Exception e) {
                return null;
            }
        });
        // One lookup returns both the services and the providers; a null array is treated as an
        // empty manifest section.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
            // A class that is missing or not a ContentProvider throws here and fails the whole run
            // before the main activity exists.
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        for (ServiceInfo service : info.services == null ? new ServiceInfo[0] : info.services) {
            Class<? extends Service> cls = Class.forName(service.name).asSubclass(Service.class);
            Intent intent = new Intent(app, cls);
            // The service is created once and onBind is called once with this explicit intent;
            // later binds get that same binder.
            IBinder binder = Robolectric.buildService(cls, intent).create().get().onBind(intent);
            // Later bindService calls with an equal intent are answered with this component name
            // and binder.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
        }
    }

    @Test
    public void run() throws Exception {
        // Must run before the main activity is built, so that its creation can already bind the
        // services and query the providers.
        installComponents();
        // Pushed with a null request, so it is never given a result; it stays at index 0, where
        // the Module.method lines find it.
        push(Robolectric.buildActivity(UZMainActivity.class), null);
        String input = System.getProperty("start.input", "");
        // An empty property means no file was named, so the script comes from standard input.
        InputStream in = input.isEmpty() ? System.in : new FileInputStream(input);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // A failing line is printed with its exception and the script goes on with the next
            // line.
            try {
                step(line);
            } catch (Throwable e) {
                System.out.println("error " + line + ": " + e);
                e.printStackTrace();
            }
            // Runs after every line, even a failed one, so that activities started or finished
            // before the failure are still handled.
            settle();
        }
    }

    private void step(String line) throws Exception {
        // The first word is the command and the trimmed remainder its argument: "click btn_ok"
        // gives head "click" and rest "btn_ok"; "back" gives rest "".
        int space = line.indexOf(' ');
        String head = space < 0 ? line : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1).trim();
        Activity top = top();
        switch (head) {
            case "click":
                // getIdentifier returns 0 for an unknown name and find rejects id 0, so an unknown
                // name prints "no view"; the search starts at root(), which is a showing dialog
                // when there is one.
                View view = find(root(), top.getResources().getIdentifier(rest, "id", top.getPackageName()));
                if (view == null) {
                    System.out.println("no view " + rest);
                } else if (!view.performClick()) {
                    // a list row (or a view in it) without its own click: the list's item click
                    for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
                        // Walks up from the view until an ancestor's parent is an AdapterView,
                        // then clicks that row with its position and item id; without such an
                        // ancestor the click does nothing.
                        if (row.getParent() instanceof AdapterView) {
                            AdapterView<?> list = (AdapterView<?>) row.getParent();
                            int position = list.getPositionForView(row);
                            list.performItemClick(row, position, list.getItemIdAtPosition(position));
                            break;
                        }
                    }
                }
                break;
            case "back":
                // A showing dialog takes the back press before the activity's fragment back stack.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else if (top.getFragmentManager().isStateSaved() || !top.getFragmentManager().popBackStackImmediate()) {
                    // Android's Activity first pops its pushed pages; Robolectric's stands in only for the rest.
                    top.onBackPressed();
                }
                break;
            case "wait":
                // Advances in 10 ms steps, each sleeping 10 ms of real time, moving the main
                // looper clock forward and settling; "wait 25" idles 10, 10 and then 5 ms. A
                // non-number throws, and run prints it.
                for (long left = Long.parseLong(rest); left > 0; left -= 10) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, left)));
                    settle();
                }
                break;
            case "shot":
                View root = root();
                // The bitmap is the full display size from the display metrics, not the size of
                // the view.
                int w = top.getResources().getDisplayMetrics().widthPixels, h = top.getResources().getDisplayMetrics().heightPixels;
                // Measures and lays out exactly at the display size before drawing, so a tree that
                // has not been laid out yet still draws at that size.
                root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, w, h);
                // Under the class's native graphics mode the draw call produces real pixels.
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // rest is the output path; an existing file is overwritten.
                try (FileOutputStream out = new FileOutputStream(rest)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            case "wechat":
                // Splits the argument into a kind and a JSON object, {} when absent, for the
                // delivery call; a false return is printed as an unknown kind, and bad JSON throws
                // to run.
                int sep = rest.indexOf(' ');
                String kind = sep < 0 ? rest : rest.substring(0, sep);
                if (!WeChatApp.deliver(RuntimeEnvironment.getApplication(), kind, new JSONObject(sep < 0 ? "{}" : rest.substring(sep + 1)))) {
                    System.out.println("wechat: unknown kind " + kind);
                }
                break;
            default:
                // A Module.method line splits at the first dot: "Nav.open {"a":1}" calls module
                // "Nav", method "open" with that object, always on the main activity at index 0
                // and never on the top screen.
                int dot = head.indexOf('.');
                if (dot < 0) {
                    System.out.println("unknown line: " + line);
                    return;
                }
                ((UZMainActivity) screens.get(0).get()).page().call(head.substring(0, dot), head.substring(dot + 1), new JSONObject(rest.isEmpty() ? "{}" : rest));
        }
    }

    /** Lets the main looper run, creates the activities the app started, closes the finished ones, prints broadcasts. */
    private void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Repeats whole passes until one changes nothing, since a started, rotated or finished
        // screen can post more looper work or start further activities.
        for (boolean changed = true; changed; ) {
            // Runs every task due on the main looper at the current clock without advancing it.
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                ResolveInfo target = app.getPackageManager().resolveActivity(started, 0);
                // An intent that resolves to nothing, or to another package, is printed and
                // dropped.
                if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
                    // Another app's screen (a system dialog, a viewer): there is none here.
                    System.out.println("activity " + started.toUri(0) + " (not in this app)");
                    continue;
                }
                Class<?> cls = Class.forName(target.activityInfo.name);
                // The started intent is kept as the request so that the screen's result can go
                // back to the activity below when it finishes.
                push(Robolectric.buildActivity(cls.asSubclass(Activity.class), started), started);
                changed = true;
            }
            if (rotate()) {
                changed = true;
            }
            // Pops finished screens from the top, one after another, but never the main activity
            // at index 0.
            while (screens.size() > 1 && top().isFinishing()) {
                ActivityController<? extends Activity> done = screens.remove(screens.size() - 1);
                // Popped together with the screen, so that the two stacks stay parallel.
                Intent request = requests.remove(requests.size() - 1);
                done.pause().stop().destroy();
                Activity below = top();
                if (request != null) {
                    // The result code and data set by the finished activity go to the new top,
                    // matched by the intent that started the finished activity.
                    shadowOf(below).receiveResult(request, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                }
                // The new top was paused when the finished screen was pushed, so it is resumed
                // here.
                screens.get(screens.size() - 1).resume();
                changed = true;
            }
        }
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Runs once the looper and the screen stack are quiet, printing only broadcasts added
        // since the last call.
        for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
            Intent b = broadcasts.get(broadcastsSeen);
            System.out.println("broadcast " + b.getAction() + " " + json(b.getExtras()));
        }
    }

    /** Turns the device when the top screen asks for the other orientation, as Android does. */
    private boolean rotate() {
        int want = top().getRequestedOrientation();
        int have = top().getResources().getConfiguration().orientation;
        boolean land = want == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        // Only a fixed landscape or portrait request can turn the device; any other requested
        // orientation, or a configuration that already matches, returns false. For example,
        // landscape wanted while in portrait gives land true and a false match, so it rotates.
        if (!land && want != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || (land == (have == Configuration.ORIENTATION_LANDSCAPE))) {
            return false;
        }
        // Changes the global qualifiers, then hands only the top screen's controller a copy of the
        // application's new configuration.
        RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        screens.get(screens.size() - 1).configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        return true;
    }

    private void push(ActivityController<? extends Activity> controller, Intent request) {
        // The old top is paused first; settle resumes it when this screen is popped.
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).pause();
        }
        screens.add(controller);
        requests.add(request);
        // Robolectric's setup takes the new activity through creation, start, post-create, resume
        // and visibility in one call.
        controller.setup();
    }

    private Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    private View root() {
        // A showing dialog is what clicks and shots see, instead of the activity window below it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    /** The visible view with this id that lies on top (searched from the last child back). */
    private static View find(View view, int id) {
        // Id 0 matches nothing, and an invisible or gone view hides its whole subtree.
        if (id == 0 || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched from last to first, and depth first, so a matching descendant
            // wins over the group itself.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.getId() == id ? view : null;
    }

    private static JSONObject json(Bundle extras) throws Exception {
        JSONObject json = new JSONObject();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Each extra goes in under its own key as converted by JSONObject.wrap; a null
                // bundle gives {}.
                json.put(key, JSONObject.wrap(extras.get(key)));
            }
        }
        return json;
    }
}
