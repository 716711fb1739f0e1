/*
 * Shows a form for picking the server name and hands the choice back to the caller. When the
 * launching intent has no "platform" extra, or it is empty, the field is filled with the default
 * name from WebApi.getMonitoringPlatformName and locked. Tapping the "other server" row flips its
 * checkbox and switches the field between free text entry and the locked default. Saving with the
 * box unchecked or the field blank returns the default name as the result and closes the activity.
 * Otherwise the typed name goes to Connection.TaskConfirmServerThread on a new thread.
 */
package com.app.lgtserver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.app.lgtregistration.R;
import com.lib.constants.Connection;
import com.lib.constants.ContextUtils;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

public class Activity_Server extends Activity {
    private static final String Tag = "RTT_Server";
    private EditText edit_server;
    /**
     * Set true in onCreate and cleared again by the first onResume after it.
     */
    private boolean is_oncreate = false;

    @Override
    protected void attachBaseContext(Context context){
        super.attachBaseContext(ContextUtils.setLocale(context));
    }


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.server_form);
        Logger.i(Tag, "onCreate", false);
        is_oncreate = true;

        String platform = "";
        // getExtras() is null when the intent has no extras; the caught NullPointerException
        // leaves platform as "". A missing key gives null instead, so both cases are checked
        // below.
        try{
            platform = this.getIntent().getExtras().getString("platform");
        }catch (NullPointerException e){
        }


        edit_server = findViewById(R.id.edit_server);
        // Example: a platform extra of "" or none at all locks the field with the default name. A
        // non-empty extra leaves the field as the layout defines it.
        if((platform == null) || (platform.equals(""))){
            edit_server.setText(WebApi.getMonitoringPlatformName(Activity_Server.this));
            edit_server.setEnabled(false);
            edit_server.setInputType(InputType.TYPE_NULL);

        }
        LinearLayout lay = findViewById(R.id.layout_other_server);
        lay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                CheckBox box = findViewById(R.id.chekbox_other_server);
                // The row handles the click, so the checkbox state is flipped here by hand rather
                // than by the CheckBox itself.
                boolean set = !box.isChecked();
                box.setChecked(set);
                if(set){
                    edit_server.setEnabled(true);
                    // Entering custom mode clears the default name so the user starts from an
                    // empty field.
                    edit_server.setText("");
                    edit_server.setInputType(InputType.TYPE_CLASS_TEXT);
                }else{
                    edit_server.setEnabled(false);
                    edit_server.setText(WebApi.getMonitoringPlatformName(getApplicationContext()));
                    edit_server.setInputType(InputType.TYPE_NULL);
                }
            }
        });

        ImageButton ibtn2 = findViewById(R.id.btn_save_server);
        ibtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0){

                CheckBox box = findViewById(R.id.chekbox_other_server);
                String server = edit_server.getText().toString();
                // A blank field counts the same as an unchecked box: the default name is returned,
                // never an empty server.
                if(!box.isChecked() || server.equals("")){
                    Intent intent2 = new Intent();
                    intent2.putExtra("platform", WebApi.getMonitoringPlatformName(getApplicationContext()));
                    // The caller receives result code 10007 with the name in the "platform" extra.
                    setResult(10007, intent2);
                    finish();
                }else{
                    // проверка платформы
                    Thread task = new Connection.TaskConfirmServerThread(Activity_Server.this);
                    ((Connection.TaskConfirmServerThread)task).setParams(server, "", "");
                    // The task runs on its own thread, so the click returns at once. This branch
                    // neither sets a result nor finishes the activity.
                    task.start();
                }
            }
        });
    }


    @Override
    public void onPause(){
        super.onPause();
    }


    @Override
    public void onResume(){
        super.onResume();
        if(is_oncreate)
            is_oncreate = false;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState( outState );
    }


    @Override
    protected void onRestoreInstanceState(Bundle state){
        super.onRestoreInstanceState(state);
    }

}
