/*
 * Installs a crash handler that writes the uncaught exception to the log file through Logger,
 * waits for that write to finish, and then passes the exception to the default handler that was in
 * place when inContext ran.
 */
package com.lib.logger;

import android.content.Context;

/** Writes an uncaught exception to the technical log file, then hands it to the previous handler. */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;

    private ExceptionHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static Thread.UncaughtExceptionHandler inContext(Context context) {
        Logger.setContext(context.getApplicationContext());
        // The default handler is read at this call, so the returned handler must be installed only
        // after this, or it would chain to itself.
        return new ExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Logger.e("ExceptionHandler", "uncaught in thread " + thread.getName(), e, true);
        // Without this wait, the previous handler could end the process before the queued line
        // reaches the file.
        Logger.flush();
        if (previous != null) previous.uncaughtException(thread, e);
    }
}
