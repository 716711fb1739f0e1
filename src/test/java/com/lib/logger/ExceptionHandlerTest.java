/*
 * Checks that ExceptionHandler has the crash on disk before it calls the previous handler. It
 * installs a default handler that reads tech.txt at the moment it is called.
 */
package com.lib.logger;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The crash handler App_Application sets when file logging is on (pref_log_mode). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExceptionHandlerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theCrashIsInTheLogFileWhenTheProcessIsEnded() throws Exception {
        Logger.setFileLogging(true);
        // With no SAF tree, open() writes to filePath, which is the temporary folder.
        Logger.setLogFolder(null);
        Logger.setFileName("tech");
        Logger.setFilePath(tmp.getRoot().getAbsolutePath());
        List<String> logAtEnd = new ArrayList<>();
        // Kept so the finally block can restore the default handler for other tests.
        Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
        // the platform's handler, which ends the process
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> logAtEnd.add(read(new File(tmp.getRoot(), "tech.txt"))));
        try {
            // inContext captures the lambda above as the previous handler. The handler is called
            // directly, on the test thread.
            ExceptionHandler.inContext(RuntimeEnvironment.getApplication())
                    .uncaughtException(Thread.currentThread(), new IllegalStateException("no travel"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(platform);
            Logger.setFileLogging(false);
        }

        // This is the header line that printStackTrace writes, which reaches the file through
        // stackTrace.
        assertTrue(logAtEnd.get(0).contains("java.lang.IllegalStateException: no travel"));
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing file reads as an empty string, so the assertion fails instead of throwing.
            return "";
        }
    }
}
