/*
 * Checks that the send log written for the current travel reaches the log list opened from the
 * sending statistics screen. The test adds a current travel, writes one line to its log through
 * FileManagerImpl, clicks the log button of SendStatActivity and builds LogListActivity from the
 * intent that click started.
 */
package com.app.LiveGPSTracker.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;

import com.app.LiveGPSTracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LogListActivityTest {

    @Test
    public void showsTheSendLogOfTheCurrentTravel() {
        Application app = RuntimeEnvironment.getApplication();
        TravelManager travelManager = App_Application.getInstance().getTravelManager();
        TravelManager.Travel travel = new TravelManager.Travel();
        travel.setTravelName("Log test");
        travel.setIsCurrent(TravelManager.TRIP_CURRENT);
        travelManager.addTravel(travel);
        // After addTravel, invalidate comes before the current travel's path is read.
        travelManager.invalidate();

        // what MainFragment writes when the user starts sending by hand
        FileManagerImpl filemrg = new FileManagerImpl(app, travelManager.getCurrentTravelPath());
        // The log stream opens in the current travel's folder, the one FileManagerImpl was made
        // for.
        FileOutputStream flog = filemrg.CreateLogStream(travelManager.getCurrentTravelPath());
        filemrg.WriteToLog(flog, app.getString(R.string.write_to_log));
        filemrg.CloseLogFile(flog);

        // Sending statistics → "Log"
        SendStatActivity stat = Robolectric.buildActivity(SendStatActivity.class, new Intent(app, SendStatActivity.class)).setup().get();
        stat.findViewById(R.id.log_button).performClick();
        // The intent the log button started, used unchanged to build LogListActivity.
        Intent intent = shadowOf(stat).getNextStartedActivity();

        LogListActivity activity = Robolectric.buildActivity(LogListActivity.class, intent).setup().get();
        ListAdapter logs = activity.getListAdapter();
        // One written line gives one list entry, the English text of write_to_log.
        assertEquals(1, logs.getCount());
        assertEquals("Sending started by the user", logs.getItem(0));
    }
}
