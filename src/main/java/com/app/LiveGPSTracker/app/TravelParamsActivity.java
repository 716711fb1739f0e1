/*
 * Lets the user create or edit one travel record and, if asked, start tracking it right away.
 * onCreate picks the working Travel from saved instance state, from a "travel" intent extra (edit
 * mode) or from the last saved "travel_params" template. It then binds rows, checkboxes and list
 * dialogs that write their choices straight into the shared travelParams object. Saving checks the
 * name, stores the template and passes the travel to TravelParamsViewModel.addTravel; LiveData
 * observers turn the result codes into toasts or dialogs, restart a running GPS service, queue a
 * WorkManager sync and set the activity result before finishing. A cursor over table_premodes,
 * opened in onCreate, is shared by several handlers and closed in onDestroy.
 */
package com.app.LiveGPSTracker.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.TravelManager.LoadTravel;
import com.app.LiveGPSTracker.app.TravelManager.Travel;
import com.app.LiveGPSTracker.app.models.TravelParamsViewModel;
import com.app.lgt.permissions.PermissionActivity;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers read the result Intent: "mode" holds isEdit, "isgo" says whether tracking should start,
 * and "updated" says whether a server save ran. The activity starts with RESULT_CANCELED, so
 * leaving without saving reports a cancel.
 */
public class TravelParamsActivity extends AppCompatActivity {

    /**
     * Log tag, also passed as the caller name to Commons.start_tracker when the GPS service is
     * restarted after a save.
     */
    private static final String Tag = "LGT_new_travel";

    /**
     * Obtained through ViewModelProvider, so it outlives rotation; its LiveData streams deliver
     * server results to the observers registered in onCreate.
     */
    private TravelParamsViewModel viewModel;


    private TravelManager travelManager;

    private TextView travelComment;
    private TextView travelInterval;
    private TextView travelSendType;
    private TextView travelName;
    private TextView travelMode;
    private TextView travelAccess;
    private TextView travelPath;
    private TextView curText;
    /**
     * The travel being edited. Every row, checkbox and list dialog writes into it directly, and
     * onSaveInstanceState stores it as JSON so unsaved edits survive recreation.
     */
    private TravelManager.Travel travelParams;
    private SharedPreferences preferences;
    private Button goBtn, updateBtn;
    private Button saveBtn, cancelBtn;
    private CheckBox currentMode, changeMode;
    private CheckBox joinMode;
    private CheckBox sendComment;
    private CheckBox chatMode;
    private CheckBox viewMode;
    /**
     * True only when the activity was opened with intent extras, or restored as such. It picks
     * "created" versus "recreated" messages, shows the folder path instead of the new-path text,
     * and keeps the existing site id on save.
     */
    private boolean isEdit = false;
    /**
     * Remembered interval indexes per send type (length, file size, time). They let sendTypeDialog
     * restore the earlier choice when the user switches send type away and back; the defaults 0, 2
     * and 1 apply until the user picks one.
     */
    private int tempLenInterval = 0;
    private int tempSizeInterval = 2;
    private int tempTimeInterval = 1;
    /**
     * Set by the go button before it triggers save. Once the save finishes it causes a delayed
     * "starttracker" broadcast, and it is reported to the caller as "isgo".
     */
    private boolean isGo = false;

    /**
     * Premode and switch values as first loaded. When extended mode is off, the save handler
     * writes them back into the stored template, so the forced defaults are not carried into the
     * next new travel.
     */
    private int oldMode = 0;
    private int oldSwitch = 0;
    /**
     * cursor holds all rows of table_premodes for the whole life of the activity. The initial
     * premode lookup, the travel-load observer and modeTravelDialog all read it; onDestroy closes
     * it together with db.
     */
    private SQLiteDatabase db;
    private Cursor cursor;
    private RelativeLayout currentModeLayout, changeModeLayout;
    private RelativeLayout joinModeLayout;
    private RelativeLayout chatModeLayout;
    private RelativeLayout viewModeLayout;
    private RelativeLayout sendCommentLayout;
    private LinearLayout sendTravelLayout;
    private LinearLayout intervalTravelLayout;
    private LinearLayout accessTravelLayout;
    private LinearLayout commentModeLayout;
    private LinearLayout nameTravelLayout;
    private LinearLayout modeTravelLayout;
    /**
     * Progress dialog shown and dismissed only through the viewModel task-start observer.
     */
    private ProgressDialog pd;
    /**
     * Set when a save returns result 7. Leaving through cancel or back then reloads the original
     * travel from the intent extra and passes it to travelManager.restoreTravel.
     */
    private boolean isNeedRestore = false;

    private ScrollView primaryLayout, extLayout;

    private BlurView blurView;
    private TextInputLayout nameLayout;
    private TextInputEditText nameEdit;
    private Button extSettingsButton;
    private BottomSheetBehavior nameSheetBehavior;
    private CardView name_bottom_layout;

    private TextView applyButton, generateButton, cancelButton;

    /**
     * Filled asynchronously by travelManager.getSendInfo. warningDialog reads its unsent-point
     * count; until the callback arrives it is null and no warning shows.
     */
    private TravelManager.SendInfo sendInfo;

