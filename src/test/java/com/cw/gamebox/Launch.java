/*
 * Plays the app inside Robolectric as a device would: run starts the chosen activity, then
 * alternates running the main looper with applying one step and printing the result. The activity
 * stack is kept by hand: open pushes a new top and pauses the one below, run pops finished tops
 * and resumes the next, and started services and apk install intents are routed to startService
 * and install. find, at and tap turn a step into a touch on the top window, including a shown
 * dialog; show prints texts and calls draw for pictures. The counters toasts, notifications and
 * shot persist across steps so each print reports only what is new.
 */
package com.cw.gamebox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.mibetia.common.utility.ServerHost;

import com.cw.download.manager.DownloadUtils;
import com.cw.gamebox.server.ApkFileHandler;
import com.cw.gamebox.server.GameBoxServer;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.cw.gamebox.ui.PostScreensTest;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start command (README): starts the app as a user does, the manifest's launcher activity under
 * the manifest's Application, against the stand-in server (stubs/server) on a loopback port, runs
 * the main looper, and prints each screen it reaches (class and visible texts) and draws it to
 * target/screens/NN-Name.png. Not a test (surefire's name patterns
 * leave it out); run it with {@code mvn -q test -Dtest=Launch}. System properties:
 * port (the stand-in server's, default any free one), screen (an Activity class to start instead), data (its intent Uri),
 * extras (k=v;k=v, strings, or k=int:5 and k=long:12, or k=json:a.Model:{..} for a model made from that JSON), wait (ms to run before the first print, default 3000) and
 * steps, separated by ';': click:NAME (the first shown view by id name, else by its text; tapped as a finger
 * would, so a list row runs its list's item click), click:@X,Y (the view at that point of the picture), type:NAME=TEXT (TEXT ? reads it from the terminal), back, wait:MS. The device has a mounted
 * storage card with one photo in its gallery and Wi-Fi; started services run, and an apk handed to the installer is installed through the
 * package manager with a launcher activity, whose start is printed. Hidden views are not drawn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    private static GameBoxServer server;
    /**
     * Top of the deque is the screen in front; only it receives steps.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Keyed by service class name so a service is created once and later intents become further
     * start commands.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Each start command gets the next id, as the system numbers them.
     */
    private int startId;

    /** Before the Application starts, so that every server URL of the app points at the stand-in. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new GameBoxServer();
        // Port 0 lets the server take any free port; the returned host goes into the property that
        // ServerHost reads.
        System.setProperty(ServerHost.PROPERTY, server.start(Integer.getInteger("port", 0)));
        System.out.println("== stand-in server at " + System.getProperty(ServerHost.PROPERTY));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
    /**
     * How many shown toasts have been printed; show prints from this index on.
     */
    private int toasts;
    /**
     * Same for posted notifications.
     */
    private int notifications;
    /**
     * Numbers the pictures so the files sort in the order taken.
     */
    private int shot;

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the device: a mounted storage card with room, on Wi-Fi
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Path, total, free and available block counts, so size checks see room to download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // its gallery: one photo on the card
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/photo.jpg");
        photo.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(70, 130, 180));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery provider serves this one file, so pickers that query MediaStore find a
        // photo.
        PostScreensTest.FakeMediaStore.path = photo.getPath();
        Robolectric.setupContentProvider(PostScreensTest.FakeMediaStore.class, MediaStore.AUTHORITY);
        // Connected Wi-Fi, so code that checks the network before a request goes ahead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        String screen = System.getProperty("screen", "");
        // No screen property starts the launcher activity the manifest declares.
        Intent intent = screen.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, screen);
        String data = System.getProperty("data", "");
        if (!data.isEmpty()) {
            intent.setData(Uri.parse(data));
        }
        // An empty property splits to one empty string; its '=' index is -1, so it is skipped.
        for (String pair : System.getProperty("extras", "").split(";")) {
            int eq = pair.indexOf('=');
            String value = pair.substring(eq + 1);
            // e.g. "level=int:5" puts the key level with the int 5.
            if (eq > 0 && value.startsWith("int:")) {
                intent.putExtra(pair.substring(0, eq), Integer.parseInt(value.substring(4)));
            } else if (eq > 0 && value.startsWith("long:")) {
                intent.putExtra(pair.substring(0, eq), Long.parseLong(value.substring(5)));
            } else if (eq > 0 && value.startsWith("json:")) {
                // For "m=json:a.Model:{}" the type runs from index 5 to the next ':' (a.Model),
                // and the JSON starts at 6 + 7 = 13, giving "{}".
                String type = value.substring(5, value.indexOf(':', 5));
                intent.putExtra(pair.substring(0, eq), (java.io.Serializable) Class.forName(type)
                        .getConstructor(JSONObject.class).newInstance(new JSONObject(value.substring(6 + type.length()))));
            } else if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), value);
            }
        }
        open(intent);
        run(Long.getLong("wait", 3000L));
        show("start");
        // Each step runs on the screen that is on top after the previous step.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isEmpty()) {
                continue;
            }
            // Everything after the first ':'; a step without one gets an empty argument.
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            Activity top = stack.peek().get();
            if (step.startsWith("click:@")) {
                // The argument is "@X,Y", so the '@' is dropped before splitting.
                String[] xy = arg.substring(1).split(",");
                tap(at(topWindow(top), Integer.parseInt(xy[0]), Integer.parseInt(xy[1])));
            } else if (step.startsWith("click:")) {
                tap(find(top, arg));
            } else if (step.startsWith("type:")) {
                // The name is before the first '=', the text after it, so the text may itself
                // contain '='.
                String text = arg.substring(arg.indexOf('=') + 1);
                if (text.equals("?")) {
                    System.out.print("== type " + arg.substring(0, arg.indexOf('=')) + ": ");
                    System.out.flush();
                    // "?" reads one line from the terminal, e.g. a password not to put on the
                    // command line.
                    text = new BufferedReader(new FileReader("/dev/tty")).readLine();
                }
                ((TextView) find(top, arg.substring(0, arg.indexOf('=')))).setText(text);
            } else if (step.startsWith("notification:")) {
                // notification:TITLE fires the content intent of the posted notification with that
                // title.
                notification(arg).contentIntent.send();
            } else if (step.equals("back")) {
                top.onBackPressed();
            } else if (!step.startsWith("wait:")) {
                throw new IllegalArgumentException("unknown step " + step);
            }
            // A wait step runs for its own ms; every other step runs 500 ms before the print.
            run(step.startsWith("wait:") ? Long.parseLong(arg) : 500);
            show(step);
        }
    }

    @After
    public void tearDown() {
        while (!stack.isEmpty()) {
            // Pops from the top, each screen taken through pause, stop and destroy.
            stack.pop().pause().stop().destroy();
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
    }

    /** The device's package installer: installs the game whose apk this is and tells the app. */
    private void install(String apk) {
        // The installer is handed an apk path; the game is found by comparing it with the path
        // each game's URL downloads to.
        JSONArray games = server.getData().array("games");
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.optJSONObject(i);
            if (apk.equals(DownloadUtils.getApkPath(ApkFileHandler.urlOf(server.getData(), game)))) {
                PackageInfo info = new PackageInfo();
                info.packageName = game.optString("packagename");
                info.versionName = game.optString("gamever");
                info.versionCode = game.optInt("versioncode");
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = info.packageName;
                info.applicationInfo.sourceDir = apk;
                ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
                packages.installPackage(info);
                // The installed package gets a launcher activity named package + ".MainActivity",
                // so a later launch intent for it resolves.
                ComponentName launcher = new ComponentName(info.packageName, info.packageName + ".MainActivity");
                packages.addActivityIfNotPresent(launcher);
                IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_LAUNCHER);
                packages.addIntentFilterForActivity(launcher, filter);
                // The package-added broadcast lets the app see the game as installed.
                RuntimeEnvironment.getApplication().sendBroadcast(
                        new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));
                System.out.println("== installed " + info.packageName);
                return;
            }
        }
        // Not one of the server's games, so nothing is installed.
        System.out.println("== installer: no game for " + apk);
    }

    /** Delivers a started service's intent as the system does: created once, then each start command. */
    private void startService(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            // An implicit intent is resolved through the package manager, as the system does.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
            if (info == null) {
                System.out.println("== no service handles " + intent);
                return;
            }
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        String name = component.getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            // Built with the first intent that starts it, then kept.
            service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            services.put(name, service);
        }
        System.out.println("== service " + name + " started with " + intent.getExtras());
        service.withIntent(intent).startCommand(0, ++startId);
    }

    private void open(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        }
        // An apk view intent nothing resolves is the installer's; it installs instead of opening a
        // screen.
        if (component == null && "application/vnd.android.package-archive".equals(intent.getType())) {
            install(intent.getData().getPath());
            return;
        }
        if (component == null) {
            System.out.println("== no screen handles " + intent);
            return;
        }
        // Another app's screen cannot run here; its start is only printed.
        if (!component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("== started " + intent);
            return;
        }
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) {
            // The screen below stops before the new one is set up, matching the device's order.
            stack.peek().pause().stop();
        }
        // setup creates, starts and resumes; window focus is given so focus-dependent code runs.
        stack.push(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true));
    }

    /** Runs the main looper for ms of real time, following the screens that start and finish. */
    private void run(long ms) throws Exception {
        // Real time, not looper time, so server answers on other threads have time to arrive.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Advances the looper clock 20 ms, then sleeps 20 ms so background threads progress
            // too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            // At most one service start and one screen change are handled per 20 ms round.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null) {
                startService(started);
            }
            Activity top = stack.isEmpty() ? null : stack.peek().get();
            // A start from the top screen is taken first, then one made through the Application
            // context.
            Intent next = top == null ? null : shadowOf(top).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null) {
                open(next);
            } else if (top != null && top.isFinishing()) {
                // A finishing top is destroyed and the one below restarted, resumed and focused.
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume().windowFocusChanged(true);
                }
            }
        }
    }

    private View find(Activity activity, String name) {
        // 0 when no id of this name exists, which sends the search to text matching.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        View view = null;
        // A shown dialog's window is searched before the activity's; with no dialog both entries
        // are the activity's decor.
        for (View root : new View[] { topWindow(activity), activity.getWindow().getDecorView() }) {
            view = id != 0 ? shown(root, id, null) : null;
            if (view == null) {
                view = shown(root, 0, name);
            }
            if (view != null) {
                break;
            }
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on " + activity.getClass().getName());
        }
        return view;
    }

    private static View topWindow(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog counts, and only while still showing.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** The first shown view with this id, or (id 0) the first shown text view with this text. */
    private static View shown(View view, int id, String text) {
        // Checks a view before its children, so the first match in layout order wins.
        if (view.isShown() && (id != 0 ? view.getId() == id
                : view instanceof TextView && text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The last drawn shown view under the point x,y of the window (the pixels of its picture). */
    private static View at(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A hidden view or a point outside its bounds excludes the whole subtree.
        if (!view.isShown() || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        // Children are tried last to first, since later children are drawn over earlier ones.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = at(((ViewGroup) view).getChildAt(i), x, y);
            if (found != null) {
                return found;
            }
        }
        // No child contains the point, so this view is the one under it.
        return view;
    }

    /** A finger's tap: a text's link, the first view from this one up that takes clicks, or the list row it lies in. */
    private static void tap(View view) {
        // A text with a link span taps its first link, as touching linked text would.
        ClickableSpan[] links = view instanceof TextView && ((TextView) view).getText() instanceof Spanned
                ? ((Spanned) ((TextView) view).getText()).getSpans(0, ((TextView) view).length(), ClickableSpan.class) : null;
        if (links != null && links.length > 0) {
            links[0].onClick(view);
            return;
        }
        // Stops at the window's root, whose parent is not a View.
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            // The nearest clickable ancestor takes the tap, as a touch would reach it.
            if (row.isClickable()) {
                row.performClick();
                return;
            }
            // A view inside a list row runs the list's item click with that row's position and id.
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Nothing on the way up took clicks, so the view itself is clicked.
        view.performClick();
    }

    /** Ends the animations of hidden views, as the device's next frames do, so that they are not drawn. */
    private static void endHidden(View view) {
        // A hidden view with a running animation would still be drawn, so its animation is ended.
        if (view.getVisibility() != View.VISIBLE && view.getAnimation() != null) {
            view.clearAnimation();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endHidden(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void show(String label) throws Exception {
        if (stack.isEmpty()) {
            System.out.println("== " + label + ": no screen");
            return;
        }
        Activity activity = stack.peek().get();
        System.out.println("== " + label + ": " + activity.getClass().getName());
        // Texts are indented under the screen's name; dialogs get a deeper indent.
        print(activity.getWindow().getDecorView(), activity, "  ");
        draw(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("  dialog " + dialog.getClass().getName());
                print(dialog.getWindow().getDecorView(), activity, "    ");
                draw(dialog.getWindow().getDecorView(), dialog.getClass().getSimpleName());
            }
        }
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            // The toast's text is read from its shadow's field "text".
            System.out.println("  toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        }
        List<Notification> posted = posted();
        for (; notifications < posted.size(); notifications++) {
            Bundle extras = posted.get(notifications).extras;
            // Title and text of each new notification.
            System.out.println("  notification: " + extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    private static List<Notification> posted() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The posted notification with this title. */
    private static Notification notification(String title) {
        for (Notification posted : posted()) {
            // Compares with contentEquals, so any CharSequence title matches by its characters.
            if (title.contentEquals(posted.extras.getCharSequence(Notification.EXTRA_TITLE))) {
                return posted;
            }
        }
        throw new IllegalArgumentException("no notification " + title);
    }

    private static void print(View view, Activity activity, String indent) {
        // A hidden view and all its children are left out.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field prints its hint in parentheses.
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "(" + ((EditText) view).getHint() + ")";
            }
            if (text.length() > 0) {
                // Ids whose package byte is 0x7f are the app's own; others print without a name.
                String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                        ? activity.getResources().getResourceEntryName(view.getId()) + ": " : "";
                System.out.println(indent + id + text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof WebView) {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            // Loaded HTML prints with tags removed and whitespace squeezed to single spaces;
            // otherwise the page's URL.
            System.out.println(indent + "web page: " + (page != null ? page.data.replaceAll("<[^>]*>|\\s+", " ").trim() : ((WebView) view).getUrl()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), activity, indent);
            }
        }
    }

    private void draw(View view, String name) throws Exception {
        // A view never laid out has no size to draw.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        endHidden(view);
        // Lets work queued by the cleared animations run before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bitmap starts transparent; white stands in for the window behind.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        File dir = new File("target/screens");
        dir.mkdirs();
        // e.g. shot 3 of a dialog named Dialog writes 03-Dialog.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture " + file.getPath());
    }
}
