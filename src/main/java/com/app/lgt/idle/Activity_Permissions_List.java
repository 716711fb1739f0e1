/*
 * Lists the runtime permissions the app asks for, one row each with a checkbox showing whether it
 * is granted, and requests a permission when its row is tapped. fill_array builds the rows and
 * Adapter_Permissions_List draws them. The tapped row's position is stored in default shared
 * preferences under "item_position", so onRequestPermissionsResult can find and update that row.
 * The bottom button closes the screen and switches to a ready label once any permission is
 * granted.
 */
package com.app.lgt.idle;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.Commons;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.logger.Logger;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class Activity_Permissions_List extends ListActivity{
	private static final String Tag = "RTT_Permissions_List";
	/**
	 * Request codes for the permissions; onRequestPermissionsResult does not read them and relies
	 * on the stored row position instead.
	 */
	private static final int GPS_BACK = 123456;
	private static final int CAMERA_BACK = 123457;
	private Adapter_Permissions_List adapter;
	private ArrayList<permission_info> data;
	private SharedPreferences settings;
	private SharedPreferences.Editor settings_editor;
	private Button lateButton;
	/**
	 * True from onCreate until the first onPause; onResume only logs which case it is in.
	 */
	private boolean is_oncreate = false;
	private LinearLayout layout;
	private static final int STORAGE_BACK = 123459;
	
	@Override
	public void onCreate(Bundle aSavedState) {
		super.onCreate(aSavedState);
		Commons.initLocale(this);
		setContentView(R.layout.link_form);
		Logger.i(Tag, "onCreate", false);
		is_oncreate = true;
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		settings_editor = PreferenceManager.getDefaultSharedPreferences(
				this).edit();
		lateButton = (Button) findViewById(R.id.apply);
		lateButton.setOnClickListener(view -> finish());
		layout = (LinearLayout)findViewById(R.id.dialog_layout);
		data = new ArrayList<permission_info>();
		// Rows must be filled before the adapter is built, since the adapter shows this same list.
		fill_array();
		adapter = new Adapter_Permissions_List(this,
				R.layout.checked_list_row_hint, data);
		ListView lv = getListView();
		lv.setAdapter(adapter);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setOnItemClickListener((parent, view, position, id) -> {
			permission_info item = (permission_info) parent.getItemAtPosition(position);
			// Saved with commit so the position is stored before the permission dialog opens; the
			// result callback reads it back.
			settings_editor.putInt("item_position", position);
			settings_editor.commit();
			String permission = item.get_group();
			// A permission not matched below is still requested, with request code 0.
			int request_val = 0;
			if (permission.equals("android.permission.ACCESS_FINE_LOCATION"))
			{
				request_val = GPS_BACK;
			}
			else if(permission.equals("android.permission.CAMERA"))
			{
				request_val = CAMERA_BACK;
			}
			else if(permission.equals("android.permission.WRITE_EXTERNAL_STORAGE"))
			{
				request_val = STORAGE_BACK;
			}
			ActivityCompat.requestPermissions(Activity_Permissions_List.this,new String[]{permission},request_val);
		});
	}

	private permission_info fill_data(String permission_title,
			String permission_summary, String permission_group,
			boolean permission_checked) {
		permission_info ti = new permission_info();
		ti.set_title(permission_title);
		ti.set_summary(permission_summary);
		ti.set_permission_group(permission_group);
		ti.set_checked(permission_checked);
		return ti;
	}

	private void fill_array() {
		if (data == null) {
			data = new ArrayList<permission_info>();
		} else {
			data.clear();
		}
		data.add(fill_data(getString(R.string.permission_GPS_title),
				getString(R.string.permission_GPS_summary),
				Manifest.permission.ACCESS_FINE_LOCATION,
				CustomTools.check_permission(this,Manifest.permission.ACCESS_FINE_LOCATION)));
		// The storage row is added only when FileUtils.isNewApiRequired() is false, so row
		// positions shift. With it, GPS, storage and camera are 0, 1 and 2; without it, GPS is 0
		// and camera is 1.
		if (!FileUtils.isNewApiRequired())
		{
			data.add(fill_data(getString(R.string.permission_Storage_title),
					getString(R.string.permission_Storage_summary),
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					CustomTools.check_permission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)));
		}
		data.add(fill_data(getString(R.string.permission_camera_title),
				getString(R.string.permission_camera_summary),
				Manifest.permission.CAMERA,
				CustomTools.check_permission(this,Manifest.permission.CAMERA)));
		// Storage is checked even when its row is absent. Any one granted permission relabels the
		// button.
		if (CustomTools.check_permission(this,Manifest.permission.ACCESS_FINE_LOCATION) || CustomTools.check_permission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) || CustomTools.check_permission(this,Manifest.permission.CAMERA)) {
			lateButton.setText(R.string.ready_button);
		}
	}

	/**
	 * Holder for one row: display title and summary, the Manifest permission name in
	 * permission_group, and whether it is granted.
	 */
	public class permission_info {
		private String pemission_title;
		private String permission_summary;
		private String permission_group;
		private boolean permission_checked;

		public boolean get_checked() {
			return permission_checked;
		}

		public String get_group() {
			return permission_group;
		}

		public String get_summary() {
			return permission_summary;
		}

		public String get_title() {
			return pemission_title;
		}

		public void set_checked(boolean new_state) {
			permission_checked = new_state;
		}

		public void set_permission_group(String new_group) {
			permission_group = new_group;
		}

		public void set_summary(String new_summary) {
			permission_summary = new_summary;
		}

		public void set_title(String new_title) {
			pemission_title = new_title;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.i(Tag, "onPause", false);
		is_oncreate = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.i(Tag, "onResume", false);
		if (!is_oncreate) {
			Logger.i(Tag, "onResume. Create false", false);
		}
		else
		{
			Logger.i(Tag, "onResume. Create true", false);
			is_oncreate = false;
		}
		// In portrait, the new height is the smaller of the display height and 600 dp in pixels.
		// On a 3.0 density screen 600 dp is 1800 px, so a 2400 px tall display gives 1800.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			float d_pixelsize = 600f;
			float pixelsize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, d_pixelsize, this.getResources().getDisplayMetrics());
			ViewGroup.LayoutParams llp = layout.getLayoutParams();
			int new_height = (int)( Math.min(this.getWindowManager().getDefaultDisplay().getHeight(), pixelsize));
			((FrameLayout.LayoutParams)llp).height = new_height;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
	}

    @Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults)
	{
		Logger.i(Tag, "onRequestPermissionsResult", false);
		// -1 means no row tap is pending, so nothing is updated.
		int position = settings.getInt("item_position", -1);
		if (position < 0)
		{
			return;
		}
		// Cleared right away so a later callback cannot reuse this position.
		settings_editor.remove("item_position");
		settings_editor.commit();
		permission_info item = adapter.getItem(position);
		// Only the first result is read, since each request asks for one permission. An empty
		// result array marks the row unchecked.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			item.set_checked(true);
			lateButton.setText(getString(R.string.ready_button));
		}
		else
		{
			item.set_checked(false);
		}
		// The item is the object already in the list, so UpdateData stores it back at its position
		// and the redraw shows the new checkbox state.
		adapter.UpdateData(position, item);
		adapter.notifyDataSetChanged();
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.v(Tag, "onKeyDown", false);
		Logger.v(Tag, "return super.onKeyDown(keyCode, event)", false);
		return super.onKeyDown(keyCode, event);
	}

}
