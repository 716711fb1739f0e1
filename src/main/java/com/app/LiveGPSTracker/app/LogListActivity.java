/*
 * Shows each _snd.log file in the Log folder under the current travel path as one list row holding
 * that file's full text. onCreate finds and sorts the files, reads each one through readLog and
 * passes the resulting strings to a plain ArrayAdapter.
 */
package com.app.LiveGPSTracker.app;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.app.LiveGPSTracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The send logs of the current travel (Log/<date>_snd.log, written by FileManagerImpl.CreateLogStream), newest first,
 * one row per log file. Opened from SendStatActivity.
 */
public class LogListActivity extends ListActivity {

    private static final String Tag = "LGT_LogListActivity";

    @Override
    protected void attachBaseContext(Context newBase) {
        Logger.v(Tag, "OnAttach", false);
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);

        TravelManager travelManager = App_Application.getInstance().getTravelManager();
        File logDir = new File(travelManager.getCurrentTravelPath() + "/Log");

        ArrayList<String> logs = new ArrayList<>();
        File[] files = logDir.listFiles((dir, name) -> name.endsWith("_snd.log"));
        // listFiles returns null when the folder is missing or unreadable, and the list then stays
        // empty.
        if (files != null) {
            // f2 is compared before f1, so the order is descending: files modified at 200 and 100
            // come out as 200, then 100.
            Arrays.sort(files, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
            for (File file : files) {
                logs.add(readLog(file));
            }
        }

        setListAdapter(new ArrayAdapter<>(this, R.layout.sendloglist, R.id.textview_log_text, logs));
    }

    private String readLog(File file) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A newline goes only between lines, so a file with lines "a" and "b" gives
                // "a\nb", with no trailing break.
                if (text.length() > 0) text.append("\n");
                text.append(line);
            }
        } catch (IOException e) {
            // On a read error, whatever text was read so far is still returned, and it may be
            // empty.
            Logger.e(Tag, "", e, true);
        }
        return text.toString();
    }
}
