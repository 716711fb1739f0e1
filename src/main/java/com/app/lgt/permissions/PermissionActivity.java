/*
 * Walks the user through one pager page per runtime permission that is still missing, and moves
 * between pages only through the next button. The static start helpers reduce the requested list
 * to ungranted permissions and launch the activity only when something remains, returning whether
 * they launched it. Each next click checks the current permission, asks for it through the system
 * dialog, or, when the system will no longer prompt, offers the app details settings screen. Every
 * result path ends in setNextPage or nextPage, which move to the following page or finish after
 * the last one. Location may add a background-location step and a FirstRunActivity screen, and a
 * storage grant creates the app folders.
 */
package com.app.lgt.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.Commons;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class PermissionActivity extends AppCompatActivity {
    private final String Tag = "PermissionActivity";
    /**
     * Request code that start(Activity, String[]) uses to launch this activity; the caller matches
     * it in its own result handler.
     */
    public static final int REQUEST_PERMISSION_ACTIVITY = 9001 ;
    /**
     * Request code for the app details settings screen opened from showNoAskDialog; when that
     * screen returns, setNextPage runs again.
     */
    private static final int DIALOG_PERMISSION_REQUEST = 5000 ;
    /**
     * Request code for every permission request that includes background location;
     * onRequestPermissionsResult handles it separately from code 1001.
     */
    private static final int BACKGROUND_REQUEST = 5001 ;
    private static final int SETTINGS_REQUEST = 0 ;
    private static final int REQUEST_FIRST_RUN = 10000;
    /**
     * Set when setNextPage launches the separate background-location request, and cleared by
     * onRequestPermissionsResult or onResume, whichever handles the return first. It is saved in
     * onSaveInstanceState, so a recreated activity still knows a request was pending.
     */
    private boolean isPermissionSystemOpened = false;

    private Button nextButton;

    /**
     * Permissions still missing, in page order; the pager position indexes straight into this
     * array and into the adapter's copy.
     */
    private String[] permissions;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ScreenPagerAdapter adapter;

    private SharedPreferences preferences;

    @Override
    protected void attachBaseContext(Context newBase) {
        Logger.v("PermissionActivity","OnAttach",false);
        // The locale-wrapped context must be attached before super, and
        // SplitCompat.installActivity then makes resources from on-demand installed splits
        // available to this activity.
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        setContentView(R.layout.permission_activity_layout);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        viewPager = (ViewPager) findViewById(R.id. view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        nextButton= (Button) findViewById(com.lorvito.updater.R.id.next_button);
        // The static helpers fill this extra with ungranted permissions only, so each page stands
        // for a permission that was missing at launch.
        if (getIntent()!=null && getIntent().getExtras()!=null)
            permissions = getIntent().getExtras().getStringArray("permissions");

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches the
        // resumed state.
        adapter = new ScreenPagerAdapter(getSupportFragmentManager(),FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, permissions);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // A single page needs no progress indicator, so the tab strip is hidden.
        if(permissions.length <= 1){
            tabLayout.setVisibility(View.GONE);
        }

        // Disabling every tab view keeps the tabs as a progress indicator only, so a tap cannot
        // jump past an unanswered permission.
        for(View view : tabLayout.getTouchables()){
            view.setEnabled(false);
        }

        // Pages may only be changed with the next button, not by swiping
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes each touch before ViewPager handles it, so it never sees
                // a swipe.
                return true;
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ternary's condition is the whole && expression. From Android 10, the storage
                // page counts as granted only if both WRITE_EXTERNAL_STORAGE and
                // ACCESS_MEDIA_LOCATION are held, the same rule the start helpers use to filter.
                // Every other page checks its single permission.
                boolean isGranted = permissions[viewPager.getCurrentItem()].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)&&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                        CustomTools.check_permission(PermissionActivity.this, Manifest.permission.ACCESS_MEDIA_LOCATION)&&
                                CustomTools.check_permission(PermissionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                :
                        CustomTools.check_permission(PermissionActivity.this, permissions[viewPager.getCurrentItem()]);

                if (isGranted)
                    setNextPage();
                else {
                    // The rationale check is false both before the first request and after "don't
                    // ask again", so the stored "first_" flag tells these cases apart. On the
                    // first click the rationale is false and the flag true, so the request is
                    // made. After a plain denial the rationale is true, so it is asked again. Once
                    // the rationale is false and the flag is false, showNoAskDialog runs instead.
                    boolean callbackPassed = shouldShowRequestPermissionRationale(permissions[viewPager.getCurrentItem()]);
                    boolean isfirsttime = preferences.getBoolean("first_"+permissions[viewPager.getCurrentItem()],true);
                    if (callbackPassed || isfirsttime) {
                        // commit writes synchronously, so the first-time flag is stored before the
                        // system dialog takes focus.
                        preferences.edit().putBoolean("first_"+permissions[viewPager.getCurrentItem()],false).commit();
                        // On Android 10 exactly, fine and background location go in one dialog
                        // under BACKGROUND_REQUEST. From Android 10 up, storage also asks for
                        // ACCESS_MEDIA_LOCATION. Code 1001 reaches the else branch of
                        // onRequestPermissionsResult, which calls setNextPage whatever the user
                        // chose.
                        if (permissions[viewPager.getCurrentItem()].equals(Manifest.permission.ACCESS_FINE_LOCATION) &&
                                Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
                            ActivityCompat.requestPermissions(PermissionActivity.this,
                                    new String[]{permissions[viewPager.getCurrentItem()], Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                    BACKGROUND_REQUEST);
                        else if (permissions[viewPager.getCurrentItem()].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            ActivityCompat.requestPermissions(PermissionActivity.this,
                                    new String[]{permissions[viewPager.getCurrentItem()], Manifest.permission.ACCESS_MEDIA_LOCATION},
                                    1001);
                        else
                            ActivityCompat.requestPermissions(PermissionActivity.this,
                                    new String[]{
                                            permissions[viewPager.getCurrentItem()]}, 1001);
                    } else
                        showNoAskDialog();
                }
            }
        });
        // The bounds check keeps a restored position from pointing past the adapter's page count.
        if (savedInstanceState != null) {
            int position = savedInstanceState.getInt("position");
            if (position < adapter.getCount()) viewPager.setCurrentItem(position);
            isPermissionSystemOpened = savedInstanceState.getBoolean("permission");
        }
    }

    /**
     * Moves one page ahead, or finishes once the last page is reached. With three pages, a call at
     * index 2 finishes. No setResult call appears in this class, so the launcher receives the
     * default cancelled result code.
     */
    private void nextPage(){
        if(viewPager.getCurrentItem() < permissions.length - 1)
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        else
            finish();
    }

    /**
     * Runs after a grant and after any return from a request or the settings screen, whether or
     * not the permission was granted. A usable storage grant creates the folders first, and then
     * the location rules for each platform level choose the next step.
     */
    private void setNextPage(){
        if (permissions[viewPager.getCurrentItem()].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                Commons.checkWritePermission(PermissionActivity.this))
            setPaths();

        // Above Android 10, background location is requested on its own after fine location, so an
        // explanatory dialog comes first. Declining it just moves to the next page.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (permissions[viewPager.getCurrentItem()].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(com.lorvito.updater.R.string.warning_title));
                builder.setMessage(getString(R.string.location_full_permission_text));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.update_settings_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(PermissionActivity.this,
                                new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                BACKGROUND_REQUEST);
                        // The flag lets onResume finish the step if the return is not handled by
                        // onRequestPermissionsResult.
                        isPermissionSystemOpened = true;
                    }
                });
                builder.setNegativeButton(getString(R.string.no_thanks_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        nextPage();
                    }
                });
                builder.show();
            } else
                nextPage();
        } else if(permissions[viewPager.getCurrentItem()].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // On Android 10, both fine and background location are needed. On Android 6 through 9,
            // fine location alone is enough. Either case opens FirstRunActivity's settings screen,
            // and its result advances through REQUEST_FIRST_RUN. Below Android 6, neither
            // condition holds, so the pager simply advances.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && CustomTools.check_permission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) &&
                    CustomTools.check_permission(getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    ||
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && CustomTools.check_permission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION))
                FirstRunActivity.startForResult(PermissionActivity.this, FirstRunActivity.FLAG_SETTINGS_SCREEN, REQUEST_FIRST_RUN);
            else
                nextPage();
        } else
            nextPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FirstRunActivity's result advances the pager whatever its result code. A return from app
        // settings re-evaluates the current page through setNextPage, which advances even if
        // nothing was granted.
        if (requestCode == REQUEST_FIRST_RUN)
            nextPage();
        if (requestCode == DIALOG_PERMISSION_REQUEST)
            setNextPage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Clearing the flag here stops onResume from acting on the same return a second time. Only
        // the background grant is checked: if it is held, FirstRunActivity opens; otherwise the
        // pager advances.
        if (requestCode==BACKGROUND_REQUEST) {
            Logger.v(Tag, "Location back settings", false);
            isPermissionSystemOpened = false;
            if (CustomTools.check_permission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                FirstRunActivity.startForResult(PermissionActivity.this, FirstRunActivity.FLAG_SETTINGS_SCREEN, REQUEST_FIRST_RUN);
            } else {
                nextPage();
            }
        } else
            setNextPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This branch acts only while the flag is still set on resume, meaning the background
        // request launched from setNextPage was not answered through onRequestPermissionsResult,
        // which clears the flag.
        if (isPermissionSystemOpened) {
            Logger.v(Tag, "Location back settings", false);
            isPermissionSystemOpened=false;
            if (permissions[viewPager.getCurrentItem()].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (CustomTools.check_permission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) &&
                        CustomTools.check_permission(getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    FirstRunActivity.startForResult(PermissionActivity.this, FirstRunActivity.FLAG_SETTINGS_SCREEN, REQUEST_FIRST_RUN);
                } else {
                    nextPage();
                }
            } else {
                nextPage();
            }
        }
    }

    /**
     * Example: with fine location already held, {ACCESS_FINE_LOCATION, CAMERA} becomes {CAMERA},
     * and the activity starts with one page and hidden tabs. If every permission is held, the list
     * is empty, nothing starts, and the method returns false.
     */
    public static boolean start(Activity context,String[] permissions){
        List<String> list = new LinkedList<>();
        for(String p : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && p.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (!CustomTools.check_permission(context, p) ||
                        !CustomTools.check_permission(context, Manifest.permission.ACCESS_MEDIA_LOCATION))
                    list.add(p);
            } else {
                if (!CustomTools.check_permission(context, p))
                    list.add(p);
            }
        }
        if(list.size() != 0) {
            Intent intent = new Intent(context, PermissionActivity.class);
            String s[] = new String[list.size()];
            list.toArray(s);
            intent.putExtra("permissions", s);
            context.startActivityForResult(intent, REQUEST_PERMISSION_ACTIVITY);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same filtering as start, but the caller picks the request code that comes back to its
     * onActivityResult.
     */
    public static boolean startForResult(Activity context,String[] permissions, int requsetCode){
        List<String> list = new LinkedList<>();
        for(String p : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && p.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (!CustomTools.check_permission(context, p) ||
                        !CustomTools.check_permission(context, Manifest.permission.ACCESS_MEDIA_LOCATION))
                    list.add(p);
            } else {
                if (!CustomTools.check_permission(context, p))
                    list.add(p);
            }
        }
        if(list.size() != 0) {
            Intent intent = new Intent(context, PermissionActivity.class);
            String s[] = new String[list.size()];
            list.toArray(s);
            intent.putExtra("permissions", s);
            context.startActivityForResult(intent, requsetCode);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same filtering, but the intent goes through the given ActivityResultLauncher, so the result
     * reaches that launcher's registered callback instead of onActivityResult.
     */
    public static boolean startLauncher(Activity context, String[] permissions, ActivityResultLauncher launcher){
        List<String> list = new LinkedList<>();
        for(String p : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && p.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (!CustomTools.check_permission(context, p) ||
                        !CustomTools.check_permission(context, Manifest.permission.ACCESS_MEDIA_LOCATION))
                    list.add(p);
            } else {
                if (!CustomTools.check_permission(context, p))
                    list.add(p);
            }
        }
        if(list.size() != 0) {
            Intent intent = new Intent(context, PermissionActivity.class);
            String s[] = new String[list.size()];
            list.toArray(s);
            intent.putExtra("permissions", s);
            launcher.launch(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fragment variant: grants are checked through the fragment's context, and the fragment itself
     * starts the activity, so the result returns to the fragment. The fragment must be attached,
     * since getContext is null otherwise.
     */
    public static boolean startForResult(Fragment context,String[] permissions, int requsetCode){
        List<String> list = new LinkedList<>();
        for(String p : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && p.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (!CustomTools.check_permission(context.getContext(), p) ||
                        !CustomTools.check_permission(context.getContext(), Manifest.permission.ACCESS_MEDIA_LOCATION))
                    list.add(p);
            } else {
                if (!CustomTools.check_permission(context.getContext(), p))
                    list.add(p);
            }
        }
        if(list.size() != 0) {
            Intent intent = new Intent(context.getContext(), PermissionActivity.class);
            String s[] = new String[list.size()];
            list.toArray(s);
            intent.putExtra("permissions", s);
            context.startActivityForResult(intent, requsetCode);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are read back in onCreate when the activity is recreated.
        outState.putInt("position",viewPager.getCurrentItem());
        outState.putBoolean("permission",isPermissionSystemOpened);
    }

    /**
     * Shown when the system will no longer prompt for the permission. The dialog cannot be
     * cancelled, so the user must either open settings or skip the page; neither choice leaves the
     * flow stuck.
     */
    private void showNoAskDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(com.lorvito.updater.R.string.warning_title));
        builder.setMessage(getString(R.string.permission_noask_text));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.update_settings_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The "package:" URI selects this app's own details page. NO_HISTORY and
                // EXCLUDE_FROM_RECENTS keep that screen out of the back stack and the recents list
                // once the user leaves it.
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivityForResult(intent,DIALOG_PERMISSION_REQUEST);
            }
        });
        builder.setNegativeButton(getString(R.string.no_thanks_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                nextPage();
            }
        });
        builder.show();
    }

    /**
     * For each folder, a stored path wins; an empty stored value is replaced by the Commons
     * default, which is saved, and the directory is created. File.mkdir creates only the final
     * directory, so its parent must already exist.
     */
    private void setPaths(){
        String app_path = preferences.getString("prefs_app_folder", "");
        if(app_path == null || app_path.equals("")){
            app_path = Commons.getAppPath(getApplicationContext());
            preferences.edit().putString("prefs_app_folder", app_path).commit();
        }

        File folder = new File(app_path);
        if(!folder.exists())
            folder.mkdir();

        String map_path = preferences.getString("pref_map_folder", "");
        if(map_path == null || map_path.equals("")){
            map_path = Commons.getMapPath(getApplicationContext());
            preferences.edit().putString("pref_map_folder", map_path).commit();
        }

        folder = new File(map_path);
        if(!folder.exists())
            folder.mkdir();

        String mapsforge_path = preferences.getString("pref_mapsforge_folder", "");
        // An empty mapsforge path falls back to the app folder path, and this preference is
        // written back on every call, even when it has not changed.
        if(mapsforge_path.equals("")){
            mapsforge_path = Commons.getAppPath(getApplicationContext());
        }

        preferences.edit().putString("pref_mapsforge_folder", mapsforge_path).commit();

        folder = new File(mapsforge_path);
        if(!folder.exists())
            folder.mkdir();
    }

    /**
     * An inner class, so getItem can use the activity's getString and Tag. The adapter holds its
     * own reference to the page list, one page per entry.
     */
    public class ScreenPagerAdapter extends FragmentStatePagerAdapter{
        private String[] permissions;
        public ScreenPagerAdapter(@NonNull FragmentManager fm, int behavior, String[] permissions) {
            super(fm, behavior);
            this.permissions = permissions;
        }

        @Override
        public int getCount() {
            return permissions.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
           // Empty titles leave the tabs as plain progress markers.
           return "";
        }

        /**
         * Maps each known permission to its title, summary and two icons. The checks are separate
         * ifs on distinct constants, so at most one matches. An unknown permission yields empty
         * text and zero icon ids, which the fragment leaves unset.
         */
        @Override
        public Fragment getItem(int i) {
            Logger.i(Tag, "getItem", false);
            String  header = "",
                    descripton = "";
            int     img = 0,
                    sim =0;
            if(permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)){
                header = getString(R.string.permission_GPS_title);
                descripton = getString(R.string.permission_GPS_summary);
                sim = R.drawable.ic_location;
                img = R.drawable.perm_map;
            }
            if(permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                header = getString(R.string.permission_Storage_title);
                descripton = getString(R.string.permission_Storage_summary);
                sim = R.drawable.ic_folder_open;
                img = R.drawable.storage_icon;
            }
            if(permissions[i].equals(Manifest.permission.CAMERA)){
                header = getString(R.string.permission_camera_title);
                descripton = getString(R.string.permission_camera_summary);
                sim = R.drawable.ic_baseline_camera;
                img = R.drawable.camera;
            }
            if(permissions[i].equals(Manifest.permission.ACCESS_MEDIA_LOCATION)){
                header = getString(R.string.permission_media_title);
                descripton = getString(R.string.permission_media_summary);
                sim = R.drawable.ic_photo_album;
                img = R.drawable.storage_icon;
            }
            if (permissions[i].equals(Manifest.permission.POST_NOTIFICATIONS)) {
                header = getString(R.string.permission_notification_title);
                descripton = getString(R.string.permission_notification_summary);
                sim = R.drawable.ic_notification_bell;
                img = R.drawable.notification;
            }
            return PermissionFragment.newInstance(permissions[i],sim,img,header,descripton);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            Logger.i(Tag, "getItemPosition", false);
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so it rebuilds them.
            return POSITION_NONE;
        }
    }

    /**
     * Static with a no-argument constructor, so the framework can recreate it. Its data travels in
     * the arguments bundle, which survives that recreation.
     */
    public static class PermissionFragment extends Fragment{
        private String permission;
        private String header;
        private String descripton;
        private int bigIcon;
        private int smallIcon;

        private ImageView sIcon, bIcon;
        private TextView hText, dText;

        private View mView;

        /**
         * The bundle keys written here must match the ones onCreateView reads back.
         */
        public static PermissionFragment newInstance(String permission, int smallIcon, int bigIcon, String header, String descripton){
            Bundle bundle = new Bundle();
            bundle.putString("permission", permission);
            bundle.putInt("small", smallIcon);
            bundle.putString("desc", descripton);
            bundle.putString("head", header);
            bundle.putInt("big", bigIcon);
            PermissionFragment fragment = new PermissionFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            mView = inflater.inflate(R.layout.permission_fragment_layout, container, false);

            Bundle bundle = getArguments();
            permission = bundle.getString("permission");
            smallIcon = bundle.getInt("small");
            descripton = bundle.getString("desc");
            header = bundle.getString("head");
            bigIcon = bundle.getInt("big");

            sIcon = (ImageView) mView.findViewById(R.id.header_icon);
            bIcon = (ImageView) mView.findViewById(R.id.big_icon);
            hText = (TextView) mView.findViewById(com.lorvito.updater.R.id.header);
            dText = (TextView) mView.findViewById(R.id.description);

            // A zero id means getItem chose no icon, so the layout's own image stays in place.
            if(smallIcon != 0)
                sIcon.setImageResource(smallIcon);
            if(bigIcon != 0)
                bIcon.setImageResource(bigIcon);

            hText.setText(header);
            dText.setText(descripton);

            return mView;
        }
    }
}
