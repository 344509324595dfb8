/*
 * Writes a string through SecurePreferences, inspects the raw shared-preferences file under the
 * same name, and reads it back with fresh instances. The password given to the constructor decides
 * whether the value can be read.
 */
package cn.com.cylalix.bleswiping.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Neither key nor value is stored as plain text, and both read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurePreferencesTest {

    @Test
    public void storesEncryptedAndReadsBack() {
        Application app = RuntimeEnvironment.getApplication();
        SecurePreferences prefs = new SecurePreferences(app, "pw", "secure-test");
        prefs.edit().putString("token", "T-123").commit();

        // getAll on the underlying file shows names and values as stored; the same text is the
        // assertion message, so a failure prints the file.
        String file = app.getSharedPreferences("secure-test", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(file, file.contains("token") || file.contains("T-123"));
        assertEquals("T-123", new SecurePreferences(app, "pw", "secure-test").getString("token", ""));
        // A different password over the same file gives the default, not the stored value.
        assertEquals("", new SecurePreferences(app, "other", "secure-test").getString("token", ""));
    }
}