    @Override
    protected void attachBaseContext(Context newBase) {
        Logger.v(Tag, "OnAttach", false);
        // The locale-wrapped context has to be attached before any resources are resolved.
        // SplitCompat.installActivity makes code and resources of on-demand split modules
        // available to this activity.
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    /**
     * Builds the whole screen in one pass: resolve the working travel, bind views, register
     * viewModel observers, attach click and check handlers, then push travelParams values into the
     * views. Whether a listener is attached before an initial setChecked call decides whether that
     * call writes back into travelParams, so the order below matters where noted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Commons.initLocale(TravelParamsActivity.this);

        setContentView(R.layout.travel_params_layout);

        preferences = PreferenceManager.getDefaultSharedPreferences(TravelParamsActivity.this);

        // Reused when decoding the template at creation and again when reloading it inside the
        // save handler.
        final Type token = new TypeToken<Travel>() {
        }.getType();

        // Empty when no travel was saved before; in that case a fresh Travel is created below.
        String travel = preferences.getString("travel_params", "");

        travelManager = App_Application.getInstance().getTravelManager();

        name_bottom_layout = findViewById(R.id.name_bottom_dialog_layout);
        nameSheetBehavior = BottomSheetBehavior.from(name_bottom_layout);
        // The name sheet starts hidden; a restored state may reopen it further down.
        nameSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        nameLayout = findViewById(R.id.name_layout);
        nameEdit = findViewById(R.id.name_edit);
        blurView = findViewById(R.id.blurView);

        applyButton = findViewById(R.id.apply_bottom_button);
        generateButton = findViewById(R.id.generate_bottom_button);
        cancelButton = findViewById(R.id.cancel_bottom_button);

        float radius = 4f;

        View decorView = getWindow().getDecorView();
        //ViewGroup you want to start blur from. Choose root as close to BlurView in hierarchy as possible.
        ViewGroup rootView = decorView.findViewById(android.R.id.content);
        //Set drawable to draw in the beginning of each blurred frame.
        //Can be used in case your layout has a lot of transparent space and your content
        //gets lost after blur is applied.
        Drawable windowBackground = decorView.getBackground();

        // Blurs the content root behind the name sheet with a RenderScript blur of radius 4,
        // painting the window background first on each frame. The BlurView itself is only visible
        // while the sheet is not hidden.
        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(radius)
                .setHasFixedTransformationMatrix(true);


        // On finger lift, a tap whose raw X lies within the width of the right-hand drawable,
        // measured back from the field's right edge, clears the text and consumes the event. For
        // example, with a right edge at 1000 and an icon 48 wide, taps at 952 or more clear. When
        // no right drawable is set the array slot is null, so the NullPointerException is caught
        // and the touch passes on.
        nameEdit.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                try {
                    if (event.getRawX() >= (nameEdit.getRight() - nameEdit.getCompoundDrawables()[2].getBounds().width())) {
                        nameEdit.setText("");
                        return true;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            return false;
        });


        // The Done key hides the keyboard and drops focus instead of running the default editor
        // action.
        nameEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Commons.hideKeyboard(TravelParamsActivity.this);
                nameEdit.clearFocus();
                return true;
            }
            return false;
        });

        // Keeps the blur overlay in step with the sheet: visible in every non-hidden state, and
        // hidden together with the keyboard once the sheet closes, however it was closed.
        nameSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState != BottomSheetBehavior.STATE_HIDDEN) {
                    blurView.setVisibility(View.VISIBLE);
                } else {
                    blurView.setVisibility(View.INVISIBLE);
                    Commons.hideKeyboard(TravelParamsActivity.this);
                    nameEdit.clearFocus();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        cancelButton.setOnClickListener(view -> nameSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN));

        // Typing clears an error set by the apply button and puts the close icon back, which the
        // touch listener above relies on to clear the field.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (nameLayout != null && nameLayout.getError() != null && !nameLayout.getError().toString().isEmpty()) {
                    nameLayout.setError("");
                    nameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Sanitizes the name by removing CRLF pairs and every double and single quote, so `My
        // "Trip"` becomes `My Trip`; a lone newline is not removed. Only an empty field is
        // rejected: a name made only of spaces is accepted, and so is one that is empty after
        // stripping.
        applyButton.setOnClickListener(view -> {
            String s = nameEdit.getText().toString();
            if (!s.isEmpty()) {
                s = s.replaceAll("\r\n", "");
                s = s.replaceAll("\"", "");
                s = s.replaceAll("'", "");
                travelName.setText(s);
                if (travelParams != null) {
                    travelParams.setTravelName(s);
                }
                nameSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            } else {
                // Empty input keeps the sheet open, marks the field and forces the soft keyboard
                // up.
                nameLayout.setError(getString(R.string.field_required));
                nameEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });

        generateButton.setOnClickListener(view -> {
            // Fills the field with the current time in the "yyyy-MM-dd, HH:mm:ss" form that
            // getDate also uses for default names.
            nameEdit.setText(getDate(System.currentTimeMillis()));
        });


        // Source priority for travelParams: saved instance state first, then an intent extra (edit
        // mode), then the stored template, and finally a blank Travel.
        if (savedInstanceState != null) {

            Gson gson = new Gson();
            final Type token1 = new TypeToken<Travel>() {
            }.getType();

            travel = savedInstanceState.getString("travel");
            // The restored JSON replaces the template string read above, so the template is
            // ignored after rotation.
            travelParams = gson.fromJson(travel, token1);

            tempLenInterval = savedInstanceState.getInt("len");
            tempTimeInterval = savedInstanceState.getInt("time");
            tempSizeInterval = savedInstanceState.getInt("size");

            isEdit = savedInstanceState.getBoolean("edit");
            oldMode = savedInstanceState.getInt("mode");
            oldSwitch = savedInstanceState.getInt("switch");
            isGo = savedInstanceState.getBoolean("isgo");

            // Reapplies the saved sheet state and shows the blur directly, without waiting for the
            // sheet callback.
            nameSheetBehavior.setState(savedInstanceState.getInt("state"));

            if (nameSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                blurView.setVisibility(View.VISIBLE);
            }

        } else {
            // Any extras bundle switches to edit mode, and the travel comes from the "travel"
            // extra; its premode values are kept as oldMode and oldSwitch.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String data = extras.getString("travel");
                isEdit = true;
                Gson gson = new Gson();
                final Type token1 = new TypeToken<Travel>() {
                }.getType();
                travelParams = gson.fromJson(data, token1);

                oldMode = travelParams.getPreMode();
                oldSwitch = travelParams.getSwitchPremode();
            } else {
                // A template from the last save is reused for a new travel. It is marked current
                // and given id 0 so it is stored as a new record rather than overwriting the one
                // it came from.
                if (travel.equals("")) {
                    travelParams = new Travel();
                } else {
                    Gson gson = new Gson();
                    travelParams = gson.fromJson(travel, token);

                    travelParams.setIsCurrent(TravelManager.TRIP_CURRENT);
                    travelParams.setId(0);//new travel

                    oldMode = travelParams.getPreMode();
                    oldSwitch = travelParams.getSwitchPremode();
                }
            }
        }

        // Opened through the shared manager and kept open; onDestroy closes it along with the
        // cursor.
        db = SQL_DataBaseManager.getInstance().openDatabase();
        cursor = db.rawQuery("SELECT * FROM table_premodes", null);
        cursor = db.rawQuery("SELECT * FROM table_premodes", null);

        travelName = findViewById(R.id.travel_name);
        travelComment = findViewById(R.id.comment_mode);
        travelMode = findViewById(R.id.travel_mode);
        curText = findViewById(R.id.current_text);

        changeMode = findViewById(R.id.switch_mode_checkbox);
        currentMode = findViewById(R.id.switch_current_checkbox);


        joinMode = findViewById(R.id.join_checkbox);
        travelSendType = findViewById(R.id.send_type);
        travelInterval = findViewById(R.id.interval_mode);
        travelAccess = findViewById(R.id.access_mode);
        travelPath = findViewById(R.id.travel_path_folder);
        sendComment = findViewById(R.id.email_checkbox);
        viewMode = findViewById(R.id.view_checkbox);
        chatMode = findViewById(R.id.chat_checkbox);

        saveBtn = findViewById(R.id.save_btn);
        cancelBtn = findViewById(R.id.cancel_btn);
        goBtn = findViewById(R.id.go_travel_btn);
        updateBtn = findViewById(R.id.send_btn);
        nameTravelLayout = findViewById(R.id.name_travel_layout);
        modeTravelLayout = findViewById(R.id.mode_travel_layout);
        changeModeLayout = findViewById(R.id.change_mode_layout);
        currentModeLayout = findViewById(R.id.current_mode_layout);
        joinModeLayout = findViewById(R.id.join_mode_layout);
        sendTravelLayout = findViewById(R.id.send_travel_layout);
        intervalTravelLayout = findViewById(R.id.interval_travel_layout);
        accessTravelLayout = findViewById(R.id.access_travel_layout);
        commentModeLayout = findViewById(R.id.comment_travel_layout);
        sendCommentLayout = findViewById(R.id.send_email_layout);
        chatModeLayout = findViewById(R.id.chat_layout);
        viewModeLayout = findViewById(R.id.view_layout);

        extSettingsButton = findViewById(R.id.ext_button);
        primaryLayout = findViewById(R.id.primary_layout);
        extLayout = findViewById(R.id.ext_layout);

        // "visibility" holds primaryLayout's state, so any value other than VISIBLE means the
        // extended panel was showing.
        if (savedInstanceState != null) {
            if (savedInstanceState.getInt("visibility") == View.VISIBLE) {
                primaryLayout.setVisibility(View.VISIBLE);
                extLayout.setVisibility(View.INVISIBLE);
            } else {
                extLayout.setVisibility(View.VISIBLE);
                primaryLayout.setVisibility(View.INVISIBLE);
            }
        }

        // Because the ViewModel survives rotation, a result that arrives while the activity is
        // being recreated still reaches these observers.
        viewModel = new ViewModelProvider(TravelParamsActivity.this).get(TravelParamsViewModel.class);

        // Handles the outcome of viewModel.addTravel. For ResultCode 0 the per-travel result is
        // looked up in the map; an empty map counts as 3. A missing or non-numeric value makes
        // Integer.valueOf throw NumberFormatException, which is caught and leaves result at 0, so
        // it is treated as success. Each result then shows its own message or dialog.
        viewModel.getAddTravelResult().observe(TravelParamsActivity.this, addTravelResult -> {
            if (addTravelResult != null) {
                int ResultCode = addTravelResult.resultCode;
                HashMap<String, String> newValues = addTravelResult.map;

                int result = 0;

                if (ResultCode == 0) {
                    try {
                        if (newValues.size() != 0) {
                            // The map is keyed by site id as text, so site id 57 is looked up
                            // under "57".
                            String travelResult = newValues.get(String.valueOf(travelParams.getSiteId()));
                            result = Integer.valueOf(travelResult);
                        } else {
                            result = 3;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (result == -1) {
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.login_add_error));
                    }

                    // Values above 100 also count as success here; the sync dialog stores such
                    // values as the new site id.
                    if (result == 0 || result > 100) {
                        if (!isEdit) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_created));
                        } else {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_recreated));
                        }
                    }

                    if (result == 1) {
                        if (!isEdit) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_created) + " " + getString(R.string.travel_error_1));
                        } else {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_recreated) + " " + getString(R.string.travel_error_1));
                        }
                    }

                    if (result == 2) {
                        if (!isEdit) {
                            errorDialog(getString(R.string.travel_created) + " " + getString(R.string.travel_error_2));
                        } else {
                            errorDialog(getString(R.string.travel_recreated) + " " + getString(R.string.travel_error_2));
                        }
                    }

                    // Adds this travel's id to the "not_sync_travels" set and schedules
                    // SyncTravelsWorker to run once a network is present.
                    if (result == 3) {
                        if (!isEdit)
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_created) + " " + getString(R.string.travel_error_3));
                        else
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_recreated) + " " + getString(R.string.travel_error_3));

                        setSyncWorker();
                    }

                    if (result == 4) {
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_4));
                    }

                    if (result == 5) {
                        // Results 5 and 6 open recreateDialog, which offers to save again under a
                        // new site id or to keep the travel only locally.
                        recreateDialog(getString(R.string.travel_error_5) + "\n" + getString(R.string.travel_error_5_dlg));
                    }

                    if (result == 6) {
                        recreateDialog(getString(R.string.travel_error_6) + "\n" + getString(R.string.travel_error_5_dlg));
                    }

                    if (result == 7) {
                        // Keeps the screen open and arms the restore that runs on cancel or back.
                        isNeedRestore = true;
                        TravelManager.showErrorDialog(this, getString(R.string.pass_no_access));
                    }
                }

                // Transport code 3 gets the same message and sync queueing as per-travel result 3;
                // the codes from 1001 up only show fixed messages.
                if (ResultCode == 3) {
                    if (!isEdit)
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_created) + " " + getString(R.string.travel_error_3));
                    else
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_recreated) + " " + getString(R.string.travel_error_3));

                    setSyncWorker();
                }

                if (ResultCode == 1001) {
                    if (!isEdit)
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_created) + " " + getString(R.string.travel_error_1001));
                    else
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_recreated) + " " + getString(R.string.travel_error_1001));
                }

                if (ResultCode == 1002) {
                    if (!isEdit)
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_created) + " " + getString(R.string.travel_error_1002));
                    else
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_recreated) + " " + getString(R.string.travel_error_1002));
                }


                if (ResultCode == 1003) {
                    if (!isEdit)
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_created) + " " + getString(R.string.travel_error_1003));
                    else
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_recreated) + " " + getString(R.string.travel_error_1003));
                }

                if (ResultCode == 1004) {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1004));
                }

                if (ResultCode == 1005) {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1005));
                }


                // The result is set for every outcome, with "updated" true, even when the screen
                // stays open.
                Intent intent = new Intent();
                intent.putExtra("mode", isEdit);
                intent.putExtra("isgo", isGo);
                intent.putExtra("updated", true);

                setResult(RESULT_OK, intent);

                // Results 2, 5 and 6 leave a dialog open, so the activity stays. For every other
                // result, a running GPS service is stopped; 3000 ms later the "nozero" flag is set
                // and the tracker is started again.
                if (result != 2 && result != 5 && result != 6) {

                    if (ServiceManagerImpl.isServiceRunning(getApplicationContext(), "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService")) {
                        sendBroadcast(new Intent("restart_service_stop"));
                        Commons.stop_tracker(getApplicationContext(), "Restart GPSService");

                        new Handler().postDelayed(() -> {
                            sendBroadcast(new Intent("restart_service_start"));

                            preferences.edit().putBoolean("nozero", true).commit();

                            Commons.start_tracker(getApplicationContext(), Tag, 1);

                        }, 3000);

                    }

                    // Result 7 keeps the screen open so the user can cancel and trigger the
                    // restore. Otherwise the activity finishes. If tracking was requested, a
                    // "starttracker" broadcast follows 1500 ms later; it is posted to a
                    // main-thread Handler, so it still fires after finish.
                    if (result != 7) {
                        if (isGo) {
                            new Handler().postDelayed(() -> sendBroadcast(new Intent("starttracker")), 1500);
                        }

                        finish();
                    }
                }

                // Clearing the value stops LiveData from redelivering the same result to the
                // observer registered after a rotation.
                viewModel.getAddTravelResult().setValue(null);
            }
        });

        // true shows one non-cancelable progress dialog, skipping this when one is already
        // showing; false dismisses it. Failures while showing or dismissing, such as a window
        // already gone, are swallowed.
        viewModel.getTaskStart().observe(TravelParamsActivity.this, value -> {
            if (!value) {
                if (pd != null) {
                    try {
                        pd.dismiss();
                    } catch (Exception e) {
                    }
                }
            } else {

                if (pd != null && pd.isShowing()) {
                    Logger.v(Tag, "Progress Dialog alredy visible", false);
                } else {
                    try {
                        pd = new ProgressDialog(TravelParamsActivity.this);
                        pd.setMessage(getString(R.string.load_message));
                        pd.setCancelable(false);
                        pd.show();

                    } catch (Exception e) {

                    }

                }
            }
        });

        // Result of a track transfer: an empty list is shown as complete, any other list as a send
        // error. Send info is then fetched again so the unsent-point warning in warningDialog
        // reflects the new state, and the value is cleared against redelivery.
        viewModel.getTrackData().observe(TravelParamsActivity.this, trackData -> {
            if (trackData != null) {
                if (trackData != null && trackData.size() == 0)
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.notify_load_track_complete));
                else
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_send_error));


                travelManager.getSendInfo(travelParams.getId(), new TravelManager.OnSendInfoListener() {
                    @Override
                    public void onComlete(TravelManager.SendInfo info) {
                        TravelParamsActivity.this.sendInfo = info;
                    }
                });
                viewModel.getTrackData().setValue(null);
            }
        });


        // Reply of viewModel.loadTavelData as a JSON string. An empty string is an error. A string
        // containing "result" is read as an error array. Anything else is parsed as a list of
        // LoadTravel, and the entry whose id equals the site id is copied into travelParams and
        // the views.
        viewModel.getTravelLoadData().observe(TravelParamsActivity.this, travelLoadResult -> {

            if (travelLoadResult != null) {
                if (!travelLoadResult.equals("")) {

                    if (!travelLoadResult.contains("result")) {

                        Gson gson = new Gson();
                        final ArrayList<LoadTravel> travelLoad = gson.fromJson(travelLoadResult, new TypeToken<ArrayList<LoadTravel>>() {
                        }.getType());


                        if (travelLoad != null && travelLoad.size() != 0) {
                            for (LoadTravel _travelLoad : travelLoad) {

                                // Only the entry matching this travel's site id is applied. Other
                                // entries are ignored, and with no match nothing changes and no
                                // toast appears.
                                if (_travelLoad.id == travelParams.getSiteId()) {

                                    int access_mode = 0;

                                    // The server code maps to the local index with 1 and 2
                                    // swapped: pvt 1 gives access mode 2, pvt 2 gives 1, and any
                                    // other value gives 0. The comment code pvtcomm follows the
                                    // same rule.
                                    if (_travelLoad.pvt == 1) {
                                        access_mode = 2;
                                    } else if (_travelLoad.pvt == 2) {
                                        access_mode = 1;
                                    } else {
                                        access_mode = 0;
                                    }

                                    int access_mode_comm = 0;

                                    if (_travelLoad.pvtcomm == 1) {
                                        access_mode_comm = 2;
                                    } else if (_travelLoad.pvtcomm == 2) {
                                        access_mode_comm = 1;
                                    } else {
                                        access_mode_comm = 0;
                                    }

                                    travelParams.setTravelName(_travelLoad.name);
                                    travelParams.setSiteId(_travelLoad.id);
                                    travelParams.setPreMode(_travelLoad.premode);
                                    travelParams.setSwitchPremode(_travelLoad.premodeswitch);
                                    travelParams.setSendType(_travelLoad.sendtype);
                                    travelParams.setSendInterval(_travelLoad.interval);
                                    travelParams.setAccessMode(access_mode);
                                    travelParams.setCommentMode(access_mode_comm);
                                    travelParams.setSendComment(_travelLoad.sendcomm);
                                    // A non-empty chat code from the server turns the chat option
                                    // on; an empty one turns it off.
                                    travelParams.setChatCode(_travelLoad.chatcode.equals("") ? 0 : 1);
                                    travelParams.setViewMode(_travelLoad.view);
                                    travelParams.setActive(_travelLoad.finished);
                                    travelParams.setBoundingBox(_travelLoad.bbox);

                                    travelName.setText(travelParams.getTravelName());
                                    // Shows the premode name whose _id matches; if no row matches,
                                    // the previous text stays.
                                    if (cursor.moveToFirst()) {
                                        do {

                                            if (cursor.getInt(cursor.getColumnIndex("_id")) == travelParams.getPreMode()) {
                                                travelMode.setText(cursor.getString(cursor.getColumnIndex("premode_name")));
                                            }

                                        } while (cursor.moveToNext());
                                    }

                                    changeMode.setChecked(travelParams.getSwitchPremode() == 1);
                                    joinMode.setChecked(travelParams.getJoinParts() == 1);
                                    sendComment.setChecked(travelParams.getSendComment() == 1);
                                    chatMode.setChecked(travelParams.getChatCode() == 1);
                                    viewMode.setChecked(travelParams.getViewMode() == 1);

                                    // Refreshes the send type, interval, access and comment labels
                                    // from the new values; an index outside the resource arrays
                                    // throws here.
                                    initType(travelParams.getSendType());
                                    initAccess(travelParams.getAccessMode());
                                    initComment(travelParams.getCommentMode());

                                    // isLoadTrack is set from the track checkbox in warningDialog.
                                    // When it is set, a track load follows the travel load and the
                                    // flag is cleared, so the track load runs only once.
                                    if (!viewModel.isLoadTrack())
                                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_updated));
                                    else {
                                        ArrayList<Travel> updateTravels = new ArrayList<>();
                                        updateTravels.add(travelParams);

                                        viewModel.loadTrack(updateTravels, travelManager);

                                        viewModel.setLoadTrack(false);

                                    }
                                }
                            }
                        }
                    } else {

                        try {

                            // Only the first element's "result" is read. A code with no case falls
                            // back to the generic send error, and 1006 opens the access error
                            // dialog instead of a toast.
                            JSONArray jsonObject = new JSONArray(travelLoadResult);

                            JSONObject objectEntry = jsonObject.getJSONObject(0);
                            String result = objectEntry.getString("result");

                            if (result.equals("1001")) {
                                CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1001));
                            } else if (result.equals("1002")) {
                                CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1002));
                            } else if (result.equals("1003")) {
                                CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1003));
                            } else if (result.equals("1004")) {
                                CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1004));
                            } else if (result.equals("1005")) {
                                CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1005));
                            } else if (result.equals("1006")) {
                                TravelManager.showErrorDialog(TravelParamsActivity.this, getString(R.string.pass_no_access));
                            } else if (result.equals("1007")) {
                                CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1007));
                            } else
                                CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_send_error));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_send_error));
                }

                viewModel.getTravelLoadData().setValue(null);
            }
        });

        // Shows the extended settings panel in place of the primary one; the back button reverses
        // this.
        extSettingsButton.setOnClickListener(view -> {
            primaryLayout.setVisibility(View.INVISIBLE);
            extLayout.setVisibility(View.VISIBLE);
        });

        // Opens the name sheet prefilled with the current name; the sheet's apply button writes
        // the result back.
        nameTravelLayout.setOnClickListener(v -> {
            nameEdit.setText(travelName.getText());
            nameSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });


        modeTravelLayout.setOnClickListener(v -> {
            modeTravelDialog();
        });

        // path
        if (isEdit)
            travelPath.setText(travelManager.getTravelPath(travelParams.getId()));
        else
            travelPath.setText(getString(R.string.travel_new_path));


        // Without fine location permission, PermissionActivity starts with request code 1006, and
        // onActivityResult presses this button again once permission is granted. An edited travel
        // whose stored copy has active 1 goes through showFinishDialog first. Otherwise the travel
        // is made current, isGo is set and save is triggered from code.
        goBtn.setOnClickListener(v -> {
            if (!CustomTools.check_permission(TravelParamsActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                PermissionActivity.startForResult(TravelParamsActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1006);
            } else {

                if (isEdit && travelManager.getTravelById(travelParams.getId()).getActive() == 1) {
                    showFinishDialog();
                    return;
                }

                travelParams.setIsCurrent(TravelManager.TRIP_CURRENT);
                isGo = true;
                Intent intent = new Intent();
                intent.putExtra("mode", isEdit);
                intent.putExtra("isgo", isGo);
                intent.putExtra("updated", true);

                setResult(RESULT_OK, intent);

                saveBtn.callOnClick();
            }
        });


        // Requires a signed-in account; a negative site id shows the load_travel_sync message
        // instead of the download dialog.
        updateBtn.setOnClickListener(v -> {
            if (travelManager.isSignin()) {
                if (travelParams.getSiteId() < 0) {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.load_travel_sync));
                } else {
                    warningDialog(getString(R.string.download__edit_warning), 1);
                }
            } else {
                CustomTools.ShowToast(getApplicationContext(), getString(R.string.login_error));
            }
        });

        // The row toggles its checkbox. setChecked fires the checkbox listener, which already
        // writes the same value, so travelParams ends in one consistent state either way. The
        // join, comment, chat and view rows follow the same pattern.
        changeModeLayout.setOnClickListener(v -> {
            changeMode.setChecked(!changeMode.isChecked());

            if (travelParams != null) {
                if (changeMode.isChecked()) {
                    travelParams.setSwitchPremode(1);
                } else {
                    travelParams.setSwitchPremode(0);
                }
            }
        });

        changeMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (travelParams != null) {
                if (isChecked) {
                    travelParams.setSwitchPremode(1);
                } else {
                    travelParams.setSwitchPremode(0);
                }
            }
        });

        joinModeLayout.setOnClickListener(v -> {
            joinMode.setChecked(!joinMode.isChecked());

            if (travelParams != null) {
                if (joinMode.isChecked()) {
                    travelParams.setJoinParts(1);
                } else {
                    travelParams.setJoinParts(0);
                }
            }
        });

        joinMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (travelParams != null) {
                if (isChecked) {
                    travelParams.setJoinParts(1);
                } else {
                    travelParams.setJoinParts(0);
                }
            }
        });

        // Set before this checkbox's listener is attached, so the call does not write back into
        // travelParams; the chat and view checkboxes below are set the same way.
        if (travelParams.getSendComment() == 1) {
            sendComment.setChecked(true);
        } else {
            sendComment.setChecked(false);
        }

        sendCommentLayout.setOnClickListener(v -> {
            sendComment.setChecked(!sendComment.isChecked());
            if (travelParams != null) {
                if (sendComment.isChecked()) {
                    travelParams.setSendComment(1);
                } else {
                    travelParams.setSendComment(0);
                }
            }
        });

        sendComment.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (travelParams != null) {
                if (isChecked) {
                    travelParams.setSendComment(1);
                } else {
                    travelParams.setSendComment(0);
                }
            }
        });

        if (travelParams.getChatCode() == 1) {
            chatMode.setChecked(true);
        } else {
            chatMode.setChecked(false);
        }

        chatModeLayout.setOnClickListener(v -> {
            chatMode.setChecked(!chatMode.isChecked());
            if (travelParams != null) {
                if (chatMode.isChecked()) {
                    travelParams.setChatCode(1);
                } else {
                    travelParams.setChatCode(0);
                }
            }
        });

        chatMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (travelParams != null) {
                if (isChecked) {
                    travelParams.setChatCode(1);
                } else {
                    travelParams.setChatCode(0);
                }
            }
        });

        if (travelParams.getViewMode() == 1) {
            viewMode.setChecked(true);
        } else {
            viewMode.setChecked(false);
        }

        viewModeLayout.setOnClickListener(v -> {
            viewMode.setChecked(!viewMode.isChecked());
            if (travelParams != null) {
                if (viewMode.isChecked()) {
                    travelParams.setViewMode(1);
                } else {
                    travelParams.setViewMode(0);
                }
            }
        });

        viewMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (travelParams != null) {
                if (isChecked) {
                    travelParams.setViewMode(1);
                } else {
                    travelParams.setViewMode(0);
                }
            }
        });

        // Each row opens a single-choice list dialog that stores the picked position as an index
        // in travelParams.
        sendTravelLayout.setOnClickListener(v -> sendTypeDialog());
        intervalTravelLayout.setOnClickListener(v -> intervalDialog());
        accessTravelLayout.setOnClickListener(v -> accessDialog());
        commentModeLayout.setOnClickListener(v -> commentDialog());

        // Save path: an empty name, or a name already used by another travel, stops with a toast.
        // Otherwise travelParams is stored as the "travel_params" template for future new travels,
        // then handed on to the server save or finished directly when nothing changed.
        saveBtn.setOnClickListener(v -> {
            if (travelName.getText().toString().equals("")) {
                CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_name_empty));
            } else {
                if (travelManager.isTravelNameExist(travelParams)) {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_name_exist));
                    return;
                }

                preferences.edit().putString("travel_params", new Gson().toJson(travelParams)).commit();

                boolean extMode = preferences.getBoolean("pref_extended_mode", false);

                // With extended mode off, the template is reloaded and its premode and switch are
                // set back to oldMode and oldSwitch, undoing the forced defaults applied near the
                // end of onCreate.
                if (!extMode) {
                    Travel oldTravel = new Gson().fromJson(preferences.getString("travel_params", ""), token);

                    if (oldTravel != null) {
                        oldTravel.setPreMode(oldMode);
                        oldTravel.setSwitchPremode(oldSwitch);
                        preferences.edit().putString("travel_params", new Gson().toJson(oldTravel)).commit();
                    }
                }

                travelParams.setTravelName(travelName.getText().toString());

                // When another travel is already current, the isCurrent value chosen on this
                // screen is kept.
                if (travelManager.getCurrentTravel() == null) {
                    travelParams.setIsCurrent(TravelManager.TRIP_CURRENT);
                }

                if (!isEdit) {
                    // A new travel takes its site id from travelManager.getLastSiteId; an edited
                    // one keeps its own.
                    travelParams.setSiteId(travelManager.getLastSiteId());
                }

                // An edited travel equal to its stored copy finishes at once with "updated" false,
                // skipping the server round trip. Every other case goes to viewModel.addTravel and
                // ends in the result observer.
                if (isEdit && travelParams.equals(travelManager.getTravelById(travelParams.getId()))) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", isEdit);
                    intent.putExtra("isgo", isGo);
                    intent.putExtra("updated", false);

                    setResult(RESULT_OK, intent);

                    if (isGo) {
                        new Handler().postDelayed(() -> sendBroadcast(new Intent("starttracker")), 1500);
                    }

                    finish();
                    return;
                }

                viewModel.addTravel(travelManager, travelParams, isGo, isEdit);


            }
        });
        // Reports a cancel. When a save returned result 7, the original travel from the intent
        // extra is restored first, and a toast confirms it once the manager reports back.
        cancelBtn.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("mode", isEdit);

            setResult(Activity.RESULT_CANCELED, intent);

            if (isNeedRestore) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    String data = extras.getString("travel");

                    Gson gson = new Gson();
                    final Type token1 = new TypeToken<Travel>() {
                    }.getType();

                    travelParams = gson.fromJson(data, token1);

                    if (travelParams != null) {
                        travelManager.addOnAddTravelListener((ResultCode, newValues) -> CustomTools.ShowToast(getApplicationContext(), getString(R.string.restore_travel_message)));

                        travelManager.restoreTravel(travelParams);
                    }
                }
            }

            finish();
        });

        // Only the first launch of a new travel gets a timestamp name; after rotation, or when
        // editing, the stored name is shown.
        if (!isEdit) {
            if (savedInstanceState == null) {
                travelName.setText(getDate(System.currentTimeMillis()));
                travelParams.setTravelName(travelName.getText().toString());
            } else
                travelName.setText(travelParams.getTravelName());
        } else {
            travelName.setText(travelParams.getTravelName());
        }

        // Scans the premodes for the travel's premode and remembers the name of the row with _id
        // 3. If no row matched, the travel falls back to premode 3 and shows its name. For
        // example, premode 9 against rows 1 to 5 shows row 3's name and stores 3. An empty table
        // leaves both unchanged.
        boolean premode = false;

        String defaultPremode = "";

        if (cursor.moveToFirst()) {
            do {
                if (cursor.getInt(cursor.getColumnIndex("_id")) == travelParams.getPreMode()) {
                    travelMode.setText(cursor.getString(cursor.getColumnIndex("premode_name")));
                    premode = true;
                }

                // _id 3 is the same premode that non-extended mode forces on new travels below.
                if (cursor.getInt(cursor.getColumnIndex("_id")) == 3) {
                    defaultPremode = cursor.getString(cursor.getColumnIndex("premode_name"));
                }

            } while (cursor.moveToNext());

            if (!premode) {
                travelParams.setPreMode(3);
                travelMode.setText(defaultPremode);
            }
        }

        // The switch and join listeners are already attached, so these calls also write the same
        // values back. The current checkbox gets its listener only further down, so setting it
        // here opens no confirmation dialog.
        changeMode.setChecked(travelParams.getSwitchPremode() == 1);

        currentMode.setChecked(travelParams.getIsCurrent() == TravelManager.TRIP_CURRENT);

        joinMode.setChecked(travelParams.getJoinParts() == 1);

        if (currentMode.isChecked())
            curText.setText(getString(R.string.travel_current_mode));
        else
            curText.setText(getString(R.string.travel_notcurrent_mode));

        initType(travelParams.getSendType());
        initAccess(travelParams.getAccessMode());
        initComment(travelParams.getCommentMode());


        // A travel that is already the manager's current one cannot be unset here. setChecked runs
        // the checkbox listener first, including the day-limit check and the confirmation dialog,
        // and only then does this code write isCurrent. If the limit check unchecks the box,
        // isChecked is false here and the travel stays non-current.
        currentModeLayout.setOnClickListener(v -> {

            if (travelManager.getCurrentTravel() != null && (travelParams.getId() == travelManager.getCurrentTravel().getId())) {
                CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_current_warning));
                return;
            }

            currentMode.setChecked(!currentMode.isChecked());

            if (travelParams != null) {
                if (currentMode.isChecked()) {
                    travelParams.setIsCurrent(TravelManager.TRIP_CURRENT);
                    curText.setText(getString(R.string.travel_current_mode));
                } else {
                    travelParams.setIsCurrent(0);
                    curText.setText(getString(R.string.travel_notcurrent_mode));
                }
            }
        });

        // Checking asks for confirmation. Yes makes the travel current and stops a running GPS
        // service. No unchecks the box, which re-enters this listener with false and writes 0.
        currentMode.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (travelParams != null) {
                if (travelManager.getCurrentTravel() != null && (travelParams.getId() == travelManager.getCurrentTravel().getId())) {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_current_warning));
                    currentMode.setChecked(true);
                    return;
                }

                if (isChecked) {

                    // Only edited travels are checked against DAY_LIMIT; a new travel goes
                    // straight to the confirmation dialog.
                    if (isEdit && travelManager.getTodayById(travelParams.getId()) > TravelManager.DAY_LIMIT) {
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.day_limit_error));

                        currentMode.setChecked(false);
                        return;
                    }

                    AlertDialog.Builder ad = new AlertDialog.Builder(TravelParamsActivity.this).setCancelable(false);
                    ad.setTitle(getText(R.string.external_gps_alert_title));
                    ad.setMessage(getString(R.string.current_trave_message));
                    ad.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            travelParams.setIsCurrent(TravelManager.TRIP_CURRENT);
                            curText.setText(getString(R.string.travel_current_mode));

                            if (ServiceManagerImpl.isServiceRunning(getApplicationContext(), "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService")) {
                                sendBroadcast(new Intent("restart_service_stop"));
                                Commons.stop_tracker(getApplicationContext(), "Stop GPSService");
                            }
                        }
                    });
                    ad.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            travelParams.setIsCurrent(0);
                            currentMode.setChecked(false);
                            curText.setText(getString(R.string.travel_notcurrent_mode));
                        }
                    });
                    ad.show();
                } else {
                    travelParams.setIsCurrent(0);
                    curText.setText(getString(R.string.travel_notcurrent_mode));
                }
            }
        });

        // Tracking cannot be started from this screen while the GPS service is running.
        if (ServiceManagerImpl.isServiceRunning(getApplicationContext(), "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService")) {
            goBtn.setEnabled(false);
        }

        // Outside extended mode the premode rows are hidden, and new travels get switch 1 and
        // premode 3 whatever the template held; the save handler later restores the template's own
        // values.
        if (!preferences.getBoolean("pref_extended_mode", false)) {
            changeModeLayout.setVisibility(View.GONE);
            modeTravelLayout.setVisibility(View.GONE);

            if (!isEdit) {
                changeMode.setChecked(true);
                travelParams.setSwitchPremode(1);
                travelParams.setPreMode(3);
            }
        }


        // Only existing travels fetch send info; new travels keep the update button disabled.
        if (isEdit) {

            travelManager.getSendInfo(travelParams.getId(), new TravelManager.OnSendInfoListener() {
                @Override
                public void onComlete(TravelManager.SendInfo info) {
                    TravelParamsActivity.this.sendInfo = info;
                }
            });

        } else {
            updateBtn.setEnabled(false);
        }

        // Default result, replaced by later setResult calls when a save or go happens.
        Intent intent = new Intent();
        intent.putExtra("mode", isEdit);

        setResult(Activity.RESULT_CANCELED, intent);

    }


    /**
     * Static so it can run without this screen. It reads the "not_sync_travels" id set and cancels
     * work tagged "syncTravels". When ids remain, it cancels all pending WorkManager work of the
     * app and enqueues one SyncTravelsWorker under the unique name "syncTravels", limited to a
     * connected network, with the KEEP policy.
     */
    public static void initSyncWorker(final Context context, SharedPreferences preferences) {

        final HashSet<Integer> travelIds = new HashSet<>();

        String travelJson = preferences.getString("not_sync_travels", "");

        // An empty preference means no ids are waiting, so no worker is scheduled.
        if (travelJson.length() != 0) {
            Gson gson = new Gson();

            Type itemsList = new TypeToken<HashSet<Integer>>() {
            }.getType();

            travelIds.addAll(gson.fromJson(travelJson, itemsList));
        }

        Logger.v(Tag, "Init sync travel worker. Queue has uncompleted tasks: " + travelIds.size(), true);

        WorkManager.getInstance(context).cancelAllWorkByTag("syncTravels");

        if (travelIds.size() != 0) {

            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            OneTimeWorkRequest travelListener = new OneTimeWorkRequest
                    .Builder(SyncTravelsWorker.class)
                    .setConstraints(constraints)
                    .build();

            WorkManager.getInstance(context).cancelAllWork();
            WorkManager.getInstance(context).enqueueUniqueWork("syncTravels", ExistingWorkPolicy.KEEP, travelListener);
        }


    }


    /**
     * Adds this travel's id to the persisted set, so ids from several failed saves build up and a
     * repeated id is stored once. For example, stored ids 4 and 7 plus id 9 give a set of 4, 7 and
     * 9. Scheduling works as in initSyncWorker, except that a worker is always enqueued.
     */
    private void setSyncWorker() {
        HashSet<Integer> travelIds = new HashSet<>();

        String travelJson = preferences.getString("not_sync_travels", "");

        if (travelJson.length() != 0) {
            Gson gson = new Gson();

            Type itemsList = new TypeToken<HashSet<Integer>>() {
            }.getType();

            travelIds.addAll(gson.fromJson(travelJson, itemsList));
        }

        travelIds.add(travelParams.getId());

        // commit writes the updated set synchronously before the worker is scheduled.
        preferences.edit().putString("not_sync_travels", new Gson().toJson(travelIds)).commit();
        WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag("syncTravels");


        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest travelListener = new OneTimeWorkRequest
                .Builder(SyncTravelsWorker.class)
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance(getApplicationContext()).cancelAllWork();
        WorkManager.getInstance(getApplicationContext()).enqueueUniqueWork("syncTravels", ExistingWorkPolicy.KEEP, travelListener);

    }

    /**
     * Back closes layers in order: first the name sheet, then the extended panel, and only then
     * leaves the screen, restoring the original travel first when a save returned result 7. super
     * then finishes with whatever result was last set.
     */
    @Override
    public void onBackPressed() {
        if (nameSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            nameSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            return;
        }

        if (extLayout.getVisibility() == View.VISIBLE) {
            primaryLayout.setVisibility(View.VISIBLE);
            extLayout.setVisibility(View.INVISIBLE);
            return;
        }

        if (isNeedRestore) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String data = extras.getString("travel");

                Gson gson = new Gson();
                final Type token = new TypeToken<Travel>() {
                }.getType();

                travelParams = gson.fromJson(data, token);

                if (travelParams != null) {
                    travelManager.addOnAddTravelListener(new TravelManager.OnAddTravelListener() {
                        @Override
                        public void OnAddItem(int ResultCode, HashMap<String, String> newValues) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.restore_travel_message));
                        }
                    });

