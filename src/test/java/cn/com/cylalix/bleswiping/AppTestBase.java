package cn.com.cylalix.bleswiping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import band.BandHost;
import cn.com.cylalix.bleswiping.ui.ErrorReporter;
import cn.com.cylalix.bleswiping.utils.SharedPreferencesTools;
import server.AppServer;
import tsm.TsmServer;

/**
 * Base of the job tests: the app runs from its manifest (TravelApplication) under Robolectric with the
 * stand-in app server and TSM on localhost, as at the start; screens are driven through their views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static TsmServer tsm;

    @BeforeClass
    public static void startServers() throws Exception {
        AppServer.start(Integer.getInteger("bleswiping.server.port", 18080));
        tsm = TsmServer.start(Integer.getInteger("bleswiping.tsm.port", 18081));
    }

    @AfterClass
    public static void stopServers() throws Exception {
        AppServer.stop();
        tsm.stop();
    }

    /** A crash would end the test JVM (TravelApplication.destroy exits); tests see the exception instead. */
    @Before
    public void keepTheJvm() {
        ErrorReporter.getInstance().disable();
    }

    /**
     * The next test starts as after a fresh install: no request of this one is left under way, and the
     * secure prefs, whose object is static, are empty again.
     */
    @After
    public void leaveNothingBehind() {
        settle();
        SharedPreferencesTools.cleanPrefs(app());
    }

    /**
     * Runs the looper until no request of the app has been under way for 200 ms (OkHttp names its thread after
     * the call while it runs it and the reply's handling), so a late reply cannot reach the next step or test.
     */
    public void settle() {
        long[] quietSince = {0};
        idleUntil(() -> {
            boolean busy = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp http"));
            long now = System.currentTimeMillis();
            quietSince[0] = busy ? 0 : quietSince[0] == 0 ? now : quietSince[0];
            return quietSince[0] != 0 && now - quietSince[0] >= 200;
        }, 5000);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and so the replies of the servers and the band) until cond holds. */
    protected static boolean idleUntil(BooleanSupplier cond, long timeoutMs) {
        return BandHost.idleUntil(cond, timeoutMs);
    }

    protected static void idle(long ms) {
        BandHost.idleUntil(() -> false, ms);
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app(), screen));
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen the app started (waiting for it up to timeoutMs), or null. */
    protected static Intent nextStarted(long timeoutMs) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }

    protected static int id(String name) {
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    protected static void type(Activity screen, String idName, String text) {
        ((TextView) screen.findViewById(id(idName))).setText(text);
    }

    protected static void click(Activity screen, String idName) {
        View view = screen.findViewById(id(idName));
        view.performClick();
    }

    /** Logs in as the app does: the real LoginActivity against the server, until it has stored the user and finished. */
    protected static void login(String phone, String password) {
        Activity screen = open(cn.com.cylalix.bleswiping.ui.activity.LoginActivity.class);
        type(screen, "usernameTxt", phone);
        type(screen, "pwdTxt", password);
        click(screen, "vg_login");
        if (!idleUntil(screen::isFinishing, 8000)) {
            throw new AssertionError("login failed: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Waits for a toast with this text (the newest one); true if it was shown. */
    protected static boolean toastShown(String text, long timeoutMs) {
        return idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), timeoutMs);
    }
}
