/*
 * A view model behind travel statistics and point editing screens. It runs TravelManager work away
 * from the main thread and publishes each outcome through its own MutableLiveData. Many operations
 * follow one pattern: raise taskStart, do database, server or file work on a new thread or the
 * manager's executor, then post the result and clear taskStart. The fields id and currentTravel
 * are shared state that several operations read, so setId, loadTravelStat or setCurrentTravel must
 * run before point deletion, photo import or point loading. Photo import reads EXIF position and
 * time from picked images, makes thumbnails and copies, and adds photo points to the travel while
 * skipping near-duplicates.
 */
package com.app.LiveGPSTracker.app.models;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.SparseBooleanArray;

import androidx.documentfile.provider.DocumentFile;
import androidx.exifinterface.media.ExifInterface;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.AddPhotoShareActivity;
import com.app.LiveGPSTracker.app.App_Application;
import com.app.LiveGPSTracker.app.Commons;
import com.app.LiveGPSTracker.app.PointActivity;
import com.app.LiveGPSTracker.app.TravelManager;
import com.app.LiveGPSTracker.app.socials.linkclasses.SocialLink;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StatModel extends AndroidViewModel {

	/**
	 * Statistics for the travel in id. loadTravelStat posts to it from a worker thread, and the
	 * value is null when the manager is absent or write permission is missing.
	 */
	private MutableLiveData<TravelManager.TravelStatInfo> statInfoData = new MutableLiveData<>();
	private MutableLiveData<TravelManager.TravelIndicator> indicatorData = new MutableLiveData<>();
	private MutableLiveData<TravelManager.SendInfo> sendInfoData = new MutableLiveData<>();
	private MutableLiveData<TravelManager.PointsCounter> pointsCounterData = new MutableLiveData<>();
	private final String Tag = "StatViewModel";
	/**
	 * Posted by generateToken when there is no network. TokenTask posts -1 on failure and a
	 * positive token on success, so the three outcomes never overlap.
	 */
	public final static Integer NO_INTERNET_CONNECTION = -2;
	/**
	 * Travel id shared by stat loading, point deletion, photo import and PointTask. loadTravelStat
	 * and PointTask both skip their work when it is -1.
	 */
	private int id, menuAdapterPosition = 0;
	/**
	 * Busy flag for the UI. It is set true with setValue when a task starts and usually cleared
	 * with postValue from the worker when the task ends.
	 */
	private MutableLiveData<Boolean> taskStart = new MutableLiveData<>();
	private MutableLiveData<ArrayList<TravelManager.TravelPoint>> pointsData = new MutableLiveData<>();
	private MutableLiveData<String> loadData = new MutableLiveData<>();
	private MutableLiveData<String> travelData = new MutableLiveData<>();
	private MutableLiveData<ArrayList<TravelManager.Travel>> trackData = new MutableLiveData<>();
	/**
	 * Posted by deletePoint as {points removed locally, points that could not be deleted, entries
	 * in the selection map}.
	 */
	private MutableLiveData<Integer[]> deletePoints = new MutableLiveData<>();
	/**
	 * Posted by photo import as {no photo imported, only some photos imported}.
	 */
	private MutableLiveData<Boolean[]> loadPoint = new MutableLiveData<>();
	private TravelManager travelManager;
	private TravelManager.Travel currentTravel;
	public final static int PUBLISH_MULTIPLY = 0, PUBLISH_SINGLE = 1;
	private String photoName = "", photoDescription = "", publishName = "";
	private boolean sendChecked;
	private ArrayList<SocialLink> selectedLinks;
	private UUID syncId;
	private int notifyLaunchMode = 0;
	public static final int NOTIFY_MODE_EMPTY = 0, NOTIFY_MODE_START_TRACKER = 1, NOTIFY_MODE_SEND_TO_SERVER = 2, NOTIFY_MODE_LOAD_FROM_SERVER = 3, NOTIFY_MODE_SHARE_PHOTO = 4, NOTIFY_MODE_CREATE_PHOTO = 5, NOTIFY_MODE_CREATE_TEXT = 6, NOTIFY_MODE_CREATE_TIME = 7;
	private MutableLiveData<TravelParamsViewModel.AddTravelResult> resendData = new MutableLiveData<>();
	private MutableLiveData<Integer> deleteNotSyncedTravelResult = new MutableLiveData<>();
	private MutableLiveData<Integer> deleteServerTravelResult = new MutableLiveData<>();
	/**
	 * Outcomes posted by the travel delete methods: deleted, nothing matched the filter, or the
	 * manager reported failure.
	 */
	public final static int TRAVEL_DELETE_OK = 0, TRAVEL_DELETE_EMPTY = 1, TRAVEL_DELETE_FAIL = 2;
	/**
	 * Load position kept for the UI through setLoadPosition; it stays -1 until set.
	 */
	private int position = -1;
	private MutableLiveData<List<String>> sendPointsResult = new MutableLiveData<>();
	private int publishMode = PUBLISH_MULTIPLY;
	/**
	 * Photo points created during the last import. Cleared at the start of each
	 * loadPoints(Activity, Intent) and filled from that import's worker thread.
	 */
	private List<TravelManager.TravelPoint> points =  new ArrayList<>();
	private MutableLiveData<Boolean> updateFolder = new MutableLiveData<>();
	private MutableLiveData<Integer> token = new MutableLiveData<>();
	private MutableLiveData<List<NoSendTravel>> noSendTravelsData = new MutableLiveData<>();
	MutableLiveData<Boolean> calcDistanceState = new MutableLiveData<>();
	MutableLiveData<Boolean> daysState = new MutableLiveData<>();
	MutableLiveData<PointData> pointTaskData = new MutableLiveData<>();

	public StatModel(Application application) {

		// The manager is taken from the application singleton at once. taskStart starts false so
		// observers see an idle state before any task runs.
		super(application);
		travelManager = App_Application.getInstance().getTravelManager();
		taskStart.setValue(false);
	}

	public void updateTravelManager() {

		// Replaces the manager reference cached at construction with the one the application
		// singleton holds now.
		travelManager = App_Application.getInstance().getTravelManager();
	}

	public int getMenuAdapterPosition() {

		Logger.v(Tag, "Menu adapter position = " + menuAdapterPosition, false);
		return menuAdapterPosition;
	}

	public void loadTravelStat(final int id) {

		// id is stored even when it is -1, so later point operations target the same value. A
		// missing manager is fetched only when write permission is granted, and every read below
		// checks that permission again.
		this.id = id;
		if (travelManager == null) {
			if (Commons.checkWritePermission(getApplication().getApplicationContext())){
				travelManager = App_Application.getInstance().getTravelManager();
			}
		}
		Logger.v(Tag, "Load travel statistic for travel id " + id, false);
		if (id == -1){
			return;
		}
		// Sends the write_cache_travel action to whatever receiver handles it. Nothing here waits
		// for that receiver except the fixed delay that follows.
		getApplication().sendBroadcast(new Intent("write_cache_travel"));
		// Give the cache write a moment before reading the statistics
		new Handler().postDelayed(() -> {
			// The delayed callback runs on the looper of the thread that called this method, so a
			// new Handler needs a thread with a looper. The database reads are moved to a separate
			// thread to keep that looper free.
			new Thread(() -> {
				TravelManager.TravelStatInfo info = null;
				if (travelManager != null) {
					if (Commons.checkWritePermission(getApplication().getApplicationContext())){
						travelManager.invalidate();
                        info = travelManager.getTravelInfoById(id);
					}
				}
				// Posted even when null, so observers must handle a missing manager or denied
				// permission. Send info, indicators and counters are posted only when both checks
				// pass.
				statInfoData.postValue(info);
				if (travelManager != null) {
					if (Commons.checkWritePermission(getApplication().getApplicationContext())){
						TravelManager.SendInfo send_info = travelManager.getSendInfo(id);
						sendInfoData.postValue(send_info);
						TravelManager.TravelIndicator indicator = travelManager.getTravelIndicatorsById(id);
						TravelManager.PointsCounter counter = travelManager.getPointCount(id);
						pointsCounterData.postValue(counter);
						indicatorData.postValue(indicator);
						// daysState is reset to false after each successful statistics load.
						daysState.postValue(false);
					}
				}
			}).start();
		}, 300);
	}

	public void resendTravel(final TravelManager.Travel curTravel){

		// A listener is registered on the shared manager before the resend starts. The result code
		// and travel id it reports are wrapped as an AddTravelResult and posted to resendData.
		new Thread(()->{
			travelManager.addOnAddTravelListener((result, travelId)-> {
				TravelParamsViewModel.AddTravelResult addTravelResult = new TravelParamsViewModel.AddTravelResult(result, travelId);
				resendData.postValue(addTravelResult);
			});
			travelManager.resendTravelData(curTravel);
		}).start();
	}

	public void deleteLocalTravels(final ArrayList<TravelManager.Travel> travels){

		// Collects travels with a negative site id that are not the current trip, skipping null
		// entries, and deletes them in one manager call. Example: site ids -1, 12 and -3, where
		// the third is current, give a delete list of one. An empty delete list posts
		// TRAVEL_DELETE_EMPTY without calling the manager.
		new Thread(()->{
			ArrayList<TravelManager.Travel> deleteList = new ArrayList<>();
			if (travels.size() != 0){
				Logger.v(Tag, "Start delete local travels, wich not synced with server.", true);
				for (TravelManager.Travel travel : travels){
					if (travel != null){
						if (travel.getSiteId() < 0){
							if (travel.getIsCurrent() != TravelManager.TRIP_CURRENT) {
								deleteList.add(travel);
							}
						}
					}
				}
			}
			Logger.v(Tag, "Number of local travels: " + deleteList.size(), true);
			int result = TRAVEL_DELETE_OK;
			if (deleteList.size() == 0){
				result = TRAVEL_DELETE_EMPTY;
			}else{
				result = travelManager.deleteNotSyncedTravels(deleteList, true) ? TRAVEL_DELETE_OK : TRAVEL_DELETE_FAIL;
			}
			deleteNotSyncedTravelResult.postValue(result);
		}).start();
	}

	public void deleteNotServerTravels(final ArrayList<TravelManager.Travel> travels){

		// Same flow as deleteLocalTravels, but it selects travels whose site id equals 5 and
		// passes false as the manager's second argument. Its outcome is posted to
		// deleteNotSyncedTravelResult.
		new Thread(()->{
			ArrayList<TravelManager.Travel> deleteList = new ArrayList<>();
			if (travels.size() != 0){
				Logger.v(Tag, "Start delete local travels, wich not synced with server.", true);
				for (TravelManager.Travel travel : travels){
					if (travel != null){
						if (travel.getSiteId() == 5){
							if (travel.getIsCurrent() != TravelManager.TRIP_CURRENT) {
								deleteList.add(travel);
							}
						}
					}
				}
			}
			Logger.v(Tag, "Number of local travels: " + deleteList.size(), true);
			int result = TRAVEL_DELETE_OK;
			if (deleteList.size() == 0){
				result = TRAVEL_DELETE_EMPTY;
			}else{
				result = travelManager.deleteNotSyncedTravels(deleteList, false) ? TRAVEL_DELETE_OK : TRAVEL_DELETE_FAIL;
			}
			deleteNotSyncedTravelResult.postValue(result);
		}).start();
	}

	public void sendPoints(TravelManager travelManager, TravelManager.Travel travel, final List<TravelManager.TravelPoint> points){

		// Uses the current unix time in seconds to decide whether the track must be sent first.
		// When it must, the points are resent in the completion callback whatever result code
		// arrives; otherwise they are resent at once. The manager passed in is used, not the
		// field.
		boolean result = travelManager.isNeedToSend(travel, System.currentTimeMillis() / 1000);
		if (!result){
			sendPoint(points, travelManager, travel);
		}else{
			travelManager.sendTrackToServer(travel, System.currentTimeMillis() / 1000, new TravelManager.OnTrackSendCompleted() {

				@Override
				public void onCompete(int result) {

					sendPoint(points, travelManager, travel);
				}
			}, false);
		}
	}

	private void sendPoint(final List<TravelManager.TravelPoint> points, TravelManager travelManager, TravelManager.Travel travel) {

		// Resends each point in list order on a new thread and posts the result codes as strings
		// in the same order, so index i of the result belongs to points[i].
		new Thread(new Runnable() {
			@Override
			public void run() {

				List<String> results = new ArrayList<>();
				for (TravelManager.TravelPoint point : points) {
					int result = travelManager.resendPoint(travel, point);
                    Logger.v(Tag, "Send point result: " + result, false);
					results.add(String.valueOf(result));
				}
				// Recounts unsent data for the travel after sending and saves the flag only when
				// it changed, which avoids a database write when nothing moved.
				boolean isNoSend = (travelManager.getNoSendData(travel.getId()) != 0);
				if (travel.isNoSendData() != isNoSend) {
					travel.setNoSendData(isNoSend);
					travelManager.setTravelDataPresent(travel);
				}
				sendPointsResult.postValue(results);
			}
		}).start();
	}

	public void loadPoints(final int id){

		// Fetches the manager the same way loadTravelStat does, then queues a PointTask on the
		// manager's executor. With no manager nothing is queued and pointsData is not updated.
		Logger.v(Tag, "Load travel points for travel id " + id, false);
		if (travelManager == null) {
			if (Commons.checkWritePermission(getApplication().getApplicationContext())){
				travelManager = App_Application.getInstance().getTravelManager();
			}
		}
		if (travelManager != null) {
			travelManager.getExecutorService().execute(new PointTask(id));
		}
	}

	public void loadFromServer(){

		// setValue throws when called off the main thread, so this method and the manager's
		// callback must both run on it. loadData receives the manager's result string.
		taskStart.setValue(true);
		travelManager.loadTravelsFromServer(result-> {
			loadData.setValue(result);
			taskStart.setValue(false);
		});
	}

	public void loadTravel(final TravelManager.Travel travel){

		// Loads one travel by its site id and delivers the result string to travelData. taskStart
		// is raised here and is not cleared in this method.
		taskStart.setValue(true);
		travelManager.loadTravelFromServer(travel.getSiteId(), result-> travelData.setValue(result));
	}

	public void loadTrack(ArrayList<TravelManager.Travel> travelsList, TravelManager travelManager){

		// Starts the manager's track loading task for the given travels. onLoadComplete posts the
		// travels that failed and clears taskStart; progress updates are ignored.
		taskStart.setValue(true);
		new TravelManager.LoadTrackTask(getApplication().getApplicationContext(), travelsList,
				travelManager, new TravelManager.OnLoadTrackListener() {

                    @Override
                    public void onLoadComplete(ArrayList<TravelManager.Travel> failedList) {

                        trackData.setValue(failedList);
						taskStart.setValue(false);
                    }

                    @Override
                    public void onProgressUpdate(int fakecount, int count) {

                    }
                }, true).start();
	}

	public void deletePoint(final ArrayList<TravelManager.TravelPoint> points, final SparseBooleanArray keys) {

		// Deletes the points whose index is true in keys; keys is indexed by position in points,
		// not by point id. currentTravel must be set and id must match it, because server calls
		// use currentTravel and the local delete uses id.
		taskStart.setValue(true);
		new Thread(()-> {
			int size = keys.size();
			int index = 0;
			ArrayList<TravelManager.TravelPoint> deleteList = new ArrayList<>();
			int serverDeleteCount = 0, localDeleteCount = 0;
			for (TravelManager.TravelPoint point : points) {
				if (keys.get(index)) {
					Logger.i("Point editor", "Deleting point: siteid = " + point.getSiteid() + " sendid = " + point.getSendId(), true);
					// Three cases. A point with both a send id and a site id is deleted on the
					// server and removed locally only if that succeeds. A point with neither was
					// never uploaded and is removed locally at once. A point with only one of the
					// two is left in place and counted in localDeleteCount.
					if ((point.getSendId() != 0) && (point.getSiteid() != 0)) {
						Logger.i("Point editor", "Point synchronized with server. Trying to delete", true);
						boolean is_error = true;
						String answer = "";
						int tryiesCount = 0;
						// Makes up to three calls while the answer is null or empty. Any non-empty
						// answer ends the loop, even one that reports an error.
						do {
							answer = travelManager.updatePoint(currentTravel, point, "delpoint", null);
							is_error = (answer == null) || (answer.length() == 0);
							tryiesCount++;
						} while (is_error && tryiesCount < 3);
						Logger.i("Point editor", "Server answer: " + answer, true);
						// Only an answer containing 1000 or 1007 counts as a server deletion; any
						// other answer keeps the point locally.
						if (answer != null && (answer.contains("1000") || answer.contains("1007"))) {
							deleteList.add(point);
							serverDeleteCount++;
							Logger.i("Point editor", "Point deleted from server succesfully", true);
						}else{
							Logger.i("Point editor", "Point not deleted from server", true);
						}
					} else if ((point.getSiteid() == 0) && (point.getSendId() == 0)) {
						deleteList.add(point);
						// Never-uploaded points are counted together with server deletions, so the
						// first posted number covers every point removed locally.
						serverDeleteCount++;
						Logger.i("Point editor", "Point doesn't added to server. Trying to delete from local database", true);
					} else {
						localDeleteCount++;
						Logger.i("Point editor", "Point doesn't synchronized with server. Can't delete this point", true);
					}

				}
				index++;
			}
			// index has reached points.size() here, so this logs the number of points scanned, not
			// the number selected.
			Logger.i("Point editor", "Count of deleting points: " + index + " deleted from server: " + serverDeleteCount, true);
			if (deleteList.size() != 0) {
				Logger.i("Point editor", "Start of points delete from local db. Count of points: " + deleteList.size(), true);
				// All removals go to the manager in one call with the model's travel id.
				travelManager.deletePoint(deleteList, id);
			} else {
				Logger.i("Point editor", "Local deletion not completed. Count of points, removing from server is 0", true);
			}
			Logger.i("Point editor", "End of points delete", true);
			// The unsent-data flag is recomputed and saved after every run, even when nothing was
			// deleted.
			boolean isNoSend = (travelManager.getNoSendData(currentTravel.getId()) != 0);
			currentTravel.setNoSendData(isNoSend);
			travelManager.setTravelDataPresent(currentTravel);
			// size is the number of entries in keys, false entries included, not the number of
			// selected points. Example: keys {0:true, 1:false, 2:true} gives size 3 and at most
			// two deletions.
			deletePoints.postValue(new Integer[]{serverDeleteCount, localDeleteCount, size});
			taskStart.postValue(false);
		}).start();
	}

	public void loadPoints(final Activity activity, Intent data){

		// Imports photo points from a picker result on a new thread. Several picks arrive in the
		// intent's ClipData and are handled one by one; a single pick arrives through getData.
		taskStart.setValue(true);
		points.clear();
		new Thread (()-> {
			boolean is_error = false;
			boolean partial = false;
			if (data.getClipData() != null){
				boolean result = false;
				int success_count = 0;
				// Each item is read first. On Android 12 and later its read and write grant is
				// then persisted, so the URI stays usable across restarts.
				for (int i = 0; i < data.getClipData().getItemCount(); i++){
					try{
						result = getPhotoFromFile(activity, data.getClipData().getItemAt(i).getUri());
					}catch (UnsupportedClassVersionError error) {
						Logger.v(Tag, "Load photo " + data.getClipData().getItemAt(i).getUri() + " failed. Access media location permission is denied.", true);
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
						activity.getContentResolver().takePersistableUriPermission(data.getClipData().getItemAt(i).getUri(), (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
					}
					if (result){
						success_count++;
					}
				}
				// Example: 3 items with 2 imported gives {false, true}; 0 imported gives {true,
				// false}; all 3 imported gives {false, false}.
				if (success_count == 0){
					is_error = true;
				}else if (success_count != data.getClipData().getItemCount()){
					partial = true;
				}
			}else{
				// For a single pick the grant is persisted before the photo is read, not after as
				// in the loop.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
					activity.getContentResolver().takePersistableUriPermission(data.getData(), (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
				}
				boolean result = getPhotoFromFile(activity, data.getData());
				if (!result) {
					is_error = true;
					taskStart.postValue(false);
				}
			}
			// taskStart is cleared and the outcome is posted on every path; the earlier clear on
			// failure only repeats this.
			taskStart.postValue(false);
			loadPoint.postValue(new Boolean[]{is_error, partial});
		}).start();
	}

	private boolean getPhotoFromFile(Activity activity, Uri data) {

		// Returns false when media location permission is missing, EXIF reading throws, the path
		// is null, or the point is rejected as a near-duplicate.
		boolean result = true;
		String camera_photo_path = "";
		// Below Android 12 the URI is resolved to a file system path. From Android 12 the URI
		// string itself is kept as the path, and the document branch later parses it back with
		// Uri.parse.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			camera_photo_path = PointActivity.getRealPathFromURI_API19(activity, data);
		} else {
			camera_photo_path = data.toString();
		}
		Logger.v(Tag, "Get photo from file uri: " + data.toString(), true);


		if (camera_photo_path != null) {
			ExifInterface exif = null;
			try {
				// GPS tags are read only when ACCESS_MEDIA_LOCATION is granted, because without it
				// the platform removes location from media that apps read.
				if (CustomTools.check_permission(getApplication().getApplicationContext(), android.Manifest.permission.ACCESS_MEDIA_LOCATION)){
					exif = AddPhotoShareActivity.getExif(getApplication().getApplicationContext(), camera_photo_path, Tag);
					Logger.v(Tag, "Get exif data successfully.", true);
				}else {
					Logger.v(Tag, "Get exif data failure. No permissions to access media location.", true);
					result = false;
				}
			} catch (IOException e) {
				e.printStackTrace();
				Logger.e(Tag, "Get exif data failure", true);
				result =false;
			}
			if (exif != null) {
				String lat = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
				String lon = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
				String date = exif.getAttribute(ExifInterface.TAG_DATETIME);
				String alt = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
				String offset = exif.getAttribute(ExifInterface.TAG_OFFSET_TIME);
				float[] latlon = new float[2];
				// getLatLong is only logged; the coordinates used come from the raw rational
				// strings and their reference tags below.
				if (exif.getLatLong(latlon)) {
					Logger.v(Tag, "Float lat = " + latlon[0] + "Float lon = " + latlon[1], true);
				}
				Logger.v(Tag, "Exif data: lat = " + (lat != null ? lat : "null; ") + " lon = " + (lon != null ? lon : "null; ") + " date = " + (date != null ? date : "null; ") + " alt = " + (alt != null ? alt : "null; ") + " offset = " + (offset != null ? offset : "null; "), true);
				// A point needs a non-empty date, latitude and longitude; altitude and offset are
				// optional.
				if ((date != null) && (!date.equals("")) && (lat != null) && (!lat.equals("")) && (lon != null) && (!lon.equals(""))) {
					AddPhotoShareActivity.Exif exif_data = new AddPhotoShareActivity.Exif();
					exif_data.date = date;
					try {
						// The hemisphere reference tag is combined with the rational value to give
						// a signed degree. A conversion failure is only logged, and the coordinate
						// check below then decides.
						exif_data.lat = AddPhotoShareActivity.convertRationalLatLonToFloat(lat, exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF).toString());
					} catch (Exception e) {
						e.printStackTrace();
						Logger.e("AddPhotoShare", "Failed lat. Point not created", true);
					}
					try {
						exif_data.lon = AddPhotoShareActivity.convertRationalLatLonToFloat(lon, exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF).toString());
					} catch (Exception e) {
						e.printStackTrace();
						Logger.e("AddPhotoShare", "Failed lon. Point not created", true);
					}
					exif_data.file = camera_photo_path;
					if (alt != null) {
						try {
							// getAltitude is given 0 as its default. A throw is logged and the
							// altitude is left as it was.
							exif_data.alt = exif.getAltitude(0);
						} catch (Exception e) {
							e.printStackTrace();
							Logger.e("AddPhotoShare", "Failed altitude. Set 0", true);
						}
					}
					if ((offset != null) && (!offset.isEmpty())) {
						exif_data.offset = offset;
					}
					// A coordinate of exactly 0 is treated as missing data; the photo only
					// produces a toast.
					if ((exif_data.lat != 0) && (exif_data.lon != 0)) {
						Logger.v(Tag, "Coords not equal 0. Add photo to point.", true);
						// Two parallel paths follow: plain files when FileUtils reports the new
						// API is not required, and DocumentFile URIs otherwise. They differ in how
						// the JPEG is made and stored but share the thumbnail, time, name and
						// duplicate rules.
						if (!FileUtils.isNewApiRequired()) {
							File file = new File(camera_photo_path);
							File refactor = travelManager.refactorFileToJpg(file, Tag);
							// The JPEG produced here is the file stored on the point. Nothing
							// below runs, and no point is created, if it does not exist.
							if (refactor.exists()) {
								Logger.v(Tag, "File " + refactor.getAbsolutePath() + " exists.", true);
								// Thumbnails go to the travel's ToSend folder, created when
								// missing, under the same name as the JPEG, with 2000 passed as
								// the resize size.
								String thumbpath = travelManager.getTravelPath(id) + "/ToSend";
								File thumb = new File(thumbpath);
								if (!thumb.exists()) {
									thumb.mkdir();
								}
								File thumbnail = new File(thumb + "/" + refactor.getName());
								TravelManager.resizeImageFileMainThread(activity, refactor, thumbnail, 2000);
								TravelManager.TravelPoint point = new TravelManager.TravelPoint();

								// Rounded half up to 6 decimals; for example, 55.7558264 becomes
								// 55.755826.
								point.setLatitude(new BigDecimal(exif_data.lat).setScale(6, RoundingMode.HALF_UP).doubleValue());
								point.setLongitude(new BigDecimal(exif_data.lon).setScale(6, RoundingMode.HALF_UP).doubleValue());
								point.setAltitude(exif_data.alt);
								long time = 0;
								if ((offset != null) && (!offset.isEmpty())) {
									try {
										String[] tmr_str_data = exif_data.date.split(" ");

										// With an offset, the date part YYYY:MM:DD becomes
										// YYYY-MM-DD, is joined to hh:mm:ss by T and gets the
										// offset, such as +03:00, appended. The result is parsed
										// as an ISO offset date-time, or with SimpleDateFormat
										// before Android 8. A parse failure leaves time at 0.
										time = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? OffsetDateTime.parse(tmr_str_data[0].replace(":", "-") + "T" + tmr_str_data[1] + exif_data.offset).toEpochSecond() : (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(tmr_str_data[0].replace(":", "-") + "T" + tmr_str_data[1] + exif_data.offset).getTime()) / 1000;
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									// Without an offset, the EXIF date is parsed in the device's
									// default time zone.
									@SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

									try {
										time = format.parse(exif_data.date).getTime() / 1000;
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
								// A time of 0 means parsing failed, so the point keeps whatever
								// unix time it already had.
								if (time != 0) {
									point.setUnixtime(time);
									exif_data.time = time;
								}
                                try {
                                    String[] temp = exif_data.date.split(" ");
                                    String[] date2 = temp[0].split(":");
                                    String[] time2 = temp[1].split(":");
                                    // Builds the display name hh:mm/DD-MM-YYYY from the EXIF date;
                                    // if the date is malformed, the raw string is used instead.
                                    point.setNamePoint(time2[0] + ":" + time2[1] + "/" + date2[2] + "-" + date2[1] + "-" + date2[0]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    point.setNamePoint(exif_data.date);
                                }
								ArrayList<Long> times = new ArrayList<>();
								times.add(point.getUnixtime());
								// Looks up points of this travel at the same unix time. Only the
								// first match is compared in the distance check.
								ArrayList<TravelManager.PointStat> list = travelManager.checkPoint(times, id);
								if (list.size() == 0) {
									addPointOnFound(refactor, thumbpath, point);
								} else {
									// A point already exists at this time; create only if it is farther than 100 m away
									Location loc1 = new Location("GPS_PROVIDER");
									loc1.setLatitude(point.getLatitude());
									loc1.setLongitude(point.getLongitude());
									Location loc2 = new Location("GPS_PROVIDER");
									loc2.setLatitude(list.get(0).lat);
									loc2.setLongitude(list.get(0).lon);
									// Example: a match 80 m away rejects the photo and returns
									// false; a match 150 m away lets a second point be created at
									// the same time.
									if (loc1.distanceTo(loc2) > 100) {
										addPointOnFound(refactor, thumbpath, point);
									} else {
										Logger.v(Tag, "Create photo point is failure. Point list size not 0.", true);
										result = false;
									}
								}
							}
						} else {
							// The stored path string is parsed back into a URI, wrapped as a
							// single DocumentFile and converted to JPEG with the travel id.
							DocumentFile doc = DocumentFile.fromSingleUri(getApplication().getApplicationContext(), Uri.parse(camera_photo_path));
							DocumentFile refactor = travelManager.refactorFileToJpg(id, doc, Tag);
							if (refactor.exists()) {
								Logger.v(Tag, "File " + refactor.getUri().toString() + " exists.", true);
								String thumbpath = travelManager.getTravelPath(id) + "/ToSend";
								File thumb = new File(thumbpath);
								if (!thumb.exists()) {
									thumb.mkdir();
								}
								File thumbnail = new File(thumb + "/" + refactor.getName());
								TravelManager.resizeImageFileMainThread(activity, refactor, thumbnail, 2000);
								TravelManager.TravelPoint point = new TravelManager.TravelPoint();

								point.setLatitude(new BigDecimal(exif_data.lat).setScale(6, RoundingMode.HALF_UP).doubleValue());
								point.setLongitude(new BigDecimal(exif_data.lon).setScale(6, RoundingMode.HALF_UP).doubleValue());
								point.setAltitude(exif_data.alt);
								long time = 0;
								// Unlike the file branch, OffsetDateTime is used here with no
								// version check, and a single try covers both the offset parse and
								// the local time parse.
								try {
									String[] tmr_str_data = exif_data.date.split(" ");
									if ((offset != null) && (!offset.isEmpty())) {
										time = OffsetDateTime.parse(tmr_str_data[0].replace(":", "-") + "T" + tmr_str_data[1] + exif_data.offset).toEpochSecond();
									} else {
										@SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
										time = format.parse(exif_data.date).getTime() / 1000;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (time != 0) {
									point.setUnixtime(time);
									exif_data.time = time;
								}
								try {
									String[] temp = exif_data.date.split(" ");
									String[] date2 = temp[0].split(":");
									String[] time2 = temp[1].split(":");
									point.setNamePoint(time2[0] + ":" + time2[1] + "/" + date2[2] + "-" + date2[1] + "-" + date2[0]);
								} catch (Exception e) {
									e.printStackTrace();
									point.setNamePoint(exif_data.date);
								}
								ArrayList<Long> times = new ArrayList<>();
								times.add(point.getUnixtime());
								ArrayList<TravelManager.PointStat> list = travelManager.checkPoint(times, id);
								if (list.size() == 0) {
									addPointOnFoundNewApi(refactor, thumbpath, point);
								} else {
									// A point already exists at this time; create only if it is farther than 100 m away
									Location loc1 = new Location("GPS_PROVIDER");
									loc1.setLatitude(point.getLatitude());
									loc1.setLongitude(point.getLongitude());
									Location loc2 = new Location("GPS_PROVIDER");
									loc2.setLatitude(list.get(0).lat);
									loc2.setLongitude(list.get(0).lon);
									if (loc1.distanceTo(loc2) > 100) {
										addPointOnFoundNewApi(refactor, thumbpath, point);
									} else {
										Logger.v(Tag, "Create photo point is failure. Point list size not 0.", true);
										result = false;
									}
								}
							}
						}
					} else {
						Logger.e(Tag, "Error. Coords in exif is 0.", true);
						// The import runs on a worker thread, so the toast is posted to the UI
						// thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								CustomTools.ShowToast(activity, activity.getString(R.string.bad_file_import));
							}
						});
					}
				} else {
					Logger.e(Tag, "Error. Date or coords is null.", true);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							CustomTools.ShowToast(activity, activity.getString(R.string.bad_file_import));
						}
					});
				}
			}
		} else {
			Logger.e(Tag, "Error. Photo path is null. Photo is epsent.", true);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					CustomTools.ShowToast(activity, activity.getString(R.string.image_path_error));
				}
			});
			result = false;
		}
		return result;
	}

	private void addPointOnFoundNewApi(DocumentFile refactor, String thumbPath, TravelManager.TravelPoint point) {

		// Stores a DocumentFile photo on the point. The file system path is resolved from the file
		// scheme, then the real-path helper, then the tree URI helper. The file name comes from
		// that path, or from the document name when the path yields none.
		String path = TravelManager.getPhotoAlbumPath(getApplication().getApplicationContext(), travelManager.getTravelById(id));
		File photoalbum = new File(path);
		if (!photoalbum.exists()) {
			photoalbum.mkdir();
		}
		String pointPath = "";
		if (refactor.getUri().getScheme().equals("file")){
			pointPath = refactor.getUri().getPath();
		}else{
			pointPath = PointActivity.getRealPathFromURI_API19(getApplication().getApplicationContext(), refactor.getUri());
			if (pointPath == null){
				pointPath = FileUtils.getAbsoluteFileFromTreeUri(getApplication().getApplicationContext(), refactor.getUri());
			}
		}
		String[] fileParts = null;
		if (pointPath != null){
			fileParts = pointPath.split("/");
		}
		String fileName = "";
		if ((fileParts != null) && (fileParts.length != 0)){
			fileName = fileParts[fileParts.length - 1];
		}
		if (fileName.isEmpty()){
			fileName = refactor.getName();
		}

		if (!fileName.isEmpty()){
			// A photo outside the travel's album, or one with no resolvable path, is copied into
			// the album with its EXIF, and the point keeps only the copy's name. A photo already
			// inside the album keeps its full path.
			if ((pointPath == null) || !pointPath.contains(photoalbum.getAbsolutePath())) {
				File copyFile = new File(photoalbum, fileName);
				try {
					TravelManager.copy(getApplication().getApplicationContext(), refactor, copyFile);
					point.setImageFile(copyFile.getName());
					Logger.v(Tag, "Create photo point. Set image file is " + point.getImageFile(), true);
					TravelManager.copyExif(getApplication().getApplicationContext(), refactor.getUri(), copyFile.getAbsolutePath(), false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				if (pointPath != null){
					point.setImageFile(pointPath);
					Logger.v(Tag, "Create photo point. Set image file is " + point.getImageFile(), true);
				}
			}
		}else{
			if (pointPath != null){
				point.setImageFile(pointPath);
				Logger.v(Tag, "Create photo point. Set image file is " + point.getImageFile(), true);
			}
		}

		// The thumbnail is read from the ToSend folder that getPhotoFromFile wrote and is stored
		// on the point as a string.
		point.setThumbnail(TravelManager.bitmapToString(TravelManager.getBitmapWithoutRotate(getApplication().getApplicationContext(), thumbPath + "/" + refactor.getName())));
		point.setIconPoint(0);
		point.setPointType(3);
		Location loc = new Location("GPS_PROVIDER");
		loc.setLatitude(point.getLatitude());
		loc.setLongitude(point.getLongitude());
		loc.setAltitude(point.getAltitude());
		// Both photo point builders place the point by its unix time: findChildCode returns the
		// child code and the end-day value passed to createPointFromPhoto.
		TravelManager.PointPosition pos = travelManager.findChildCode(point.getUnixtime(), id);
		point.setChildCode(pos.childCode);
		travelManager.createPointFromPhoto(point, id, pos.endDay);
		// Added to points on the import thread, before loadPoint is posted, so the UI can read the
		// new points once the outcome arrives.
		points.add(point);
	}

	private void addPointOnFound(File refactor, String thumbPath, TravelManager.TravelPoint point) {

		// File-based counterpart of addPointOnFoundNewApi. The point stores the JPEG's absolute
		// path directly, with no copy into the album.
		point.setImageFile(refactor.getAbsolutePath());
		Logger.v(Tag, "Create photo point. Set image file is " + point.getImageFile(), true);
		point.setThumbnail(TravelManager.bitmapToString(TravelManager.getBitmapWithoutRotate(getApplication().getApplicationContext(), thumbPath + "/" + refactor.getName())));
		point.setIconPoint(0);
		point.setPointType(3);
		Location loc = new Location("GPS_PROVIDER");
		loc.setLatitude(point.getLatitude());
		loc.setLongitude(point.getLongitude());
		loc.setAltitude(point.getAltitude());
		TravelManager.PointPosition pos = travelManager.findChildCode(point.getUnixtime(), id);
		point.setChildCode(pos.childCode);
		travelManager.createPointFromPhoto(point, id, pos.endDay);
		points.add(point);
	}

	public void updateFolder(String app_folder, String map_folder, String mf_folder, String old_app_folder) {

		// Saves the new app and map folders. The map forge folder is saved only when
		// old_app_folder differs from mf_folder ignoring case. Travel data is then reloaded and
		// true is posted.
		new Thread(()->{
			App_Application.setNewAppFolder(getApplication().getApplicationContext(), app_folder);
			App_Application.setNewMapFolder(getApplication().getApplicationContext(), map_folder);
			if (!old_app_folder.equalsIgnoreCase(mf_folder)) {
				App_Application.setNewMapForgeFolder(getApplication().getApplicationContext(), mf_folder);
			}
			travelManager.initTravelData();
			updateFolder.postValue(true);
		}).start();
	}

	public void generateToken() {

		// Without a network connection it posts NO_INTERNET_CONNECTION at once with setValue, so
		// call it on the main thread. Otherwise a TokenTask on the manager's executor posts the
		// token.
		if (CustomTools.haveNetworkConnection(getApplication().getApplicationContext(), Tag)) {
			if (travelManager != null) {
				travelManager.getExecutorService().execute(new TokenTask());
			}
		} else {
			token.setValue(NO_INTERNET_CONNECTION);
		}
	}

	public void getNoSendTravels(TravelManager travelManager) {

		// Runs only while the preference set_no_sent_data is true and removes it after a full
		// scan, so one scan happens per setting of the flag. With no manager or travel list it
		// posts null and keeps the flag.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
		if (pref.getBoolean("set_no_sent_data", false)) {
			if ((travelManager != null) && (travelManager.getTravelsList() != null)) {
                taskStart.setValue(true);
				new Thread(() -> {
					List<NoSendTravel> list = new ArrayList<>();
					for (TravelManager.Travel travel : travelManager.getTravelsList()) {
						if (travel != null) {
                            Logger.v(Tag, "Start check no sended data to travel.", false);
							// Only travels with unsent data are updated and listed. Their
							// data-present flag comes from the total point count, which is 0 when
							// the counter is null.
							int count = travelManager.getNoSendData(travel.getId());
							TravelManager.PointsCounter counter = travelManager.getPointCount(travel.getId());
							int count2 = 0;
							if (counter != null){
								count2 = counter.getTotalCount();
							}
							boolean is_nosend = (count != 0) ? true : false;
							if (is_nosend) {
								travel.setNoSendData(count != 0);
                                travel.setDataPresent(count2 != 0);
								travelManager.setTravelDataPresent(travel);
								list.add(new NoSendTravel(travel.getId(), count));
							}
                            Logger.v(Tag, "End check no sended data to travel. Count = " + count, false);
						}
					}
					pref.edit().remove("set_no_sent_data").apply();
					noSendTravelsData.postValue(list);
					taskStart.postValue(false);
				}).start();
			} else {
				noSendTravelsData.setValue(null);
			}
		}
	}

	public GetPointTask getPoint(int id, boolean update){

		// Queues a GetPointTask and returns it whether or not it was queued. Results arrive
		// through pointTaskData, tagged with the id and the update flag.
		GetPointTask task = new GetPointTask(id, update);
		if (travelManager != null) {
			travelManager.getExecutorService().execute(task);
		}
		return task;
	}

	public MutableLiveData<Boolean> getCalcDistanceState() {
		return calcDistanceState;
	}

	public TravelManager.Travel getCurrentTravel() {
		return currentTravel;
	}

	public MutableLiveData<Boolean> getDaysState() {
		return daysState;
	}

	public MutableLiveData<Integer> getDeleteNotSyncedTravelResult() {
		return deleteNotSyncedTravelResult;
	}

	public MutableLiveData<Integer[]> getDeletePoints() {
		return deletePoints;
	}

	public MutableLiveData<Integer> getDeleteServerTravelResult() {
		return deleteServerTravelResult;
	}

	public MutableLiveData<TravelManager.TravelIndicator> getIndicatorData() {
		return indicatorData;
	}

	public MutableLiveData<String> getLoadData() {
		return loadData;
	}

	public MutableLiveData<Boolean[]> getLoadPoint() {
		return loadPoint;
	}

	public int getLoadPosition() {
		return position;
	}

	public MutableLiveData<List<NoSendTravel>> getNoSendTravelsData() {
		return noSendTravelsData;
	}

	public int getNotifyLaunchMode() {
		return notifyLaunchMode;
	}

	public String getPhotoDescription() {
		return photoDescription;
	}

	public String getPhotoName() {
		return photoName;
	}

	public MutableLiveData<PointData> getPointTaskData() {
		return pointTaskData;
	}

	public List<TravelManager.TravelPoint> getPoints() {
		return points;
	}

	public MutableLiveData<TravelManager.PointsCounter> getPointsCounterData() {
		return pointsCounterData;
	}

	public MutableLiveData<ArrayList<TravelManager.TravelPoint>> getPointsData() {
		return pointsData;
	}

	public int getPublishMode() {
		return publishMode;
	}

	public String getPublishName() {
		return publishName;
	}

	public MutableLiveData<TravelParamsViewModel.AddTravelResult> getResendData() {
		return resendData;
	}

	public ArrayList<SocialLink> getSelectedLinks() {
		return selectedLinks;
	}

	public boolean getSendChecked() {
		return sendChecked;
	}

	public MutableLiveData<TravelManager.SendInfo> getSendInfoData() {
		return sendInfoData;
	}

	public MutableLiveData<List<String>> getSendPointsResult() {
		return sendPointsResult;
	}

	public MutableLiveData<TravelManager.TravelStatInfo> getStatInfoData() {
		return statInfoData;
	}

	public UUID getSyncId() {
		return syncId;
	}

	public MutableLiveData<Boolean> getTaskStart() {
		return taskStart;
	}

	public MutableLiveData<Integer> getToken() {
		return token;
	}

	public MutableLiveData<ArrayList<TravelManager.Travel>> getTrackData() {
		return trackData;
	}

	public MutableLiveData<String> getTravelData() {
		return travelData;
	}

	public MutableLiveData<Boolean> getUpdateFolder() {
		return updateFolder;
	}

	public void setCurrentTravel(TravelManager.Travel currentTravel) {
		this.currentTravel = currentTravel;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLoadPosition(int position) {
		this.position = position;
	}

	public void setMenuAdapterPosition(int adapterPosition) {
		menuAdapterPosition = adapterPosition;
	}

	public void setNotifyLaunchMode(int notifyLaunchMode) {
		this.notifyLaunchMode = notifyLaunchMode;
	}

	public void setPhotoDescription(String photoDescription) {
		this.photoDescription = photoDescription;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

	public void setPublishMode(int publishMode) {
		this.publishMode = publishMode;
	}

	public void setPublishName(String publishName) {
		this.publishName = publishName;
	}

	public void setSelectedLinks(ArrayList<SocialLink> selectedLinks) {
		this.selectedLinks = selectedLinks;
	}

	public void setSendChecked(boolean sendChecked) {
		this.sendChecked = sendChecked;
	}

	public void setSyncId(UUID syncId) {
		this.syncId = syncId;
	}

	/**
	 * Loads every point of a travel on the manager's executor and posts the list, or null when the
	 * load is skipped.
	 */
	private class PointTask implements Runnable {

		private int travelId;
		private ArrayList<TravelManager.TravelPoint> list;

		public PointTask(int id) {

			travelId = id;
		}

		@Override
		public void run() {

			// The guard reads the model's id field, not travelId, so the load is skipped while
			// that field is -1 even if travelId is valid.
			if ((id != -1) && (travelManager != null)) {
				if (Commons.checkWritePermission(getApplication().getApplicationContext())){
					list = travelManager.getPointsById(travelId);
				}
			}
			pointsData.postValue(list);
		}
	}

	/**
	 * Creates a random app token and asks the server to accept it. Posts the token on success and
	 * -1 otherwise.
	 */
	private class TokenTask implements Runnable {

		String result = "";
		int apptoken = 0;
		SharedPreferences pref;
		String username;
		long time = 0;

		public TokenTask() {

			pref = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
			username = pref.getString("pref_lgt_login", "");
		}

		@Override
		public void run() {
			Logger.i(Tag, "Get token for payment", false);
			// nextInt(999000000) + 1000000 yields a value from 1,000,000 to 999,999,999 inclusive.
			apptoken = new SecureRandom().nextInt(999000000) + 1000000;
			if (!username.equals("")) {
				result = Commons.getToken(getApplication().getApplicationContext(), apptoken);
			} else {
				// Without a stored login no server call is made and the result is set to 1000, so
				// the token is accepted.
				result = "1000";
			}
			if ((result != null) && (result.length() != 0)) {
				time = System.currentTimeMillis();
			}
            Logger.i(Tag, "Token " + apptoken + " created. Result: " + result, false);
			int token_result = -1;
			// Success needs a result containing 1000 and no more than 60 s between the stamp of
			// time, taken right after a non-empty result, and this check.
			if ((result != null) && (result.length() != 0) && (result.contains("1000")) && (System.currentTimeMillis() - time < 60000)) {
				token_result = apptoken;
			}
			token.postValue(token_result);
		}
	}

	/**
	 * Builds a StatModel for ViewModelProvider without checking modelClass. The travel id given to
	 * the constructor is stored but not passed on, so callers set the id through setId or
	 * loadTravelStat.
	 */
	public static class StatViewModelFactory implements ViewModelProvider.Factory {

		private Application mApplication;
		private int id;

		public StatViewModelFactory(Application application, int travel_id) {

			mApplication = application;
			id = travel_id;
		}

		@Override
		public <T extends ViewModel> T create(Class<T> modelClass) {

			return (T) new StatModel(mApplication);
		}
	}

	/**
	 * A travel id paired with its count of unsent data, as listed by getNoSendTravels.
	 */
	public static class NoSendTravel{

		public int id, count;

		public NoSendTravel(int id, int count){

			this.count = count;
			this.id = id;
		}
	}

	/**
	 * Result of GetPointTask: the requested id, the last point or null, and the caller's update
	 * flag passed back unchanged.
	 */
	public static class PointData{

		public TravelManager.TravelPoint point;
		public int id = 0;
		public boolean update = false;

		public PointData(int id, TravelManager.TravelPoint point, boolean update){

			this.id = id;
			this.point = point;
			this.update = update;
		}
	}

	/**
	 * Loads the last point of a travel. For the current trip with tracking started, the cache is
	 * first written to the database so the newest point is included. PointData is posted even when
	 * the manager is missing, with a null point.
	 */
	public class GetPointTask implements Runnable{

		private int id = 0;
		private boolean update = false;
		private TravelManager.TravelPoint point;

		public GetPointTask(int id, boolean update){

			this.id = id;
			this.update = update;
		}

		@Override
		public void run() {

			if ((travelManager != null)){
				TravelManager.Travel travel = travelManager.getTravelById(id);
				if (travel != null){
					if (travel.getIsCurrent() == TravelManager.TRIP_CURRENT){
						if (travelManager.isTravelStarted()){
							travelManager.writeCacheToDB();
						}
					}
				}
				point = travelManager.getLastPointsById(id);
			}
			pointTaskData.postValue(new PointData(id, point, update));
		}
	}
}