                    travelManager.restoreTravel(travelParams);
                }
            }
        }


        super.onBackPressed();
    }

    /**
     * Asks what to download from the server for this travel: the travel settings, checked by
     * default, and/or its track. type 1 is the only action handled; any other value just closes
     * the dialog on apply.
     */
    private void warningDialog(String s, final int type) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View vv = inflater.inflate(R.layout.dlg_travel_update, null, false);

        final Dialog dlg = new Dialog(TravelParamsActivity.this, android.R.style.Theme_Panel);
        Rect displayRectangle = new Rect();
        dlg.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(displayRectangle);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dlg.setContentView(vv);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        // Landscape uses 70% of the visible width and a height of 50% of that width. Portrait uses
        // 90% of the width for both sides, so a width of 1080 gives 972 by 972. Any other
        // orientation keeps the default size. The other dialogs below size themselves the same
        // way.
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.7f), (int) (displayRectangle.width() * 0.5f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.width() * 0.9f));
        }

        Button cancelDlgButton = (Button) dlg.findViewById(R.id.cancel_btn_dlg);
        cancelDlgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        final CheckBox travelCheck = dlg.findViewById(R.id.travel_check);
        final CheckBox trackCheck = dlg.findViewById(R.id.track_check);

        // With the travel box checked from the start, the apply button begins enabled.
        travelCheck.setChecked(true);


        final Button apply = (Button) dlg.findViewById(R.id.apply_btn_dlg);


        travelCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked && !trackCheck.isChecked()) {
                    apply.setEnabled(false);
                    apply.setTextColor(Color.GRAY);
                } else {
                    apply.setEnabled(true);
                    apply.setTextColor(Color.WHITE);
                }
            }
        });

        final TextView errorText = dlg.findViewById(R.id.warning_text);

        trackCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                boolean enabled = false;

                if (isChecked || travelCheck.isChecked()) {
                    enabled = true;
                }


                // Loading the track of the current travel while the GPS service runs is refused by
                // unchecking the box, which re-enters this listener with false and updates the
                // apply button.
                if (isChecked && ((travelParams.getIsCurrent() == TravelManager.TRIP_CURRENT) && ServiceManagerImpl.isServiceRunning(getApplicationContext(), "com.app.LiveGPSTracker", "com.app.LiveGPSTracker.app.GPSService"))) {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.check_track_update_warning));
                    trackCheck.setChecked(false);
                } else {


                    // The warning text appears only when the track is chosen and the last send
                    // info counts unsent points; no send info yet means no warning.
                    boolean notSent = false;
                    if (sendInfo != null) {
                        if (sendInfo.getNoSendPoint() > 0) {
                            notSent = true;
                        }
                    }


                    errorText.setVisibility(View.GONE);
                    if (isChecked && notSent) {
                        errorText.setVisibility(View.VISIBLE);
                    }

                    if (!enabled) {
                        apply.setEnabled(false);
                        apply.setTextColor(Color.GRAY);
                    } else {
                        apply.setEnabled(true);
                        apply.setTextColor(Color.WHITE);
                    }
                }
            }
        });

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The track choice is stored first so the travel-load observer can chain a track
                // load after the travel load.
                viewModel.setLoadTrack(trackCheck.isChecked());

                if (type == 1) {
                    if (!CustomTools.haveNetworkConnection(
                            getApplicationContext(), "TravelList")) {
                        CustomTools.ShowToast(
                                getApplicationContext(),
                                getString(R.string.tracker_fixpointvariants_error_notinternet));
                        //internet not connected - keep the dialog open
                        return;
                    } else {

                        // A travel with a negative site id gets the sync dialog instead of a
                        // download.
                        if (travelParams.getSiteId() < 0) {
                            warningDialog();
                        } else {


                            // When both boxes are checked, only the travel load starts here; the
                            // track load follows from the observer through isLoadTrack.
                            if (travelCheck.isChecked()) {// load travel and track
                                viewModel.loadTavelData(travelParams, travelManager);
                            } else if (trackCheck.isChecked()) {// load only track
                                ArrayList<Travel> updateTravels = new ArrayList<>();
                                updateTravels.add(travelParams);
                                viewModel.loadTrack(updateTravels, travelManager);
                            }
                        }
                    }
                }

                dlg.dismiss();
            }
        });


        TextView caption = dlg.findViewById(R.id.caption_text);
        caption.setText(s);

        dlg.show();
    }

    /**
     * One-button message dialog: the cancel button is hidden, the apply button becomes Close, and
     * closing also ends the progress indicator through the viewModel.
     */
    private void errorDialog(String s) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View vv = inflater.inflate(R.layout.dlg_two_buttons, null, false);

        final Dialog dlg = new Dialog(TravelParamsActivity.this, android.R.style.Theme_Panel);
        Rect displayRectangle = new Rect();
        dlg.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(displayRectangle);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dlg.setContentView(vv);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.7f), (int) (displayRectangle.width() * 0.5f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.width() * 0.9f));
        }

        Button cancelDlgButton = dlg.findViewById(R.id.cancel_btn_dlg);
        cancelDlgButton.setVisibility(View.GONE);
        cancelDlgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        Button applyDlgButton = dlg.findViewById(R.id.apply_btn_dlg);
        applyDlgButton.setText(getString(R.string.close));
        applyDlgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();

                if (viewModel != null)
                    viewModel.getTaskStart().setValue(false);
            }
        });


        TextView caption = dlg.findViewById(R.id.caption_text);
        caption.setText(s);

        dlg.show();
    }

    /**
     * Offered after results 5 and 6. Both buttons end the progress indicator and give the travel a
     * new site id from travelManager.getLastSiteId. Cancel saves the travel only locally through
     * updateLocalTravel and closes the screen. Apply sets the viewModel's recreate flag and
     * presses save again, so the whole save path and the result observer run once more.
     */
    private void recreateDialog(String s) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View vv = inflater.inflate(R.layout.dlg_two_buttons, null, false);

        final Dialog dlg = new Dialog(TravelParamsActivity.this, android.R.style.Theme_Panel);
        Rect displayRectangle = new Rect();
        dlg.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(displayRectangle);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dlg.setContentView(vv);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.7f), (int) (displayRectangle.width() * 0.5f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.width() * 0.9f));
        }

        Button cancelDlgButton = dlg.findViewById(R.id.cancel_btn_dlg);
        cancelDlgButton.setOnClickListener(v -> {
            if (viewModel != null)
                viewModel.getTaskStart().setValue(false);
            travelParams.setSiteId(travelManager.getLastSiteId());
            travelManager.updateLocalTravel(travelParams, true);
            dlg.dismiss();
            TravelParamsActivity.this.finish();
        });

        Button applyDlgButton = dlg.findViewById(R.id.apply_btn_dlg);
        applyDlgButton.setOnClickListener(v -> {
            dlg.dismiss();
            if (viewModel != null)
                viewModel.getTaskStart().setValue(false);
            travelParams.setSiteId(travelManager.getLastSiteId());
            viewModel.setRecreateTravel(true);
            saveBtn.callOnClick();
        });


        TextView caption = dlg.findViewById(R.id.caption_text);
        caption.setText(s);

        dlg.show();
    }

    /**
     * Keys match the reads in onCreate: "visibility" is the primary panel's state and "state" the
     * sheet's, and both are reapplied there.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Gson gson = new Gson();

        outState.putString("travel", gson.toJson(travelParams));

        outState.putInt("len", tempLenInterval);
        outState.putInt("time", tempTimeInterval);
        outState.putInt("size", tempSizeInterval);
        outState.putInt("mode", oldMode);
        outState.putInt("switch", oldSwitch);

        outState.putBoolean("edit", isEdit);
        outState.putBoolean("isgo", isGo);
        outState.putInt("visibility", primaryLayout.getVisibility());
        outState.putInt("state", nameSheetBehavior.getState());
    }

    /**
     * Confirms sending a travel that has no server copy yet. The listener is registered before
     * sendTravelToServer. On code 0, a result above 100 becomes the new site id; a missing or
     * non-numeric value is caught and changes nothing. Other codes only show their message.
     */
    private void warningDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View vv = inflater.inflate(R.layout.dlg_two_buttons, null, false);

        final Dialog dlg = new Dialog(TravelParamsActivity.this, android.R.style.Theme_Panel);
        Rect displayRectangle = new Rect();
        dlg.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(displayRectangle);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dlg.setContentView(vv);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.7f), (int) (displayRectangle.width() * 0.5f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.width() * 0.9f));
        }

        Button cancelDlgButton = dlg.findViewById(R.id.cancel_btn_dlg);
        cancelDlgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        Button applyDlgButton = dlg.findViewById(R.id.apply_btn_dlg);
        applyDlgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Travel> recreateTravels = new ArrayList<>();
                recreateTravels.add(travelParams);
                travelManager.addOnAddTravelListener(new TravelManager.OnAddTravelListener() {
                    @Override
                    public void OnAddItem(int ResultCode, HashMap<String, String> newValues) {

                        if (ResultCode == 0) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_recreated));

                            if (newValues != null && newValues.size() != 0) {

                                int result = 0;
                                try {
                                    // Looked up under the current site id as text, before any new
                                    // id replaces it.
                                    String travelResult = newValues.get(String.valueOf(travelParams.getSiteId()));
                                    result = Integer.valueOf(travelResult);

                                    if (result > 100) {
                                        travelParams.setSiteId(result);
                                    }

                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (ResultCode == 1) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1));
                        }

                        if (ResultCode == 2) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_2));
                        }

                        if (ResultCode == 3) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_3));
                        }

                        if (ResultCode == 4) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_4));
                        }

                        if (ResultCode == 5) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_5));
                        }

                        if (ResultCode == 6) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_6));
                        }

                        if (ResultCode == 1001) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1001));
                        }

                        if (ResultCode == 1002) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1002));
                        }

                        if (ResultCode == 1003) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1003));
                        }

                        if (ResultCode == 1004) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1004));
                        }

                        if (ResultCode == 1005) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1005));
                        }

                    }
                });


                travelManager.sendTravelToServer(recreateTravels);
                dlg.dismiss();
            }
        });


        TextView caption = dlg.findViewById(R.id.caption_text);
        caption.setText(getString(R.string.travel_sync_warning));

        dlg.show();
    }

    /**
     * The list depends on the current send type: 0 gives time intervals, 1 length intervals and 2
     * file-size intervals; any other type gives an empty list. The picked position is stored as
     * the interval index, and its label comes from the same array.
     */
    private void intervalDialog() {

        ArrayList<String> list = new ArrayList<>();
        String[] modes = new String[0];

        if (travelParams.getSendType() == 0) {
            modes = getResources().getStringArray(R.array.timeinterval);
        }
        if (travelParams.getSendType() == 1) {
            modes = getResources().getStringArray(R.array.lengthinterval);
        }
        if (travelParams.getSendType() == 2) {
            modes = getResources().getStringArray(R.array.filesizeinterval);
        }
        for (int i = 0; i < modes.length; i++) {
            list.add(modes[i]);
        }


        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View vv = inflater.inflate(R.layout.dlg_list_with_apply, null, false);

        final Dialog dlg = new Dialog(TravelParamsActivity.this, android.R.style.Theme_Panel);
        Rect displayRectangle = new Rect();
        dlg.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(displayRectangle);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dlg.setContentView(vv);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.7f), (int) (displayRectangle.width() * 0.5f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.width() * 0.9f));
        }

        final CustomListAdapter adapter = new CustomListAdapter(TravelParamsActivity.this, R.layout.list_row, list);
        final ListView listView = dlg.findViewById(R.id.list_dlg);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        final String[] finalModes = modes;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (travelParams != null) {
                    // The stored value is the list position, so it only keeps its meaning together
                    // with the array of the current send type.
                    travelParams.setSendInterval(position);
                }
                travelInterval.setText(finalModes[position]);
                dlg.dismiss();
            }
        });

        Button cancelDlgButton = dlg.findViewById(R.id.apply_btn_dlg);
        cancelDlgButton.setText(getString(R.string.cancel));
        cancelDlgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    /**
     * type indexes arr_sendtype directly, then the interval label for that type is refreshed; a
     * type outside the array throws.
     */
    private void initType(int type) {
        String[] modes = getResources().getStringArray(R.array.arr_sendtype);
        travelSendType.setText(modes[type]);

        setInterval(type);

    }

    /**
     * Access and comment modes share the "access" array, so both store indexes into the same list.
     */
    private void initAccess(int type) {
        String[] modes = getResources().getStringArray(R.array.access);
        travelAccess.setText(modes[type]);

    }

    private void initComment(int type) {
        String[] modes = getResources().getStringArray(R.array.access);
        travelComment.setText(modes[type]);

    }

    /**
     * Switching send type saves the current interval index in the slot of the old type and loads
     * the remembered index of the new one. For example, with time type and interval 4, switching
     * to length sets tempTimeInterval to 4 and the interval to tempLenInterval, 0 by default;
     * switching back to time restores 4. Type 3 has no slot, so the interval is left unchanged and
     * its row is disabled.
     */
    private void sendTypeDialog() {

        ArrayList<String> list = new ArrayList<>();
        final String[] modes = getResources().getStringArray(R.array.arr_sendtype);
        for (int i = 0; i < modes.length; i++) {
            list.add(modes[i]);
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View vv = inflater.inflate(R.layout.dlg_list_with_apply, null, false);

        final Dialog dlg = new Dialog(TravelParamsActivity.this, android.R.style.Theme_Panel);
        Rect displayRectangle = new Rect();
        dlg.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(displayRectangle);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dlg.setContentView(vv);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.7f), (int) (displayRectangle.width() * 0.5f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.width() * 0.9f));
        }

        final CustomListAdapter adapter = new CustomListAdapter(TravelParamsActivity.this, R.layout.list_row, list);
        final ListView listView = dlg.findViewById(R.id.list_dlg);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (travelParams != null) {
                    switch (travelParams.getSendType()) {
                        case 0:
                            tempTimeInterval = travelParams.getSendInterval();
                            break;
                        case 1:
                            tempLenInterval = travelParams.getSendInterval();
                            break;
                        case 2:
                            tempSizeInterval = travelParams.getSendInterval();
                            break;

                    }
                    travelParams.setSendType(position);
                    switch (travelParams.getSendType()) {
                        case 0:
                            travelParams.setSendInterval(tempTimeInterval);
                            break;
                        case 1:
                            travelParams.setSendInterval(tempLenInterval);
                            break;
                        case 2:
                            travelParams.setSendInterval(tempSizeInterval);
                            break;
                    }
                }
                travelSendType.setText(modes[position]);
                if (position == 3) {
                    setIntervalEnabled(false);
                } else {
                    setIntervalEnabled(true);
                    setInterval(position);
                }
                dlg.dismiss();
            }

        });

        Button cancelDlgButton = dlg.findViewById(R.id.apply_btn_dlg);
        cancelDlgButton.setText(getString(R.string.cancel));
        cancelDlgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    private void accessDialog() {

        ArrayList<String> list = new ArrayList<>();
        final String[] modes = getResources().getStringArray(R.array.access);
        for (int i = 0; i < modes.length; i++) {
            list.add(modes[i]);
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View vv = inflater.inflate(R.layout.dlg_list_with_apply, null, false);

        final Dialog dlg = new Dialog(TravelParamsActivity.this, android.R.style.Theme_Panel);
        Rect displayRectangle = new Rect();
        dlg.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(displayRectangle);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dlg.setContentView(vv);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.7f), (int) (displayRectangle.width() * 0.5f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.width() * 0.9f));
        }

        final CustomListAdapter adapter = new CustomListAdapter(TravelParamsActivity.this, R.layout.list_row, list);
        final ListView listView = dlg.findViewById(R.id.list_dlg);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (travelParams != null) {
                    travelParams.setAccessMode(position);
                }
                travelAccess.setText(modes[position]);
                dlg.dismiss();
            }

        });

        Button cancelDlgButton = dlg.findViewById(R.id.apply_btn_dlg);
        cancelDlgButton.setText(getString(R.string.cancel));
        cancelDlgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    private void commentDialog() {

        ArrayList<String> list = new ArrayList<>();
        final String[] modes = getResources().getStringArray(R.array.access);
        for (int i = 0; i < modes.length; i++) {
            list.add(modes[i]);
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View vv = inflater.inflate(R.layout.dlg_list_with_apply, null, false);

        final Dialog dlg = new Dialog(TravelParamsActivity.this, android.R.style.Theme_Panel);
        Rect displayRectangle = new Rect();
        dlg.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(displayRectangle);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dlg.setContentView(vv);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.7f), (int) (displayRectangle.width() * 0.5f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.width() * 0.9f));
        }

        final CustomListAdapter adapter = new CustomListAdapter(TravelParamsActivity.this, R.layout.list_row, list);
        final ListView listView = dlg.findViewById(R.id.list_dlg);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (travelParams != null) {
                    travelParams.setCommentMode(position);
                }
                travelComment.setText(modes[position]);
                dlg.dismiss();
            }

        });

        Button cancelDlgButton = dlg.findViewById(R.id.apply_btn_dlg);
        cancelDlgButton.setText(getString(R.string.cancel));
        cancelDlgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    /**
     * For types 0 to 2, shows the interval name at the stored index and enables the row; type 3
     * disables it. An interval index past the end of the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private void setInterval(int type) {
        if (type == 0) {
            String[] modes = getResources().getStringArray(R.array.timeinterval);
            travelInterval.setText(modes[travelParams.getSendInterval()]);
            setIntervalEnabled(true);
        }
        if (type == 1) {
            String[] modes = getResources().getStringArray(R.array.lengthinterval);
            travelInterval.setText(modes[travelParams.getSendInterval()]);
            setIntervalEnabled(true);

        }
        if (type == 2) {
            String[] modes = getResources().getStringArray(R.array.filesizeinterval);
            travelInterval.setText(modes[travelParams.getSendInterval()]);
            setIntervalEnabled(true);
        }
        if (type == 3) {
            setIntervalEnabled(false);
        }
    }

    /**
     * Greys out the title, value and row together; a disabled row also no longer reacts to taps,
     * so intervalDialog cannot open.
     */
    private void setIntervalEnabled(boolean value) {
        TextView interval_title = findViewById(R.id.interval_title);
        interval_title.setEnabled(value);
        travelInterval.setEnabled(value);
        intervalTravelLayout.setEnabled(value);
    }

    /**
     * Rows are listed in cursor order, so a clicked position maps back to its row through
     * moveToPosition, and the stored premode is that row's _id, not the position.
     */
    private void modeTravelDialog() {
        ArrayList<String> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(cursor.getColumnIndex("premode_name")));

            } while (cursor.moveToNext());
        }


        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View vv = inflater.inflate(R.layout.dlg_list_with_apply, null, false);

        final Dialog dlg = new Dialog(TravelParamsActivity.this, android.R.style.Theme_Panel);
        Rect displayRectangle = new Rect();
        dlg.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(displayRectangle);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dlg.setContentView(vv);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.7f), (int) (displayRectangle.width() * 0.5f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.width() * 0.9f));
        }

        final CustomListAdapter adapter = new CustomListAdapter(TravelParamsActivity.this, R.layout.list_row, list);
        final ListView listView = dlg.findViewById(R.id.list_dlg);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cursor.moveToPosition(position);
                travelMode.setText(cursor.getString(cursor.getColumnIndex("premode_name")));

                if (travelParams != null) {
                    travelParams.setPreMode(cursor.getInt(cursor.getColumnIndex("_id")));
                }
                dlg.dismiss();

            }

        });

        Button cancelDlgButton = dlg.findViewById(R.id.apply_btn_dlg);
        cancelDlgButton.setText(getString(R.string.cancel));
        cancelDlgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }


    @Override
    protected void onPause() {
        super.onPause();
        setTitle("");
    }


    /**
     * Releases the premode cursor, then the database handle taken in onCreate. SQLite errors and a
     * null cursor are logged rather than thrown, so destruction completes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            cursor.close();
        } catch (SQLiteException e) {
            Logger.e(Tag, "", e, false);
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }

        try {
            SQL_DataBaseManager.getInstance().closeDatabase();
        } catch (SQLiteException e) {
            Logger.e(Tag, "", e, false);
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }
    }


    /**
     * List adapter for the single-choice dialogs, whose rows stretch to fill the dialog list when
     * there is room.
     */
    private class CustomListAdapter extends ArrayAdapter<String> {
        private ArrayList<String> items;
        private int selectedIndex = -1;

        public CustomListAdapter(Context context, int textViewResourceId,
                                 ArrayList<String> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_row, parent, false);

            }

            ViewGroup.LayoutParams params = v.getLayoutParams();
            // Each row gets the list height divided by the item count when that exceeds 60 pixels;
            // otherwise the inflated height stays. For example, a list 900 high with 5 items gives
            // 180 per row, while 20 items give 45, so the default is kept. A list not yet laid out
            // reports height 0 and also keeps the default, and an empty list never calls getView,
            // so the count is never zero here.
            int height = parent.getHeight() / items.size();
            if (60 < height) {
                params.height = height;
            }
            v.setLayoutParams(params);

            TextView tt = v.findViewById(R.id.textview_caption);
            tt.setText(items.get(position));

            return v;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

    }

    /**
     * Formats in the device's default time zone and locale as "yyyy-MM-dd, HH:mm:ss"; used for
     * default travel names.
     */
    public static String getDate(long milliSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd, " + "HH:mm:ss");
        Date resultdate = new Date(milliSeconds);
        return formatter.format(resultdate);
    }

    /**
     * Name dialog with clear, auto-name, set and cancel buttons. Set applies the same CRLF and
     * quote stripping as the sheet, but an empty field is ignored without any message and the
     * dialog stays open.
     */
    public void NewGroupNameDlg() {
        final Dialog dialog = new Dialog(TravelParamsActivity.this);
        dialog.setContentView(R.layout.groupnamedlg);
        dialog.setTitle(getString(R.string.tracker_newgrname_dlg));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        EditText edit = dialog.findViewById(R.id.group_edit_name);
        edit.setText(travelName.getText());
        edit.setSingleLine(true);

        Button name_clear_button = dialog
                .findViewById(R.id.name_clear_button);
        name_clear_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText edit = dialog
                        .findViewById(R.id.group_edit_name);
                edit.setText("");
            }
        });

        Button name_autoname_button = dialog
                .findViewById(R.id.name_autoname_button);
        name_autoname_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText edit = dialog
                        .findViewById(R.id.group_edit_name);
                edit.setText(getDate(System.currentTimeMillis()));
            }
        });

        Button name_sett_button = dialog
                .findViewById(R.id.name_sett_button);
        name_sett_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText edit = dialog
                        .findViewById(R.id.group_edit_name);
                String d = edit.getText().toString();
                if (!d.equals("")) {
                    d = d.replaceAll("\r\n", "");
                    d = d.replaceAll("\"", "");
                    d = d.replaceAll("'", "");
                    travelName.setText(d);
                    if (travelParams != null) {
                        travelParams.setTravelName(d);
                    }
                    dialog.dismiss();
                }
            }
        });

        Button Button04 = dialog
                .findViewById(R.id.name_cancel_button);
        Button04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }

    /**
     * Shown when the go button meets an edited travel whose stored copy has active 1. Continue
     * marks both the stored copy and travelParams with active 2, registers a result listener and
     * calls finishTravel. Cancel only closes, and the create button is hidden.
     */
    private void showFinishDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View vv = inflater.inflate(R.layout.dialog_three_buttons, null, false);

        final Dialog dlg = new Dialog(TravelParamsActivity.this, android.R.style.Theme_Panel);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(
                        TravelParamsActivity.this,
                        android.R.style.Theme_Panel));


        Rect displayRectangle = new Rect();
        dlg.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(displayRectangle);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dlg.setContentView(vv);
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);

        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.7f), (int) (displayRectangle.width() * 0.5f));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dlg.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.width() * 0.9f));
        }

        Button cancelDlgButton = dlg
                .findViewById(R.id.cancel_btn_dlg);
        cancelDlgButton.setText(getString(R.string.cancel));

        Button createDlgButton = dlg
                .findViewById(R.id.create_btn_dlg);
        createDlgButton.setText(getString(R.string.create_button));


        Button applyDlgButton = dlg
                .findViewById(R.id.apply_btn_dlg);
        applyDlgButton.setText(getString(R.string.continue_button));
        applyDlgButton.setOnClickListener(v -> {

            // The dialog closes before the progress dialog appears, so only the progress dialog
            // remains until the listener replies.
            dlg.dismiss();

            final ProgressDialog progressDialog = new ProgressDialog(TravelParamsActivity.this);
            progressDialog.setMessage(getString(R.string.load_message));
            progressDialog.show();

            Travel currentTravel = travelManager.getTravelById(travelParams.getId());
            currentTravel.setActive(2);
            travelParams.setActive(2);


            travelManager.addOnAddTravelListener(new TravelManager.OnAddTravelListener() {
                @Override
                public void OnAddItem(int ResultCode, HashMap<String, String> newValues) {
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    // On code 0 the per-travel result is read under the site id; a missing or
                    // non-numeric value is caught and leaves result2 at 0. Results 0, 1 and -1
                    // press the go button again, which repeats the permission and active checks.
                    // The other results only show a message.
                    if (ResultCode == 0) {

                        int result2 = 0;

                        if (newValues != null) {


                            try {
                                result2 = Integer.parseInt(newValues.get(String.valueOf(currentTravel.getSiteId())));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }


                            if (result2 == 0 || result2 == 1 || result2 == -1) {

                                // task success
                                goBtn.callOnClick();


                            }

                            if (result2 == 2) {
                                CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_recreated) + " " + getString(R.string.travel_error_2));
                            }

                            if (result2 == 3) {
                                CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_recreated) + " " + getString(R.string.travel_error_3));
                            }

                            if (result2 == 4) {
                                CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_4));
                            }

                            if (result2 == 5) {
                                CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_5) + "\n" + getString(R.string.travel_error_5_dlg));
                            }

                            if (result2 == 6) {
                                CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_6) + "\n" + getString(R.string.travel_error_5_dlg));
                            }

                            if (result2 == 7) {
                                CustomTools.ShowToast(getApplicationContext(), getString(R.string.pass_no_access));
                            }
                        }
                    }

                        // Transport code 3 stores the finished travel in the "finish_travels"
                        // list, replacing an entry with the same id or appending it. It then
                        // cancels all pending WorkManager work and enqueues FinishTravelService,
                        // limited to a connected network.
                        if (ResultCode == 3) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_recreated) + " " + getString(R.string.travel_error_3));

                            String finishJson = preferences.getString("finish_travels", "");
                            ArrayList<Travel> finishTravels = new ArrayList<>();

                            if (finishJson.length() != 0) {
                                Gson gson = new Gson();

                                Type itemsList = new TypeToken<ArrayList<Travel>>() {
                                }.getType();

                                finishTravels = gson.fromJson(finishJson, itemsList);

                            }


                            if (finishTravels != null) {

                                int index = 0;
                                boolean found = false;

                                // Index tracks the loop position so the matching entry can be
                                // replaced in place; only the first match is replaced.
                                for (Travel travel : finishTravels) {
                                    if (currentTravel.getId() == travel.getId()) {
                                        finishTravels.set(index, currentTravel);
                                        found = true;
                                        break;
                                    }
                                    index++;
                                }


                                if (!found) {
                                    finishTravels.add(currentTravel);
                                }

                                preferences.edit().putString("finish_travels", new Gson().toJson(finishTravels)).commit();

                                Constraints constraints = new Constraints.Builder()
                                        .setRequiredNetworkType(NetworkType.CONNECTED)
                                        .build();

                                OneTimeWorkRequest finishListener = new OneTimeWorkRequest
                                        .Builder(FinishTravelService.class)
                                        .setConstraints(constraints)
                                        .build();


                                WorkManager.getInstance().cancelAllWork();
                                WorkManager.getInstance().enqueue(finishListener);
                            }
                        }

                        if (ResultCode == 1001) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_recreated) + " " + getString(R.string.travel_error_1001));
                        }

                        if (ResultCode == 1002) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_recreated) + " " + getString(R.string.travel_error_1002));
                        }

                        if (ResultCode == 1003) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_recreated) + " " + getString(R.string.travel_error_1003));
                        }

                        if (ResultCode == 1004) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1004));
                        }

                        if (ResultCode == 1005) {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_error_1005));
                        }
                }
            });

            travelManager.finishTravel(currentTravel);
        });

        cancelDlgButton.setOnClickListener(v -> {
            dlg.dismiss();
        });

        createDlgButton.setVisibility(View.GONE);

        dlg.setTitle(getString(R.string.external_gps_alert_title));

        TextView myMsg = dlg.findViewById(R.id.caption_text);
        myMsg.setText(getString(R.string.travel_finished_dialog_message, travelName.getText().toString()));
        myMsg.setTextSize(16);

        dlg.show();
    }

    /**
     * Request code 1006 comes from the go button. Once permission is granted, go is retried; a
     * refusal leaves the screen as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1006) {
            if (CustomTools.check_permission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                goBtn.callOnClick();
            }
        }
    }
}
