/*
 * Hosts the map settings screen: a preference list under a toolbar, with entries to choose the map
 * cache folder and the offline map folder, open a download page for map files, and open a colour
 * editor. Both folder entries share one flow: record which entry was tapped in map_folder_type,
 * check write permission, then open either the system folder picker on the new storage API or the
 * FileActivity browser on older APIs. Permission screens and pickers report back through
 * onActivityResult, which resumes the flow by request code and finally saves the chosen path to
 * shared preferences and to the entry's summary.
 */
package com.app.lgt.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.app.Commons;
import com.app.LiveGPSTracker.app.filemanager.FileActivity;
import com.app.lgt.permissions.PermissionActivity;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.logger.Logger;
import com.lib.logger.R;

public class Activity_Settings_Map extends PreferenceActivity implements Preference.OnPreferenceChangeListener{

	private static final String Tag = "LGT_Activity_Settings_Map";
	private SharedPreferences preferences;
	/**
	 * These are request codes for the permission screen; each one tells onActivityResult which
	 * flow to resume once write access has been decided.
	 */
	private final int MAPSFORGE_FOLDER_REQUEST = 1;
	private final int MAPSFORGE_DOWNLOAD_REQUEST = 2;
	private final int MAP_CACHE_FOLDER_REQUEST = 3;
	/**
	 * Both folder pickers return under CHOOSE_MAP_FOLDER_REQUEST, so the entry that opened the
	 * picker has to be kept separately in map_folder_type.
	 */
	private static final int APP_FOLDER_REQUEST = 2001;
	private static final int CHOOSE_MAP_FOLDER_REQUEST = 2002;	// запрос выбора папки
	private static int TYPE_CHACHE = 1; //указатель на то, из какого вызова метода мы выбираем папку для сохранения карт
	private static int TYPE_MAPSFORGE = 2;
	private Preference mapforge_folder;
	private Preference map_folder;
	private SharedPreferences.Editor editor;
	private boolean is_oncreate = false;

