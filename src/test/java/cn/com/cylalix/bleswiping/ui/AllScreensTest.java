package cn.com.cylalix.bleswiping.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.InflateException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.cylalix.bleswiping.AppTestBase;

/**
 * Every screen the manifest declares opens and resumes with the app's resources: no layout, id, view
 * type or drawable is missing. (Screens that need their starter's extras or a login may stop on that
 * after their layout is up; those paths belong to the job tests.)
 */
public class AllScreensTest extends AppTestBase {

    @Test
    public void everyDeclaredScreenOpens() throws Exception {
        ActivityInfo[] screens = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<String>();
        for (ActivityInfo screen : screens) {
            try {
                Class<? extends Activity> cls = Class.forName(screen.name).asSubclass(Activity.class);
                // closed again: no screen may stay registered in the app's static managers for later tests
                Robolectric.buildActivity(cls, new Intent(app(), cls)).setup().pause().stop().destroy();
            } catch (Throwable e) {
                for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                    if (cause instanceof Resources.NotFoundException || cause instanceof InflateException
                            || cause instanceof ClassCastException) {
                        failed.add(screen.name + ": " + cause);
                    }
                }
            }
        }
        assertTrue(screens.length > 40);
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
