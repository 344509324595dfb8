/*
 * The app's start here: Robolectric is its host. Starts the stand-in app server and TSM on localhost,
 * puts the stand-in band in reach of Bluetooth, then launches the app from its manifest's launcher
 * intent as a launcher would, hosts the activities and services it starts, and prints each screen
 * with its visible texts (and a PNG of it under target/start/ where native graphics allow).
 * Run it with: mvn -B test -Dtest=AppStart   (see README).
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import band.BandHost;
import cn.com.melrevik.nfcos.client.libs.general.TsmProtocol;
import server.AppServer;
import tsm.TsmServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static int shot;
    private static TsmServer tsm;

    @BeforeClass
    public static void startServers() throws Exception {
        AppServer.start(Integer.getInteger("bleswiping.server.port", 18080));
        tsm = TsmServer.start(Integer.getInteger(TsmProtocol.PORT_PROPERTY, TsmProtocol.DEFAULT_PORT));
    }

    @AfterClass
    public static void stopServers() throws Exception {
        AppServer.stop();
        tsm.stop();
    }

    @Test
    public void start() throws Exception {
        System.out.println("first start: " + firstStart());
        System.out.println("second start: " + launch());
    }

    /** The first start: Splash, the guide's three pages and its "go" button, then the main tabs. */
    public static List<String> firstStart() throws Exception {
        BandHost.install(RuntimeEnvironment.getApplication());
        BandHost.bindBleService(RuntimeEnvironment.getApplication());
        return launch();
    }

    /** Launches the app as the launcher does and follows it to the main tabs; returns the screens shown. */
    public static List<String> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> shown = new ArrayList<String>();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launcher == null) {
            Intent query = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().queryIntentActivities(query, 0).get(0);
            launcher = query.setClassName(app.getPackageName(), info.activityInfo.name);
        }
        Activity activity = show(launcher, shown);
        // Splash waits three seconds before it moves on.
        Intent next = nextStarted(8000);
        activity = show(next, shown);
        if (activity.getClass().getSimpleName().equals("GuideActivity")) {
            android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(id("vp_guide"));
            for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page);
                BandHost.idleUntil(() -> false, 300);
                print(activity, "page " + (page + 1));
            }
            activity.findViewById(id("btn_go")).performClick();
            activity = show(nextStarted(5000), shown);
        }
        for (String tab : new String[] {"tab_home", "tab_sport", "tab_wallet", "tab_setting"}) {
            activity.findViewById(id(tab)).performClick();
            BandHost.idleUntil(() -> false, 1500);
            print(activity, tab);
        }
        return shown;
    }

    /** Creates and resumes the activity the intent names, hosts the services it starts, prints it. */
    private static Activity show(Intent intent, List<String> shown) throws Exception {
        if (intent == null) {
            throw new IllegalStateException("the app started no next screen");
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        Activity activity = controller.get();
        shown.add(cls.getSimpleName());
        hostStartedServices();
        BandHost.idleUntil(() -> false, 1000);
        print(activity, null);
        return activity;
    }

    /** Robolectric records startService calls; a host creates and starts those services. */
    private static void hostStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends android.app.Service> cls = Class.forName(service.getComponent().getClassName())
                        .asSubclass(android.app.Service.class);
                Robolectric.buildService(cls, service).create().startCommand(0, 1);
                System.out.println("  service started: " + cls.getSimpleName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Intent nextStarted(long timeoutMs) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        BandHost.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }

    private static int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** Prints the screen's visible texts and saves a PNG of it. */
    static void print(Activity activity, String step) {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        System.out.println("[" + activity.getClass().getSimpleName() + (step == null ? "" : " " + step) + "] " + texts);
        try {
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File dir = new File("target/start");
                dir.mkdirs();
                File file = new File(dir, String.format("%02d-%s%s.png", ++shot, activity.getClass().getSimpleName(),
                        step == null ? "" : "-" + step.replace(' ', '_')));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } catch (Throwable e) {
            System.out.println("  (no picture: " + e + ")");
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