	/**
	 * Holds TYPE_CHACHE or TYPE_MAPSFORGE. It is set by the tapped entry or by the resumed
	 * permission flow, and it is read when the picker result arrives to choose which preference
	 * key and which summary to update.
	 */
	int map_folder_type = 1;
	Preference.OnPreferenceClickListener map_type_listener = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			return true;
		}
	};
	/**
	 * PreferenceActivity is not an AppCompatActivity, so an AppCompatDelegate created on first use
	 * supplies setSupportActionBar for the toolbar.
	 */
	private AppCompatDelegate mDelegate;
	private void setSupportActionBar(Toolbar toolbar) {
		getDelegate().setSupportActionBar(toolbar);
	}
	private AppCompatDelegate getDelegate() {
		if (mDelegate == null) {
			mDelegate = AppCompatDelegate.create(this, null);
		}
		return mDelegate;
	}



	@Override
	protected void attachBaseContext(Context base) {
        Logger.v(Tag, "OnAttach", false);
	    super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        // install 'split' for context
        SplitCompat.installActivity(this);
	}


	
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
	   Commons.initLocale(this);

	   // встраиваем Toolbar вместо стандартного заголовка
		// делаем это до создания контента(addPreferences())
		setTitle(getString(R.string.app_name));
		// The toolbar layout is inflated straight into the content frame, on top of the list,
		// which is why the list gets top padding below.
		getLayoutInflater().inflate(com.app.LiveGPSTracker.R.layout.toolbar, (ViewGroup) findViewById(android.R.id.content));
		Toolbar toolbar = (Toolbar) findViewById(com.lorvito.updater.R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitle(getString(com.app.LiveGPSTracker.R.string.map_settings_button));
		toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
		toolbar.setNavigationOnClickListener(view -> finish());

		// отступы списка под тулбар
		int sidePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		// Side and bottom padding are both 2dp, for example 4px on a screen of density 2.
		int paddingDown = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		// paddingUp starts from the app toolbar dimension resource and is replaced by the theme's
		// actionBarSize when the theme defines one.
		int paddingUp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) getResources().getDimension(com.app.LiveGPSTracker.R.dimen.app_toolbar_dimen), getResources().getDisplayMetrics());
		// The outer resolve only tests whether the attribute exists; the inner one fills tv, whose
		// complex value is then converted to pixels.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, new TypedValue(), true)) { // если нам удалось достать высоту тулбара текущей темы
			TypedValue tv = new TypedValue();
			if(getTheme().resolveAttribute(android.R.attr.actionBarSize,tv, true))
				paddingUp = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}

		getListView().setPadding(sidePadding, paddingUp, sidePadding, paddingDown);
		addPreferencesFromResource(com.app.LiveGPSTracker.R.xml.map_settings);
		is_oncreate = true;
		// The default shared preferences hold both folder paths. The editor field is used for the
		// APP_FOLDER_REQUEST result, while the other saves open a fresh editor.
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = preferences.edit();

		map_folder = findPreference("pref_map_folder");
		try {
			map_folder.setSummary(preferences.getString("pref_map_folder", ""));
			// Tapping the cache folder entry records TYPE_CHACHE and does its work inside the
			// write-permission callback. On the new storage API it opens the system folder picker,
			// seeded with the stored app storage tree when one exists. On older APIs it either
			// asks for WRITE_EXTERNAL_STORAGE under MAP_CACHE_FOLDER_REQUEST, or opens
			// FileActivity at the saved cache folder, or at the external storage root when nothing
			// is saved.
			map_folder.setOnPreferenceClickListener(preference -> {
				map_folder_type = TYPE_CHACHE;
				// new API version
				Commons.checkWritePermission(getApplicationContext(), (requestCode, isGranted) -> {
					if (FileUtils.isNewApiRequired()) {
						int open_folder_code = CHOOSE_MAP_FOLDER_REQUEST; // что бы сразу вызвать метод onactivitresult
						if (FileUtils.getAppStorage(this).length() == 0) {	// открываем диалог самостоятельного выбора папки

							FileUtils.openStorageFolder(this, open_folder_code);
						} else {	// раз уже путь к папке сохранен, то передадим его при инициализации выбора папки
							Uri treePath = Uri.parse(FileUtils.getAppStorage(this));

							FileUtils.openStorageFolder(this, treePath, open_folder_code);
						}

					} else {	// старые версии API
						// проверка разрешений на запись
						if (!isGranted) {
							PermissionActivity.startForResult(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MAP_CACHE_FOLDER_REQUEST);
						} else {
							String path = preferences.getString("pref_map_folder", "").length() != 0 ? preferences.getString("pref_map_folder", "") : Environment.getExternalStorageDirectory().getAbsolutePath();
							FileActivity.start(this, path, CHOOSE_MAP_FOLDER_REQUEST, false);
						}
					}
				});
				return true;
			});
		} catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
		}

		mapforge_folder = findPreference("pref_mapsforge_folder");
		try {
			// With no saved value, the summary shows what get_map_folder returns, which falls back
			// to the app folder.
			mapforge_folder.setSummary(preferences.getString("pref_mapsforge_folder", get_map_folder()));
			// Same flow as the cache entry, but tagged TYPE_MAPSFORGE, using
			// MAPSFORGE_FOLDER_REQUEST for the permission screen and pref_mapsforge_folder as the
			// starting folder.
			mapforge_folder.setOnPreferenceClickListener(preference -> {
				map_folder_type = TYPE_MAPSFORGE;

				// new API version
				Commons.checkWritePermission(getApplicationContext(), (requestCode, isGranted) -> {
					if (FileUtils.isNewApiRequired()) {
						int open_folder_code = CHOOSE_MAP_FOLDER_REQUEST; // что бы сразу вызвать метод onactivitresult
						if (FileUtils.getAppStorage(this).length() == 0) {	// открываем диалог самостоятельного выбора папки

							FileUtils.openStorageFolder(this, open_folder_code);
						} else {	// раз уже путь к папке сохранен, то передадим его при инициализации выбора папки
							Uri treePath = Uri.parse(FileUtils.getAppStorage(this));

							FileUtils.openStorageFolder(this, treePath, open_folder_code);
						}

					} else {	// старые версии API
						// проверка разрешений на запись
						if (!isGranted) {
							PermissionActivity.startForResult(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MAPSFORGE_FOLDER_REQUEST);
						} else {
							String path = preferences.getString("pref_mapsforge_folder", "").length() != 0 ? preferences.getString("pref_mapsforge_folder", "") : Environment.getExternalStorageDirectory().getAbsolutePath();
							FileActivity.start(this, path, CHOOSE_MAP_FOLDER_REQUEST, false);
						}
					}
				});
				return true;
			});
		} catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
		}
		
		Preference mapsforge_download = findPreference("pref_mapsforge_download");
		try {
			mapsforge_download.setOnPreferenceClickListener(preference -> {
				// проверка разрешений на запись
					Commons.checkWriteMapsForgePermission(this, (requestCode, isGranted) -> {
						// On the new storage API, the download page opens at once only when
						// showAppFolderDialog returns false. Otherwise the dialog's listener takes
						// over, and refusing or cancelling shows a folder error.
						if (FileUtils.isNewApiRequired()) {
							// для нового API нужно подгрузить папку для сохранения, если пока мы не выбрали, то покажем диалог выбора папки
							if (!Commons.showAppFolderDialog(this, "mapsforge_folder_tree", getString(com.app.LiveGPSTracker.R.string.api31_app_folder_message), 2, new CustomTools.OnFolderSelectListener() {
									@Override
									public void onPositivButtonClick() {

									}

									@Override
									public void onNegativeButtonClick() {
										Commons.showAppFolderError(Activity_Settings_Map.this, com.app.LiveGPSTracker.R.string.share_mode_error);
									}

									@Override
									public void onCancelDialog() {
										Commons.showAppFolderError(Activity_Settings_Map.this, com.app.LiveGPSTracker.R.string.share_mode_error);
									}
								})) {
								// переходим на сайт, где хранятся карты и качаем нужные:

								Intent wbc = new Intent(this, Activity_Web.class);
								// Activity_Web gets the download page as its data URI, plus the
								// target folder from get_map_folder in the "map_folder" extra.
								wbc.setData(Uri.parse("https://ftp-stud.hs-esslingen.de/pub/Mirrors/download.mapsforge.org/maps/"));
								wbc.putExtra("map_folder", get_map_folder());
								startActivity(wbc);
							}
						} else { // старые версии API
							// Older APIs without write access go through the permission screen,
							// and its result reopens the download page from onActivityResult.
							if (!isGranted) {
								PermissionActivity.startForResult(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MAPSFORGE_DOWNLOAD_REQUEST);
							} else {
								// переходим на сайт, где хранятся карты и качаем нужные:

								Intent wbc = new Intent(this, Activity_Web.class);
								wbc.setData(Uri.parse("https://ftp-stud.hs-esslingen.de/pub/Mirrors/download.mapsforge.org/maps/"));
								wbc.putExtra("map_folder", get_map_folder());
								startActivity(wbc);
							}
						}
					});
				return true;
			});
		} catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
		}


		Preference color_view_btn = findPreference("pref_color_view");
		// The colour entry is only wired up when the preference exists, and it opens
		// Activity_Color with code "view".
		if(color_view_btn != null) {
			color_view_btn.setOnPreferenceClickListener(preference -> {
				Intent intent = new Intent(this, Activity_Color.class);
				intent.putExtra("code", "view");
				startActivity(intent);
				return true;
			});
		}

    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Request codes are tested by separate if blocks, and since all the codes differ, at most
       // one block runs for a given result.
       super.onActivityResult(requestCode, resultCode, data);
		// After the download permission step on the new API, a returned folder URI is first handed
		// to writeMapsforgeFolderOnGrantPermission. Whatever the result code, write permission is
		// then checked again: the download page opens when it is granted, and a toast is shown
		// when it is not.
		if(requestCode == MAPSFORGE_DOWNLOAD_REQUEST){
			// если запрос пришел после выбора папки при новом API
			if(FileUtils.isNewApiRequired() && data != null) {

				if (resultCode == RESULT_OK) {
					// получим необходимые разрешения на запись в полученной папке
					Commons.writeMapsforgeFolderOnGrantPermission(this, resultCode, data.getData(), Tag);
				}
			}

			boolean is_permission = Commons.checkWritePermission(this);
			if(!is_permission){
				CustomTools.ShowToast(getApplicationContext(), getString(com.app.LiveGPSTracker.R.string.request_permission_write_map_error));
			}else{
				Intent wbc = new Intent(this, Activity_Web.class);
				wbc.setData(Uri.parse("https://ftp-stud.hs-esslingen.de/pub/Mirrors/download.mapsforge.org/maps/"));
				wbc.putExtra("map_folder", get_map_folder());
				startActivity(wbc);
			}
		}
		// Back from the permission screen for the offline map folder, the type is set again. With
		// write access, the same picker step as the click listener runs; without it, only a toast
		// is shown.
		if(requestCode == MAPSFORGE_FOLDER_REQUEST){
			map_folder_type = TYPE_MAPSFORGE;

			boolean is_permission = Commons.checkWritePermission(this);
				if(!is_permission){
					CustomTools.ShowToast(getApplicationContext(), getString(com.app.LiveGPSTracker.R.string.request_permission_write_map_error));
				}else{
					// new API version
					if (FileUtils.isNewApiRequired()) {
						int open_folder_code = CHOOSE_MAP_FOLDER_REQUEST; // что бы сразу вызвать метод onactivitresult
						if (FileUtils.getAppStorage(this).length() == 0) {	// открываем диалог самостоятельного выбора папки

							FileUtils.openStorageFolder(this, open_folder_code);
						} else {	// раз уже путь к папке сохранен, то передадим его при инициализации выбора папки
							Uri treePath = Uri.parse(FileUtils.getAppStorage(this));

							FileUtils.openStorageFolder(this, treePath, open_folder_code);
						}

					} else {	// старые версии API
						String path = preferences.getString("pref_mapsforge_folder", "").length() != 0 ? preferences.getString("pref_mapsforge_folder", "") : Environment.getExternalStorageDirectory().getAbsolutePath();
						FileActivity.start(this, path, CHOOSE_MAP_FOLDER_REQUEST, false);
					}
				}
			}

			// This resumes the cache folder flow in the same way, starting the older-API browser
			// at pref_map_folder.
			if(requestCode == MAP_CACHE_FOLDER_REQUEST){
				map_folder_type = TYPE_CHACHE;

				boolean is_permission = Commons.checkWritePermission(this);
				if(!is_permission){
					CustomTools.ShowToast(getApplicationContext(), getString(com.app.LiveGPSTracker.R.string.request_permission_write_map_error));
				}else{
					// new API version
					if (FileUtils.isNewApiRequired()) {
						int open_folder_code = CHOOSE_MAP_FOLDER_REQUEST; // что бы сразу вызвать метод onactivitresult
						if (FileUtils.getAppStorage(this).length() == 0) {	// открываем диалог самостоятельного выбора папки

							FileUtils.openStorageFolder(this, open_folder_code);
						} else {	// раз уже путь к папке сохранен, то передадим его при инициализации выбора папки
							Uri treePath = Uri.parse(FileUtils.getAppStorage(this));

							FileUtils.openStorageFolder(this, treePath, open_folder_code);
						}

					} else {	// старые версии API
						String path = preferences.getString("pref_map_folder", "").length() != 0 ? preferences.getString("pref_map_folder", "") : Environment.getExternalStorageDirectory().getAbsolutePath();
						FileActivity.start(this, path, CHOOSE_MAP_FOLDER_REQUEST, false);
					}
				}
			}

		// если выбрали директорию
		if(requestCode == CHOOSE_MAP_FOLDER_REQUEST){
			if (FileUtils.isNewApiRequired()) {	// новый API
				// On the new API, the picked tree URI is stored by writeStorageFolder under
				// "map_folder_tree" or "mapsforge_folder_tree". Only if that succeeds is it turned
				// into a full path, and an empty path leaves both the preference and the summary
				// unchanged.
				if(resultCode == RESULT_OK){
					// The document selected by the user won't be returned in the intent.
					// Instead, a URI to that document will be contained in the return intent
					// provided to this method as a parameter.
					// Pull that URI using resultData.getData().

					Uri uri = data.getData();	// получим uri выбранной папки
					if(map_folder_type == TYPE_CHACHE){
						if(!FileUtils.writeStorageFolder(this, uri, "map_folder_tree")){
							CustomTools.ShowToast(this, getString(com.app.LiveGPSTracker.R.string.param_save_error));

						}else{
							String path = FileUtils.getFullPathFromTreeUri(this, uri);
							if(path.length() != 0) {
								// commit writes synchronously, so the new path is stored before
								// the summary changes.
								preferences.edit().putString("pref_map_folder", path).commit();
								map_folder.setSummary(path);
							}
						}

					}else if(map_folder_type == TYPE_MAPSFORGE){
						String path;
						if(!FileUtils.writeStorageFolder(this, uri, "mapsforge_folder_tree")){
							CustomTools.ShowToast(this, getString(com.app.LiveGPSTracker.R.string.param_save_error));

						}else{
							path = FileUtils.getFullPathFromTreeUri(this, uri);
							if(path.length() != 0) {
								preferences.edit().putString("pref_mapsforge_folder", path).commit();
								mapforge_folder.setSummary(path);
							}
						}
					}
				}
			}
			else {	// код для старых версий API
				// On older APIs, FileActivity returns the chosen directory in the "folder" extra.
				// A cancelled pick, or missing extras, leaves the settings untouched.
				if (resultCode == RESULT_OK) {
					String path;
					try {
						if (map_folder_type == TYPE_CHACHE) {
							path = data.getExtras().getString("folder");
							preferences.edit().putString("pref_map_folder", path).commit();
							map_folder.setSummary(data.getExtras().getString("folder"));
						} else if (map_folder_type == TYPE_MAPSFORGE) {
							path = data.getExtras().getString("folder");
							preferences.edit().putString("pref_mapsforge_folder", path).commit();
							mapforge_folder.setSummary(data.getExtras().getString("folder"));
						}

					} catch (NullPointerException e) {

					}
				}
			}
		}
		// Here the result URI's path is saved directly. The cache folder is saved only when
		// CustomTools.is_write_access accepts the path, and an error toast appears otherwise; the
		// offline map folder is saved without that check.
		if(requestCode == APP_FOLDER_REQUEST && data != null){
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				try {
					String path = uri.getPath();

					if(map_folder_type == TYPE_CHACHE) {
						if (CustomTools.is_write_access(uri.getPath())) {
							editor.putString("pref_map_folder", path);
							editor.commit();
							map_folder.setSummary(path);
						} else {
							CustomTools.ShowToast(this, getString(com.app.LiveGPSTracker.R.string.pref_change_folder_error));
						}
					}else if(map_folder_type == TYPE_MAPSFORGE){
						editor.putString("pref_mapsforge_folder",path);
						editor.commit();
						mapforge_folder.setSummary(path);
					}
				} catch (NullPointerException e) {
                    Logger.e(Tag, "", e, false);
				}

			}
		}
    }
    
    /**
     * Resolves the offline map folder: the saved pref_mapsforge_folder value, else the
     * prefs_app_folder value, else "mobiledispatcher" under the external storage root. For
     * example, with neither key set and a root of /storage/emulated/0, the result is
     * /storage/emulated/0/mobiledispatcher.
     */
    private String get_map_folder(){
    	String map_path = "";
    	map_path = preferences.getString("pref_mapsforge_folder", "");
        if(map_path == null || map_path.equals("")){
        	map_path = preferences.getString("prefs_app_folder", Environment.getExternalStorageDirectory().getAbsolutePath()+"/mobiledispatcher");
        }
        return map_path;
	}
    
  @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() { 
    	super.onResume();
        Logger.i(Tag, "resume", false);


		if(is_oncreate){
			is_oncreate = false;

		}

    }

    @Override
	public void onPause() {
		super.onPause();
        Logger.i(Tag, "pause", false);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}

}
