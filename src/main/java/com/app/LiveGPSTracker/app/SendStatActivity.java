/*
 * Shows sending statistics for the current travel. The extras of the launching intent fill the
 * latest-send row, and an asynchronous query to the shared travel manager fills the totals of sent
 * and unsent points, texts and photos. When the current travel's site id is 5, a dialog opens
 * whose negative button restores the manager's last site id, saves the travel locally and returns
 * a result with "needsync" set before closing. Its positive button only dismisses the dialog.
 */
package com.app.LiveGPSTracker.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.LiveGPSTracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

public class SendStatActivity extends AppCompatActivity {

    private final String Tag = getClass().getName();

    private TextView sendTotal;
    private TextView sendPoint;
    private TextView sendText;
    private TextView sendPhoto;
    private TextView curTotal;
    private TextView curPoint;
    private TextView curText;
    private TextView curPhoto;
    private TextView noPoint;
    private TextView noText;
    private TextView noPhoto;
    private Button logBtn;

    private Toolbar toolbar;
    private TravelManager travelManager;

    @Override
    protected void attachBaseContext(Context newBase) {

        Logger.v(Tag, "OnAttach", false);

        // The locale is applied to the base context before attaching, so string resources resolve
        // in the app's chosen language; SplitCompat then makes resources from installed split
        // modules available to this activity.
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Commons.initLocale(this);

        setContentView(R.layout.send_stat_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        // Back navigation finishes without setting a result, so the caller gets no "needsync" flag
        // this way.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Shared by the statistics query, the last-send point count and the dialog action.
        travelManager = App_Application.getInstance().getTravelManager();

        sendTotal = (TextView) findViewById(R.id.send_total);
        sendPoint = (TextView) findViewById(R.id.send_point);
        sendText = (TextView) findViewById(R.id.point_text);
        sendPhoto = (TextView) findViewById(R.id.point_photo);
        curTotal = (TextView) findViewById(R.id.send_current);
        curPoint = (TextView) findViewById(R.id.current_point);
        curText = (TextView) findViewById(R.id.current_text);
        curPhoto = (TextView) findViewById(R.id.current_photo);
        noPoint = (TextView) findViewById(R.id.nosend_point);
        noText = (TextView) findViewById(R.id.nosend_text);
        noPhoto = (TextView) findViewById(R.id.nosend_photo);

        logBtn = (Button) findViewById(R.id.log_button);

        logBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), LogListActivity.class);
                startActivity(intent);

            }
        });

        if( getIntent() != null && getIntent().getExtras() != null){

            // The status line is the "status" extra plus a date and time only when "timemillies"
            // is non-zero; the date helper receives seconds (millis / 1000) while the time helper
            // receives milliseconds. Example: timemillies 0 yields the status followed by a single
            // trailing space and no date.
            String status = getIntent().getExtras().getString("status")+" "
                    +(getIntent().getExtras().getLong("timemillies") != 0 ?
                    TravelManager.getNormalDate(getIntent().getExtras().getLong("timemillies")/1000)+" "+
                            TravelManager.getTime(getIntent().getExtras().getLong("timemillies"))
                :"");

            // When the status contains the send-error text, the error hint string is appended
            // after it.
            if (status.contains(getString(R.string.error_send_travel))) {
                curTotal.setText(status
                        + " "
                        + getString(R.string.error_send_travel_hint));
            } else {
                curTotal.setText(status);
            }

            curText.setText(String.valueOf(getIntent().getExtras().getInt("textcount")));
            curPhoto.setText(String.valueOf(getIntent().getExtras().getInt("photocount")));

            // Error, no-data and not-sent statuses all show zero points for the latest send; any
            // other status shows the manager's count of points from the last send.
            if(status.contains(getString(R.string.error_send_travel)) ||
                    status.contains(getString(R.string.nodata_send_travel)) ||
                            status.contains(getString(R.string.no_send_travel))){

                curPoint.setText("0");

            }else {

                curPoint.setText(String.valueOf(travelManager.getCountlastSendedPoints()));
            }


        }

        // READ INFO

        if(travelManager != null){

            // The query is keyed by the current travel's id and answers through a listener; a null
            // info leaves the total fields with their layout text.
            travelManager.getSendInfo(travelManager.getCurrentTravel().getId(), new TravelManager.OnSendInfoListener() {
                @Override
                public void onComlete(TravelManager.SendInfo info) {

                    if(info != null){

                        sendTotal.setText(String.valueOf(info.getSendCount()));
                        sendPoint.setText(String.valueOf(info.getSendPoint()));
                        sendText.setText(String.valueOf(info.getSendTextPoint()));
                        sendPhoto.setText(String.valueOf(info.getSendPhotoPoint()));
                        noPoint.setText(String.valueOf(info.getNoSendPoint()));
                        noText.setText(String.valueOf(info.getNoSendTextPoint()));
                        noPhoto.setText(String.valueOf(info.getNoSendPhotoPoint()));

                    }

                }
            });

            // This check runs right after the query is requested, not inside its callback, so the
            // dialog does not wait for the statistics.
            if(travelManager.getCurrentTravel().getSiteId() == 5){

                // show error message - travel deleted on server
                travelDeletedOnServerError();
            }

        }

    }

    /**
     * finish() runs after the negative button even when the manager is null, and in that case no
     * result is set. The site id is reset before updateLocalTravel is called, so the saved travel
     * carries the restored id.
     */
    private void travelDeletedOnServerError(){

        new AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage(R.string.error_1004_message)
                .setIcon(R.drawable.ic_do_not_on_server)
                .setPositiveButton(R.string.i_agree_button, null)
                .setNegativeButton(R.string.resend_button, (dialog, which) -> {

                    if(travelManager != null){

                        travelManager.getCurrentTravel().setSiteId(travelManager.getLastSiteId());
                        travelManager.updateLocalTravel(travelManager.getCurrentTravel(),true);
                        Intent result = new Intent();
                        result.putExtra("needsync",true);
                        setResult(RESULT_OK,result);

                    }

                    finish();

                }).show();

    }

    @Override
    protected void onResume() {

        super.onResume();

        // The title is reapplied on every resume, after onCreate has installed the toolbar as the
        // action bar.
        toolbar.setTitle(R.string.send_title);

    }

}
