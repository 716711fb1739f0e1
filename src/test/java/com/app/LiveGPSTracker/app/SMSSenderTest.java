/*
 * Tests SMSSender together with WaitForGPSService. A fix that arrives while SMSSender is reported
 * paused should raise a notification, and its content intent opens SMSSender with the coordinates
 * filled in. The activity broadcasts a resume action when shown and a pause action when paused.
 * Without stored coordinates, sending is disabled and the find-GPS button starts
 * WaitForGPSService. Writing "lat" and "lon" to the default preferences enables the send button.
 */
package com.app.LiveGPSTracker.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.app.LiveGPSTracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SMSSenderTest {

    @Test
    public void theNotificationOfTheFixOpensTheSenderWithTheCoordinates() {
        Application app = RuntimeEnvironment.getApplication();
        WaitForGPSService service = Robolectric.buildService(WaitForGPSService.class).create().get();
        // SMSSender is not in front: the service notifies the fix
        app.sendBroadcast(new Intent(WaitForGPSService.SMSSENDER_PAUSED));
        // The broadcast reaches the service's receiver only when the main looper runs. Without
        // this idle the service would not yet know SMSSender is paused when the fix arrives.
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.43731);
        fix.setLongitude(24.74531);
        service.onLocationChanged(fix);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(WaitForGPSService.GET_COORDINATES_NOTIFICATION);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // The activity is started from exactly the Intent saved in the notification's
        // PendingIntent, as a tap on the notification would start it.
        ActivityController<SMSSender> controller = Robolectric.buildActivity(SMSSender.class, intent).setup();
        SMSSender activity = controller.get();

        assertEquals("Coordinates: 59.4374; 24.7454", ((TextView) activity.findViewById(R.id.params_sms)).getText().toString());
        ListView rows = activity.findViewById(R.id.sms_listView);
        // Two list rows are expected. The first row's value holds the latitude and longitude
        // joined by "; ".
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("59.4374; 24.7454",
                ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.value)).getText().toString());

        // in front it tells the services not to notify
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // After setup, the most recent broadcast must be the resume action, which tells the
        // services not to notify while the sender is in front.
        assertEquals(WaitForCoordsService.SMSSENDER_RESUME, broadcasts.get(broadcasts.size() - 1).getAction());

        activity.findViewById(R.id.btn_send).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        // Send opens an SMS app through ACTION_SENDTO with "smsto:" and no number, so the user
        // picks the recipient; the text travels in the "sms_body" extra.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals("Coordinates: 59.4374; 24.7454", sms.getStringExtra("sms_body"));

        controller.pause();
        broadcasts = shadowOf(app).getBroadcastIntents();
        // Pausing must send the pause action as the latest broadcast, so fixes are notified again.
        assertEquals(WaitForCoordsService.SMSSENDER_PAUSED, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void withoutCoordinatesNothingCanBeSentAndFindGpsStartsTheSearch() {
        Application app = RuntimeEnvironment.getApplication();
        // Location permission is granted before setup, and the find-GPS click below is then
        // expected to start WaitForGPSService.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        SMSSender activity = Robolectric.buildActivity(SMSSender.class, new Intent(app, SMSSender.class)).setup().get();
        assertFalse(activity.findViewById(R.id.btn_send).isEnabled());
        assertEquals(0, ((ListView) activity.findViewById(R.id.sms_listView)).getAdapter().getCount());

        activity.findViewById(R.id.btn_findgps).performClick();
        // Only the component's class name is compared, not the Intent's extras or action.
        assertEquals(WaitForGPSService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // the fix the service stores shows up at once
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("lat", "59.4374").putString("lon", "24.7454").commit();
        // There is no looper idle between commit and this check, so the button must become enabled
        // by the time commit returns.
        assertTrue(activity.findViewById(R.id.btn_send).isEnabled());
    }
}
