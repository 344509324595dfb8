/*
 * Checks the crash path. ErrorReporter is set up on an app subclass whose destroy only sets a
 * flag, and then a worker thread throws. The test reads the crash and log files under the external
 * files directory and the intent that opens CrashReportDialog.
 */
package cn.com.cylalix.bleswiping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.com.cylalix.bleswiping.AppTestBase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A2: an uncaught exception brings up CrashReportDialog, whose buttons log the cause and close it. */
@Config(application = CrashReportTest.App.class)
public class CrashReportTest extends AppTestBase {

    /** The app itself; only the end of the process after a crash is noted instead of done. */
    public static class App extends TravelApplication {
        /**
         * Set on the crashing worker thread and read by the test thread after join.
         */
        volatile boolean ended;

        @Override
        public void destroy() {
            ended = true;
        }
    }

    private static String read(String path) throws Exception {
        File file = new File(app().getExternalFilesDir(null), path);
        // A missing file reads as empty text, so the contains checks fail instead of throwing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void aCrashShowsTheReportAndSendLogsTheCause() throws Exception {
        ErrorReporter.getInstance().init(app());
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom in the worker");
        }, "worker");
        worker.start();
        // The uncaught-exception handler runs on the dying worker thread, so join makes its work
        // finish before the assertions.
        worker.join();

        assertTrue(((App) app()).ended);
        assertTrue(read("kwy/exception/crash.txt").contains("boom in the worker"));
        // The dialog's start is taken from the next started activity, waiting up to one second.
        Intent shown = nextStarted(1000);
        assertEquals(CrashReportDialog.class.getName(), shown.getComponent().getClassName());
        assertTrue(shown.getStringExtra("REPORT_CAUSE").contains("thread worker: java.lang.IllegalStateException: boom in the worker"));
        assertEquals("crash-report@localhost", shown.getStringExtra("REPORT_EMAIL"));

        CrashReportDialog dialog = open(CrashReportDialog.class, shown);
        click(dialog, "send");
        assertTrue(dialog.isFinishing());
        // log.txt is polled for up to 3 s, since the send click may write it after the dialog has
        // begun finishing.
        assertTrue(idleUntil(() -> {
            try {
                return read("kwy/exception/log.txt").contains("boom in the worker");
            } catch (Exception e) {
                return false;
            }
        }, 3000));
    }

    @Test
    public void aReportWithoutACauseClosesAtOnce() {
        // Opened without the REPORT_CAUSE extra, the dialog must already be finishing when setup
        // returns.
        CrashReportDialog dialog = open(CrashReportDialog.class);
        assertTrue(dialog.isFinishing());
    }
}
