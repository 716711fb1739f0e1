/*
 * Decides whether the Android device looks rooted by running six independent probes and reporting
 * true as soon as one of them fires. The probes check the build tags, a fixed set of file paths,
 * the output of which, whether su can be launched, and whether certain package names are
 * installed, looked up through the supplied Context. Only isDeviceRooted is public, and the
 * private checks share no state, so their order matters only for cost.
 */
package com.lib.customtools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Checks that current device is rooted.
 */
public class RootChecker {
    /**
     * Returns TRUE if device has been rooted, FALSE otherwise.
     *
     * @param context the parent {@link Context}
     * @return TRUE if device has been rooted, FALSE otherwise
     */
    public static boolean isDeviceRooted(Context context) {
        // This is a short-circuit OR, so the cheap property and file checks run first. The
        // process-spawning checks 4 and 5 and the PackageManager lookups run only when every
        // earlier check returned false.
        return
                checkRootMethod1() ||
                        checkRootMethod2() ||
                        checkRootMethod3() ||
                        checkRootMethod4() ||
                        checkRootMethod5() ||
                        checkRootMethod6(context) ;
    }

    private static boolean checkRootMethod1() {
        // Build.TAGS can be null, hence the null guard before contains.
        final String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean checkRootMethod2() {
        return new File("/system/app/Superuser.apk").exists();
    }

    private static boolean checkRootMethod3() {
        final String[] paths = {
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su"
        };

        // Returns on the first path that exists, so the rest of the array is not touched after a
        // hit.
        for (final String path : paths) {
            if (new File(path).exists())
                return true;
        }

        return false;
    }

    private static boolean checkRootMethod4() {
        Process process = null;
        boolean status = false;
        try {
            // The array form passes su as one argument with no shell parsing; any non-null first
            // line of output counts as a hit.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            final BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            status = in.readLine() != null;
        } catch (final Throwable t) {
            // Catching Throwable maps a missing which binary (IOException) and any other failure
            // to false.
            status = false;
        } finally {
            // destroy runs on every path, so the child process never outlives the check.
            if (process != null)
                process.destroy();
        }

        return status;
    }

    private static boolean checkRootMethod5() {
        Process process = null;
        boolean status = false;
        try {
            // If su cannot be started, exec throws IOException, which the outer catch turns into
            // false.
            process = Runtime.getRuntime().exec("su");
            final DataOutputStream toProcess = new DataOutputStream(process.getOutputStream());
            toProcess.writeBytes("echo \"Do I have root?\" /system/sd/temporary.txt\n");
            // The trailing exit lets the su shell end by itself, so an exit code can exist after
            // the pause.
            toProcess.writeBytes("exit\n");
            toProcess.flush();

            class Lock {
            }
            ;
            final Lock lock = new Lock();

            try {
                synchronized (lock) {
                    // Nothing notifies lock, so this is a fixed pause of up to one second for the
                    // child to finish.
                    lock.wait(1000);
                }

                // exitValue() throws if the process has not finished yet
                status = process != null && process.exitValue() != 255;
            } catch (final Exception e) {
                // This covers exitValue throwing while the child still runs and an interrupted
                // wait; both give false, and any exit value other than 255 gives true.
                status = false;
            }
        } catch (final IOException e) {
            status = false;
        } finally {
            if (process != null)
                process.destroy();
        }

        return status;
    }

    /**
     * Returns true at the first package name found installed and skips the remaining lookups.
     */
    private static boolean checkRootMethod6(Context context) {
        return
                isPackageInstalled("eu.chainfire.supersu", context) ||
                isPackageInstalled("com.noshufou.android.su", context) ||
                isPackageInstalled("com.thirdparty.superuser", context) ||
                isPackageInstalled("eu.chainfire.supersu", context) ||
                isPackageInstalled("com.koushikdutta.superuser", context) ||
                isPackageInstalled("com.zachspong.temprootremovejb", context) ||
                isPackageInstalled("com.ramdroid.appquarantine", context) ;
    }

    private static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();

        boolean installed;
        try {
            // The PackageInfo is discarded; only whether this call throws matters.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException means the package is absent; any other exception propagates up
            // through isDeviceRooted.
            installed = false;
        }

        return installed;
    }
}
