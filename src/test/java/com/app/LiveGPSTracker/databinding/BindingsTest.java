/*
 * Inflates every ViewBinding class in this package through reflection, with one class expected per
 * source file in the databinding source folder; each class's static inflate(LayoutInflater) is
 * invoked with a themed inflater.
 */
package com.app.LiveGPSTracker.databinding;

import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.app.LiveGPSTracker.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    /** Every layout inflates and binds through its ViewBinding class: each id the code binds is there with its view class. */
    @Test
    public void everyLayoutBindsThroughItsBindingClass() throws Exception {
        // The AppTheme wrapper lets layouts resolve theme attributes during inflation.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // Resolved against the test's working directory; listFiles returns null if the folder is
        // not found there, and the loop then throws.
        File[] sources = new File("src/main/java/com/app/LiveGPSTracker/databinding").listFiles();
        List<String> failed = new ArrayList<>();
        for (File source : sources) {
            String name = source.getName().replace(".java", "");
            try {
                // Only exceptions thrown inside inflate are collected; a missing class or method
                // fails the test at once.
                Class.forName(getClass().getPackage().getName() + "." + name).getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            } catch (InvocationTargetException e) {
                failed.add(name + ": " + e.getCause());
            }
        }
        // The count must be exactly 112, so adding or removing a binding without changing this
        // number fails too.
        assertTrue(sources.length + " bindings, failed: " + failed, sources.length == 112 && failed.isEmpty());
    }
}
