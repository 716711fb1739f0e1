/*
 * Shows one point of a travel and lets the user edit it, swiping through the travel's points in an
 * image pager while a tab pager shows description, info and publish pages for the selected point.
 * onCreate reads the point (Gson JSON), the travel id and an optional day filter from the intent,
 * then loads, filters and sorts the travel's points. It also registers LiveData observers on
 * PointActivityViewModel that handle background send, load, resend, rotate and image results. The
 * field point holds the current selection and is replaced by page changes, slider results and
 * state restored through DataFragment; edits are saved with TravelManager.updateLocalPoint under
 * the travel id. New or rotated images are resized into the travel's ToSend folder, and a
 * "loadimage" broadcast then tells the resumed ImageFragment page to redraw.
 */
package com.app.LiveGPSTracker.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.content.CursorLoader;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.models.PointActivityViewModel;
import com.app.LiveGPSTracker.app.models.StatModel;
import com.app.LiveGPSTracker.app.socials.PublishFragment;
import com.app.lgt.permissions.PermissionActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.lib.customtools.CustomTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The nested ImageFragment and both pager adapters read id, point, travelPoints, fab, the rotate
 * buttons and imagePager directly. onCreate must therefore fill travelPoints before it builds the
 * adapters.
 */
public class PointActivity extends FragmentActivity
{
	/**
	 * Used as the log tag in attachBaseContext, and also passed to refactorFileToJpg when a picked
	 * image is converted.
	 */
	private final String Tag = getClass().getName();
	private SimpleFragmentPagerAdapter adapter;
	private MyFragmentPagerAdapter imageAdapter;
	private TabLayout tabLayout;
	private ViewPager viewPager, imagePager;
	private TextView nameText, locationText;
	private FloatingActionButton fab, rightRotateButton, leftRotateButton;
	private ImageView shareButton;
	private Button sendButton, loadButton;
	private TravelManager travelManager;
	private TravelManager.TravelPoint point;
	private TravelManager.Travel currentTravel;
	/**
	 * Travel id taken from the intent extra "id", or 0 when the extra is absent. Every
	 * TravelManager lookup, path and updateLocalPoint call in this class is keyed by it.
	 */
	private int id = 0;
	/**
	 * Request codes for the image chooser and for SliderActivity. They must differ so
	 * onActivityResult can tell the two results apart.
	 */
	private final int PICK_IMAGE = 1000;
	private static final int SLIDER_REQUEST = 1001;
	/**
	 * The travel's points after the day filter and sort. Pager position i of the image pager maps
	 * to travelPoints.get(i), so the list must keep its order and size once the adapters exist.
	 */
	private ArrayList<TravelManager.TravelPoint> travelPoints;
	/**
	 * One progress dialog shared by the rotate buttons and the observers. Creating a new one
	 * replaces the reference, so only the latest dialog can be dismissed through this field.
	 */
	private ProgressDialog pd;
	private DataFragment dataFragment;
	/**
	 * True from onCreate or onResume until onStop. ImageFragment.loadImage does nothing while it
	 * is false.
	 */
	private boolean isRunning = false;
	/**
	 * Comma-separated numbers compared against each point's child code. An empty string means no
	 * filtering.
	 */
	private String selectedDays = "";
	private PointActivityViewModel viewModel;
	private ImageView pointImage;
	/**
	 * Stores which button started the notification-permission request (2 send, 3 load, 4 share) so
	 * notificationLauncher can repeat that action. Being a ViewModel, it survives configuration
	 * changes.
	 */
	private StatModel statModel;

	/**
	 * Wraps the base context with the app's locale before passing it to super, so resources
	 * resolve in that language. SplitCompat.installActivity then makes resources from installed
	 * split modules available to this activity.
	 */
	@Override
	protected void attachBaseContext(Context newBase)
	{
		Logger.v(Tag, "OnAttach", false);
		super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
		SplitCompat.installActivity(this);
	}

	/**
	 * The order matters here. Observers are registered first, the intent and DataFragment then set
	 * point and id, and travelManager is fetched before the point list is loaded. The adapters are
	 * created last because MyFragmentPagerAdapter sizes its fragment array from
	 * travelPoints.size() when it is constructed.
	 */
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Commons.initLocale(this);

		isRunning = true;
		setContentView(R.layout.point_activity_layout);

		viewModel = new ViewModelProvider(this).get(PointActivityViewModel.class);
		statModel = new ViewModelProvider(this).get(StatModel.class);

		// A true value shows a non-cancelable progress dialog if none is showing, and false
		// dismisses it. Exceptions from show and dismiss are ignored.
		viewModel.getTaskStart().observe(this, data -> {
			if (!data)
			{
				if (pd != null && pd.isShowing())
				{try{pd.dismiss();}catch (Exception e){}}
			} else {
				if (pd == null || !pd.isShowing())
				{
					pd = new ProgressDialog(this);
					pd.setMessage(getString(R.string.load_message));
					pd.setCancelable(false);
					try{pd.show();}catch (Exception e){}
				}
			}
		});

		// data[0] of 1000 shows the success toast and 1011 starts sendPoint; other values only
		// clear the value. Setting null afterwards stops LiveData from redelivering the same
		// result and repeating the action when the observer reattaches.
		viewModel.getResendPoint().observe(this, data -> {
			if (data != null)
			{
				int result = data[0];
				if(result == 1000)
					CustomTools.ShowToast(this, getString(R.string.map_loaded_notif_desc));
				if(result == 1011)
					sendPoint();
				viewModel.getResendPoint().setValue(null);
			}
		});

		// data[0] is the raw server reply; null, empty and "-2" are skipped without a message. The
		// reply is parsed as a JSON array, and only the "result" field of its first object is
		// read.
		viewModel.getSendPoint().observe(this, data -> {
			if (data != null)
			{
				if (data[0] != null && data[0].length() != 0 && !data[0].equals("-2"))
				{
					try
					{
						JSONArray jsonArray = new JSONArray(data[0]);
						String result = jsonArray.getJSONObject(0).getString("result");
						// On "1000" the point is marked sent (sendId 1) and saved, its ToSend copy
						// is deleted and a toast is shown. Any other code is passed to
						// showRequestError, and a JSON error is only printed.
						if (result.equals("1000"))
						{
							point.setSendId(1);
							travelManager.updateLocalPoint(point, id);
							delOldThumb();
							CustomTools.ShowToast(
									getApplication().getApplicationContext(),
									getApplication().getApplicationContext().getString(R.string.map_loaded_notif_desc)
							);
						} else
							showRequestError(result);
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				viewModel.getSendPoint().setValue(null);
			}
		});

		// Parses the reply the same way as the send observer. A "-2", null or empty reply shows
		// the generic loading error, and the value is reset to null at the end.
		viewModel.getLoadPoint().observe(this, data -> {
			if (data != null)
			{
				if (data[0] != null && data[0].length() != 0)
				{
					if (!data[0].equals("-2"))
					{
						try
						{
							JSONArray jsonArray = new JSONArray(data[0]);
							String result;
							JSONObject json = jsonArray.getJSONObject(0);
							result = json.getString("result");

							// Every field that is present, non-null and non-empty is copied into
							// point. Each is parsed on its own, so a bad number leaves that one
							// field unchanged while the others still apply.
							if (result.equals("1000"))
							{
								String param;
								if (!json.isNull("lat"))
								{
									param = json.getString("lat");
									if (!param.equals(""))
									{
										try
										{
											point.setLatitude(Double.parseDouble(param));
										} catch (NumberFormatException e)
										{
											e.printStackTrace();
										}
									}
								}

								if (!json.isNull("lng"))
								{
									param = json.getString("lng");
									if (!param.equals(""))
									{
										try
										{
											point.setLongitude(Double.parseDouble(param));
										} catch (NumberFormatException e)
										{
											e.printStackTrace();
										}
									}
								}

								if (!json.isNull("utime"))
								{
									param = json.getString("utime");
									if (!param.equals(""))
									{
										try
										{
											point.setUnixtime(Long.parseLong(param));
										} catch (NumberFormatException e)
										{
											e.printStackTrace();
										}
									}
								}

								// dt is split on a space into date and time, and the dashes and
								// colons are stripped. For example "YYYY-MM-DD hh:mm:ss" becomes
								// the date "YYYYMMDD" and the time "hhmmss".
								if (!json.isNull("dt"))
								{
									param = json.getString("dt");
									if (!param.equals(""))
									{
										String dt[] = param.split(" ");
										try
										{
											point.setmDate(dt[0].replace("-", ""));
											point.setmTime(dt[1].replace(":", ""));
										} catch (NumberFormatException e)
										{
											e.printStackTrace();
										}
									}
								}

								if (!json.isNull("icon"))
								{
									param = json.getString("icon");
									if (!param.equals(""))
									{
										try
										{
											point.setIconPoint(Integer.parseInt(param));
										} catch (NumberFormatException e)
										{
											e.printStackTrace();
										}
									}
								}

								if (!json.isNull("name"))
								{
									param = json.getString("name");
									if (!param.equals(""))
									{
										try
										{
											point.setNamePoint(param);
										} catch (NumberFormatException e)
										{
											e.printStackTrace();
										}
									}
								}

								// Unlike name, desc has no empty-string check, so an empty server
								// description clears the local one.
								if (!json.isNull("desc"))
								{
									param = json.getString("desc");
									try
									{
										point.setDescPoint(param);
									} catch (NumberFormatException e)
									{
										e.printStackTrace();
									}
								}

								// Azimuth and battery are parsed as doubles and rounded to the
								// nearest int, so "12.6" becomes 13 and "12.4" becomes 12.
								if (!json.isNull("azimuth"))
								{
									param = json.getString("azimuth");
									if (!param.equals(""))
									{
										try
										{
											point.setAzimuth((int) Math.round(Double.parseDouble(param)));
										} catch (NumberFormatException e)
										{
											e.printStackTrace();
										}
									}
								}

								if (!json.isNull("speed"))
								{
									param = json.getString("speed");
									if (!param.equals(""))
									{
										try
										{
											point.setSpeed(Double.parseDouble(param));
										} catch (NumberFormatException e)
										{
											e.printStackTrace();
										}
									}
								}

								if (!json.isNull("alt"))
								{
									param = json.getString("alt");
									if (!param.equals(""))
									{
										try
										{
											point.setAltitude(Double.parseDouble(param));
										} catch (NumberFormatException e)
										{
											e.printStackTrace();
										}
									}
								}

								if (!json.isNull("battery"))
								{
									param = json.getString("battery");
									if (!param.equals(""))
									{
										try
										{
											point.setCharge((int) Math.round(Double.parseDouble(param)));
										} catch (NumberFormatException e)
										{
											e.printStackTrace();
										}
									}
								}

								if (!json.isNull("accuracy"))
								{
									param = json.getString("accuracy");
									if (!param.equals(""))
									{
										try
										{
											point.setAccuracy(Double.parseDouble(param));
										} catch (NumberFormatException e)
										{
											e.printStackTrace();
										}
									}
								}

								if (!json.isNull("hdop"))
								{
									param = json.getString("hdop");
									if (!param.equals(""))
									{
										try
										{
											point.setHdop(Double.parseDouble(param));
										} catch (NumberFormatException e)
										{
											e.printStackTrace();
										}
									}
								}

								// For points of type 3 (the type this class sets when an image is
								// attached) the JSON goes to viewModel.loadImage. The labels, tabs
								// and local save are then done by the getLoadImage observer
								// instead of here, and the progress dialog is not dismissed in
								// this branch.
								if (point.getPointType() == 3)
									viewModel.loadImage(json, point, currentTravel);
								else
								{
									nameText.setText(point.getNamePoint());
									locationText.setText(String.format(Locale.US, "%.6f", point.getLatitude())
											+ ", " + String.format(Locale.US, "%.6f", point.getLongitude()));

									// A tab fragment is null until its page has been created, and
									// in that case it is simply not updated here.
									if (adapter != null && adapter.getFragment(0) != null)
										((DescFragment) adapter.getFragment(0)).setDescEdit(point.getDescPoint());
									if (adapter != null && adapter.getFragment(1) != null)
										((InfoFragment) adapter.getFragment(1)).setParams(point);

									travelManager.updateLocalPoint(point, id);
									if(pd != null) pd.dismiss();
								}

							} else
							{
								showRequestError(result);
								if (pd != null) pd.dismiss();
							}

						}
						catch (JSONException e)
						{
							e.printStackTrace();
							Logger.e("Point editor", "Error loading point data. Json failed", true);
						}
					} else
						CustomTools.ShowToast(getApplicationContext(), getString(R.string.error_loading));
				} else
					CustomTools.ShowToast(getApplicationContext(), getString(R.string.error_loading));
				viewModel.getLoadPoint().setValue(null);
			}
		});

		// data.path becomes the point's image file and the labels and tabs are refreshed. On
		// success, data.outFile is resized into the ToSend folder with 2000 as the size argument.
		// The resize callback builds the thumbnail from that copy, saves the point, runs
		// delOldThumb and broadcasts "loadimage".
		viewModel.getLoadImage().observe(this, data -> {
			if (data != null)
			{
				point.setImageFile(data.path);
				nameText.setText(point.getNamePoint());
				locationText.setText(String.format(Locale.US, "%.6f", point.getLatitude())
						+ ", " + String.format(Locale.US, "%.6f", point.getLongitude()));

				if (adapter != null && adapter.getFragment(0) != null)
					((DescFragment) adapter.getFragment(0)).setDescEdit(point.getDescPoint());
				if (adapter != null && adapter.getFragment(1) != null)
					((InfoFragment) adapter.getFragment(1)).setParams(point);

				if (!data.error)
				{
					File file = new File(data.outFile);
					String folder_main = travelManager.getTravelPath(id) + "/ToSend";
					File f = new File(folder_main);
					// mkdir creates only the last directory, so the travel path returned by
					// getTravelPath must already exist.
					if (!f.exists()) f.mkdir();

					TravelManager.resizeImageFile(getApplicationContext(), file, new File(folder_main + "/" + file.getName()), 2000, () -> {
						point.setThumbnail(TravelManager.bitmapToString(TravelManager.getBitmap(getApplicationContext(), folder_main + "/" + file.getName())));
						travelManager.updateLocalPoint(point, id);
						delOldThumb();
						// The broadcast reaches the ImageFragment pages that have registered their
						// receiver in onResume.
						if (imageAdapter != null)
							sendBroadcast(new Intent("loadimage"));
					});
				} else
				{
					if (pd != null) pd.dismiss();
					CustomTools.ShowToast(getApplicationContext(), getString(R.string.error_loading));
				}

				viewModel.getLoadImage().setValue(null);
			}
		});

		// Reads the extras "point" (a TravelPoint as Gson JSON), "id" (getInt returns 0 when
		// missing) and the optional "days".
		Intent intent = getIntent();
		if (intent != null){
			if (intent.getExtras() != null){
				String pointS = intent.getExtras().getString("point");
				if (pointS != null && pointS.length() != 0)
					point = new Gson().fromJson(pointS, TravelManager.TravelPoint.class);

				id = intent.getExtras().getInt("id");
				if (intent.getExtras().containsKey("days"))
					selectedDays = intent.getExtras().getString("days");
			}
		}

		// DataFragment is found or added under the tag "data" and holds the current point across
		// recreation. When it already has a point, that point overrides the one from the intent.
		FragmentManager fm = getSupportFragmentManager();
		dataFragment = (DataFragment)fm.findFragmentByTag("data");
		if (dataFragment == null)
		{
			dataFragment = new DataFragment();
			fm.beginTransaction().add(dataFragment, "data").commit();
			if (dataFragment.getData() != null)
				point = dataFragment.getData();
		} else
		{
			if (dataFragment.getData() != null)
				point = dataFragment.getData();
		}
	
		tabLayout = (TabLayout) findViewById(R.id.table_layout);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		imagePager = (ViewPager) findViewById(R.id.image_pager);
		nameText  = (TextView)findViewById(R.id.name_text);
		locationText  = (TextView)findViewById(R.id.location_text);

		fab = (FloatingActionButton) findViewById(R.id.fab_photo);

		shareButton = (ImageView) findViewById(R.id.share_button);
		sendButton = (Button) findViewById(R.id.send_btn);
		loadButton = (Button) findViewById(R.id.load_btn);
		rightRotateButton = (FloatingActionButton) findViewById(R.id.fab_rotate_right);
		leftRotateButton = (FloatingActionButton) findViewById(R.id.fab_rotate_left);

		// travelManager comes from the application singleton and must be set before the travel and
		// point lookups below.
		travelManager = App_Application.getInstance().getTravelManager();

		// Each rotate click opens a fresh progress dialog and asks the view model to rotate the
		// current point's image, by -90 for the left button and 90 for the right. The
		// getBitmapData observer dismisses the dialog.
		leftRotateButton.setOnClickListener(view -> {
			pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.load_message));
			pd.setCancelable(false);
			pd.show();
			viewModel.rotate(-90, point, id);
		});

		rightRotateButton.setOnClickListener(view -> {
			pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.load_message));
			pd.setCancelable(false);
			pd.show();
			viewModel.rotate(90, point, id);
		});

		// Shows the out-of-memory alert once and resets the flag to false so it does not show
		// again on reattach.
		viewModel.getOutMemoryState().observe(this, data -> {
			if (data)
			{
				new AlertDialog.Builder(this)
						.setTitle(R.string.error)
						.setMessage(R.string.out_memory_error)
						.setPositiveButton(R.string.close, null)
						.show();
				viewModel.getOutMemoryState().setValue(false);
			}
		});

		// When the rotation result is correct, the rotated file is resized into ToSend. The
		// callback then updates both point and the list entry at the current pager position,
		// because point can be a separate object, for example one rebuilt from the intent JSON.
		// The dialog is dismissed whether or not isCorrect is set.
		viewModel.getBitmapData().observe(this, data -> {
			if (data != null)
			{
				if (data.isCorrect)
				{
					final File imageFile = new File(data.imageFile);

					String folder_main = travelManager.getTravelPath(id) + "/ToSend";
					File f = new File(folder_main);
					if(!f.exists()) f.mkdir();

					// Runs before the point gets its new image path, so it deletes the ToSend copy
					// of the previous image file.
					delOldThumb();

					TravelManager.resizeImageFile(getApplicationContext(), imageFile, new File(folder_main+"/"+imageFile.getName()), 2000, new TravelManager.OnResizeFile()
					{
						@Override
						public void OnResize()
						{
							point.setImageFile(imageFile.getAbsolutePath());
							point.setThumbnail(TravelManager.bitmapToString(TravelManager.getBitmap(getApplicationContext(), folder_main+"/"+imageFile.getName())));
							point.setIconPoint(0);
							point.setPointType(3);

							// Sets the image path, thumbnail, icon 0 and type 3 on the list entry
							// so the pager page shows the same state as point.
							getPoint(imagePager.getCurrentItem()).setImageFile(imageFile.getAbsolutePath());
							getPoint(imagePager.getCurrentItem()).setThumbnail(TravelManager.bitmapToString(TravelManager.getBitmap(getApplicationContext(), folder_main+"/"+imageFile.getName())));
							getPoint(imagePager.getCurrentItem()).setIconPoint(0);
							getPoint(imagePager.getCurrentItem()).setPointType(3);

							travelManager.updateLocalPoint(point, id);
							sendBroadcast(new Intent("loadimage"));
						}
					});
				}
				viewModel.getBitmapData().setValue(null);
				if (pd != null && pd.isShowing()) pd.dismiss();
			}
		});

		// currentTravel and travelPoints are loaded only when travelManager is present.
		if(travelManager != null)
		{
			currentTravel = travelManager.getTravelById(id);
			travelPoints = travelManager.getPointsById(id);
		}

		// The list is walked backwards so removing index i does not shift items not yet visited. A
		// point is kept if its child code equals any listed day, and an entry that cannot be
		// parsed counts as 1. For example, "2,5" keeps points with child code 2 or 5.
		if(selectedDays.length() != 0)
		{
			String day[] = selectedDays.split(",");
			int dateWeek;
			for (int i = travelPoints.size()-1; i >= 0; i--)
			{
				boolean remove = true;
				for (String s : day)
				{
					try
					{
						dateWeek = Integer.parseInt(s);
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
						dateWeek = 1;
					}

					if (travelPoints.get(i).getChildCode() == dateWeek)
					{
						remove = false;
					}
				}
				if(remove) travelPoints.remove(i);
			}
		}

		// The sort preference stores the id of a radio button, defaulting to R.id.b1 (DateUpComp).
		// At most one branch matches, and an unknown id leaves the list in the order getPointsById
		// returned.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int sort = settings.getInt("sort_type", R.id.b1);

		if(sort == R.id.b1) Collections.sort(travelPoints, new PointFragment.DateUpComp());
		if(sort == R.id.b2) Collections.sort(travelPoints, new PointFragment.DateDownComp());
		if(sort == R.id.b3) Collections.sort(travelPoints, new PointFragment.TypeComp());
		if(sort == R.id.b4) Collections.sort(travelPoints, new PointFragment.NameUpComp());
		if(sort == R.id.b5) Collections.sort(travelPoints, new PointFragment.NameDownComp());

		adapter = new SimpleFragmentPagerAdapter(this, getSupportFragmentManager());

		// BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible ImageFragment. Since the
		// fragments register their receiver in onResume, a "loadimage" broadcast reaches just that
		// page.
		imageAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

		viewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// ViewPager raises any limit below 1 to 1, so the neighbouring tab pages are still kept
		// alive.
		viewPager.setOffscreenPageLimit(0);

		imagePager.setAdapter(imageAdapter);

		// Opens the pager on the entry whose id matches point. If none matches, it stays on page
		// 0.
		for (int i = 0; i < travelPoints.size(); i++) {
			if (travelPoints.get(i).getId() == point.getId()) {
				imagePager.setCurrentItem(i);
				break;
			}
		}

		tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorAccent));

		// An empty name is shown as the "no name" placeholder, while point keeps the empty string.
		if (point != null)
		{
			nameText.setText(point.getNamePoint().equals("") ? getString(R.string.noname_point) : point.getNamePoint());
			locationText.setText(String.format(Locale.US, "%.6f", point.getLatitude())
					+ ", " + String.format(Locale.US, "%.6f", point.getLongitude()));
		}

		// A point that was sent (sendId not 0) but has no site id gets the resend dialog instead.
		// Otherwise a chooser for a single image opens, and its result arrives under PICK_IMAGE.
		fab.setOnClickListener(view -> {
			if (point.getSendId() != 0 && point.getSiteid() == 0)
				resendDialog();
			else
			{
				Intent intent12 = new Intent();
				intent12.setType("image/*");
				intent12.setAction(Intent.ACTION_GET_CONTENT);
				intent12.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
				startActivityForResult(Intent.createChooser(intent12, "Select Picture"), PICK_IMAGE);
			}
		});
		
		nameText.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View p1)
			{
				editNameDialog();
			}
		});

		// Share, send and load each require POST_NOTIFICATIONS. Without it, the button's mode (4,
		// 2 or 3) is stored and PermissionActivity is started, and notificationLauncher repeats
		// the matching click when it returns.
		shareButton.setOnClickListener(view -> {
			if(CustomTools.check_permission(this, Manifest.permission.POST_NOTIFICATIONS))
			{
				shareButtonClick();
			}
			else
			{
				statModel.setNotifyLaunchMode(4);
				PermissionActivity.startLauncher(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, notificationLauncher);
			}
		});

		sendButton.setOnClickListener(view -> {
			if(CustomTools.check_permission(this, Manifest.permission.POST_NOTIFICATIONS))
			{
				sendButtonClick();
			}
			else
			{
				statModel.setNotifyLaunchMode(2);
				PermissionActivity.startLauncher(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, notificationLauncher);
			}
		});

		loadButton.setOnClickListener(view -> {
			if(CustomTools.check_permission(this, Manifest.permission.POST_NOTIFICATIONS))
			{
				loadButtonClick();
			}
			else
			{
				statModel.setNotifyLaunchMode(3);
				PermissionActivity.startLauncher(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, notificationLauncher);
			}
		});

		// The listener is added after the initial setCurrentItem, so selecting the first page in
		// onCreate does not trigger it; onCreate sets the labels itself.
		imagePager.addOnPageChangeListener(adapterChangeListener);
	}

	/**
	 * A stored login or a stored password is enough to continue. Without a site id it falls back
	 * to the resend dialog; otherwise it confirms and then shares a text built from the point and
	 * travel statistics.
	 */
	private void shareButtonClick()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String pref_lgt_login = prefs.getString("pref_lgt_login", "");
		String pref_lgt_password = prefs.getString("pref_lgt_passwd", "");

		if (!pref_lgt_login.equals("") || !pref_lgt_password.equals("")){
			if (point.getSiteid() == 0) {
				resendDialog();

			} else {
				new AlertDialog.Builder(this)
						.setMessage(getString(R.string.share_alert_point))
						.setCancelable(false)
						.setPositiveButton("OK", (dialog, id1) -> {
							Logger.i("Point editor", WebApi.getHttpsDomainPath(getApplicationContext()) + "/point_"+point.getSiteid()+".html", false);

							String versionName = "";
							try
							{
								versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
							}
							catch (PackageManager.NameNotFoundException e)
							{
								e.printStackTrace();
							}

							TravelManager.TravelStatInfo ti = travelManager.getTravelInfoById(id);
							// The travel distance is divided by 1000 and later rounded up to two
							// decimals. For example, 12341 becomes 12.341 and then 12.35.
							float dist = Float.valueOf(ti.getDistanceWay())/1000;
							// Days since creation, counting both values in seconds and rounding to
							// the nearest day; a result of 0 becomes 1. For example, 129600 s is
							// 1.5, which rounds to 2, and 36000 s is about 0.42, which rounds to 0
							// and then becomes 1.
							long days = Math.round((System.currentTimeMillis()/1000 - ti.getCreatedDate())/86400f);
							days = days == 0 ? 1 : days;

							// The distance uses String.format without a locale, so its decimal
							// separator follows the device locale, unlike the coordinate labels,
							// which use Locale.US.
							String info = getString(R.string.point_share_message,
									point.getNamePoint(),
									String.valueOf(point.getLatitude()+", "+point.getLongitude()),
									travelManager.getTravelById(id).getTravelName(),
									String.format("%.2f", new BigDecimal(dist).setScale(2, RoundingMode.UP).doubleValue()),
									days,
									TravelManager.getNormalDate(ti.getCreatedDate()),
									TravelManager.getNormalDate(ti.getFinishedDate()),
									point.getSiteid(),
									travelManager.getTravelById(id).getSiteId(),
									WebApi.getHttpsDomainPath(getApplicationContext()));

							// versionName stays empty if the package lookup fails.
							info += getString(R.string.share_body_p2, versionName, WebApi.getHttpsDomainPath(getApplicationContext()));
							Intent share = new Intent();
							share.setAction(Intent.ACTION_SEND);
							share.putExtra(Intent.EXTRA_TEXT, info);
							share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject_point));
							share.setType("text/plain");
							startActivity(Intent.createChooser(share, null));
							dialog.cancel();
						})
						.create()
						.show();

			}
		} else {
			CustomTools.ShowToast(getApplicationContext(), getString(R.string.adddevice_answ_1003));
		}

	}

	/**
	 * Without a site id it offers the resend dialog. Otherwise it checks the network and calls
	 * viewModel.loadPoint, whose reply arrives in the getLoadPoint observer.
	 */
	private void loadButtonClick()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String pref_lgt_login = prefs.getString("pref_lgt_login", "");
		String pref_lgt_password = prefs.getString("pref_lgt_passwd", "");

		if (!pref_lgt_login.equals("") || !pref_lgt_password.equals(""))
		{
			if (point.getSiteid() == 0)
				resendDialog();
			else
			{
				if (CustomTools.haveNetworkConnection(getApplicationContext(), "Point editor"))
					viewModel.loadPoint(travelManager, currentTravel, point);
				else
					CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_internet_connection));
			}
		} else
			CustomTools.ShowToast(getApplicationContext(), getString(R.string.adddevice_answ_1003));
	}

	/**
	 * Sending is refused when the point has an image path but the current ImageFragment shows its
	 * no-photo text, meaning the file was not found on disk.
	 */
	private void sendButtonClick()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String pref_lgt_login = prefs.getString("pref_lgt_login", "");
		String pref_lgt_password = prefs.getString("pref_lgt_passwd", "");
		if (!pref_lgt_login.equals("") || !pref_lgt_password.equals(""))
		{
			if(point.getImageFile().length() != 0 &&
					imageAdapter.getFragment(imagePager.getCurrentItem()) != null
					&& imageAdapter.getFragment(imagePager.getCurrentItem()).noPhotoBtn != null
					&& imageAdapter.getFragment(imagePager.getCurrentItem()).noPhotoBtn.getVisibility() == View.VISIBLE)
			{
				CustomTools.ShowToast(getApplicationContext(), getString(R.string.photo_need_load));
			} else
			{
				// With network access, a point without a site id goes through
				// viewModel.resendPoint, whose observer calls sendPoint on result 1011. Otherwise
				// the point is sent directly.
				if (CustomTools.haveNetworkConnection(getApplicationContext(), "Point editor"))
				{
					if (point.getSiteid() == 0)
						viewModel.resendPoint(currentTravel, point, travelManager);
					else
						sendPoint();
				} else
					CustomTools.ShowToast(this, getString(R.string.no_internet_connection));
			}
		} else
			CustomTools.ShowToast(getApplicationContext(), getString(R.string.adddevice_answ_1003));

	}

	/**
	 * Opens a panel-themed dialog sized from the visible display frame's width: 70% by 50% in
	 * landscape, and 90% by 90% in portrait (a width of 1000 gives 900 by 900). Other orientations
	 * keep the default size.
	 */
	private void editNameDialog()
	{

		final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflater.inflate(R.layout.name_edit_dlg_layout, null, false);
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Panel);

		Rect displayRectangle = new Rect();
		Window window = dialog.getWindow();
		if (window != null)
		{
			window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		}
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(dialogView);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);

		int orientation = this.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			dialog.getWindow().setLayout((int) (displayRectangle.width() * 0.7f), (int) (displayRectangle.width() * 0.5f));
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			dialog.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.width() * 0.9f));
		}

		final EditText edittext = (EditText) dialog.findViewById(R.id.edittext);
		edittext.setText(nameText.getText());

		Button cancel = (Button) dialog.findViewById(R.id.cancel_btn_dlg);
		Button apply = (Button) dialog.findViewById(R.id.apply_btn_dlg);

		apply.setText(getString(R.string.save));
		apply.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View p1)
			{
				// An empty name is rejected with a toast. A non-empty name is shown, stored on
				// point and saved right away.
				if (edittext.getText().toString().length() != 0)
				{
					nameText.setText(edittext.getText());
					point.setNamePoint(edittext.getText().toString());
					travelManager.updateLocalPoint(point, id);
					dialog.dismiss();
				} else
					CustomTools.ShowToast(getApplicationContext(), getString(R.string.travel_name_dialog_error));
			}
		});
		cancel.setText(getString(R.string.cancel));
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View p1)
			{
				dialog.dismiss();
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface p1)
			{
			}
		});

		TextView tv = (TextView) dialog.findViewById(R.id.caption_text);
		tv.setText(getString(R.string.travel_name_dialog_message));

		dialog.show();
	}

	/**
	 * Sets isRunning back to true when returning, since onStop clears it.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		isRunning = true;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		isRunning = false;
	}

	/**
	 * Acts only on points of type 3 that have an image path. It keeps the part after the last "/"
	 * and deletes that name in the travel's ToSend folder, so "/a/b/pic.jpg" removes
	 * ToSend/pic.jpg.
	 */
	private void delOldThumb()
	{
		final String fileName = this.point.getImageFile();
		String rFileName = fileName;

		if (point.getPointType() == 3 && fileName.length() != 0)
		{
			if (fileName.contains("/"))
			{
				String ss[] = fileName.split("/");
				rFileName = ss[ss.length - 1];
			}
			File f = new File(travelManager.getTravelPath(id) + "/ToSend/" + rFileName);

			if (f.exists()) f.delete();
		}
	}

	/**
	 * Checks the stored credentials again because it is also called from the resend observer, not
	 * only from sendButtonClick.
	 */
	private void sendPoint()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String pref_lgt_login = prefs.getString("pref_lgt_login", "");
		String pref_lgt_password = prefs.getString("pref_lgt_passwd", "");
		if (!pref_lgt_login.equals("") || !pref_lgt_password.equals(""))
		{
			viewModel.sendPoint(travelManager, point, currentTravel, id);
		} else
			CustomTools.ShowToast(getApplicationContext(), getString(R.string.adddevice_answ_1003));
	}

	/**
	 * Public entry used by ImageFragment when its photo is missing. It offers resend only when the
	 * point was sent but has no site id; otherwise it loads the point from the server if the
	 * network is available.
	 */
	public void loadListener()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String pref_lgt_login = prefs.getString("pref_lgt_login", "");
		String pref_lgt_password = prefs.getString("pref_lgt_passwd", "");

		if (!pref_lgt_login.equals("") || !pref_lgt_password.equals("")) {
			if (point.getSendId() != 0 && point.getSiteid() == 0)
				resendDialog();
			else {
				if (CustomTools.haveNetworkConnection(this, "Point editor"))
					viewModel.loadPoint(travelManager, currentTravel, point);
				else
					CustomTools.ShowToast(this, getString(R.string.no_internet_connection));
			}
		} else 
			CustomTools.ShowToast(getApplicationContext(), getString(R.string.adddevice_answ_1003));

	}

	/**
	 * Maps a server result code to its matching server_answer message. A code not listed here
	 * shows nothing.
	 */
	private void showRequestError(String result)
	{
		if (result.equals("1001"))
			CustomTools.ShowToast(getApplicationContext(), getString(R.string.server_answer_1001));
		if (result.equals("1002"))
			CustomTools.ShowToast(getApplicationContext(), getString(R.string.server_answer_1002));
		if (result.equals("1003"))
			CustomTools.ShowToast(getApplicationContext(), getString(R.string.server_answer_1003));
		if (result.equals("1004"))
			CustomTools.ShowToast(getApplicationContext(), getString(R.string.server_answer_1004));
		if (result.equals("1005"))
			CustomTools.ShowToast(getApplicationContext(), getString(R.string.server_answer_1005));
		if (result.equals("1006"))
			CustomTools.ShowToast(getApplicationContext(), getString(R.string.server_answer_1006));
		if (result.equals("1007"))
			CustomTools.ShowToast(getApplicationContext(), getString(R.string.server_answer_1007));
		if (result.equals("1008"))
			CustomTools.ShowToast(getApplicationContext(), getString(R.string.server_answer_1008));
		if (result.equals("1009"))
			CustomTools.ShowToast(getApplicationContext(), getString(R.string.server_answer_1009));
		if (result.equals("1010"))
			CustomTools.ShowToast(getApplicationContext(), getString(R.string.server_answer_1010));
		if (result.equals("1011"))
			CustomTools.ShowToast(getApplicationContext(), getString(R.string.server_answer_1011));
		if (result.equals("1012"))
			CustomTools.ShowToast(getApplicationContext(), getString(R.string.server_answer_1012));
		if (result.equals("1013"))
			CustomTools.ShowToast(getApplicationContext(), getString(R.string.server_answer_1013));
		if (result.equals("1101"))
			CustomTools.ShowToast(getApplicationContext(), getString(R.string.server_answer_1101));
	}

	/**
	 * Yes dismisses the dialog first, then checks the network and calls
	 * viewModel.resendOnPositiveButtonDialog. No only closes the dialog.
	 */
	public void resendDialog()
	{
		final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflater.inflate(R.layout.dlg_two_buttons, null, false);
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Panel);

		Rect displayRectangle = new Rect();
		Window window = dialog.getWindow();
		if (window != null)
		{
			window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		}
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(dialogView);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);

		int orientation = this.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			dialog.getWindow().setLayout((int) (displayRectangle.width() * 0.7f), (int) (displayRectangle.width() * 0.5f));
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			dialog.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.width() * 0.9f));
		}

		Button cancel = (Button) dialog.findViewById(R.id.cancel_btn_dlg);
		Button apply = (Button) dialog.findViewById(R.id.apply_btn_dlg);

		apply.setText(getString(R.string.yes));
		apply.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View p1)
			{
				dialog.dismiss();
				if (CustomTools.haveNetworkConnection(getApplicationContext(), "Point editor"))
					viewModel.resendOnPositiveButtonDialog(travelManager, currentTravel, point);
				else
					CustomTools.ShowToast(PointActivity.this, getString(R.string.no_internet_connection));
			}
		});

		cancel.setText(getString(R.string.no));
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View p1)
			{
				dialog.dismiss();
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface p1)
			{
			}
		});

		TextView tv = (TextView) dialog.findViewById(R.id.caption_text);
		tv.setText(getString(R.string.restore_point_message));

		dialog.show();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Returns the current point's id in the extra "id" with RESULT_OK before finishing.
	 */
	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent();
		intent.putExtra("id", point.getId());
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	/**
	 * Stores the current point in DataFragment, and onCreate reads it back after recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		dataFragment.setData(point);
	}
	
	/**
	 * For content URIs it reads DISPLAY_NAME from the first row. If that gives nothing, or the URI
	 * is not a content URI, it uses the last path segment, so "/a/b/c.jpg" gives "c.jpg". A null
	 * URI returns null.
	 */
	public String getFileName(Uri uri) {
    String result = null;
    if (uri != null && uri.getScheme() != null && uri.getScheme().equals("content")) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    if (result == null) {
        result = uri != null ? uri.getPath() : null;
        int cut = result != null ? result.lastIndexOf('/') : -1;
        if (cut != -1) {
            result = result.substring(cut + 1);
        }
    }
    return result;
}

	/**
	 * Registered as a field initializer so it exists before the activity starts, as
	 * registerForActivityResult requires. It runs whatever the permission screen returns, repeats
	 * the stored button's action after 500 ms, and then resets the mode to 0.
	 */
	private final ActivityResultLauncher<Intent> notificationLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			result -> {
			if (statModel.getNotifyLaunchMode() == 2)
					new Handler().postDelayed(this::sendButtonClick, 500);
			if (statModel.getNotifyLaunchMode() == 3)
					new Handler().postDelayed(this::loadButtonClick, 500);
			if (statModel.getNotifyLaunchMode() == 4)
					new Handler().postDelayed(this::shareButtonClick, 500);
			statModel.setNotifyLaunchMode(0);
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// The picked image's path is resolved, and on failure a toast is shown and the method
		// returns. The file is converted to JPG, and only if the converted file exists does the UI
		// switch to edit mode and the ToSend resize run.
		if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null)
		{
			String path = null;
			Uri returnUri = data.getData();

			try
			{
				path = getRealPathFromURI_API19(this, returnUri);
			}
			catch (Exception e)
			{
				Logger.e( "Point editor", "Photo file corrupted or epsent", true);
			}

			if (path == null)
			{
				CustomTools.ShowToast(getApplicationContext(), getString(R.string.image_file_corrupted1));
				return;
			}

			final File file = new File(path);
			final File image = travelManager.refactorFileToJpg(file, Tag);

			if (image.exists())
			{
				fab.setImageResource(R.drawable.ic_mode_edit);

				rightRotateButton.setVisibility(View.VISIBLE);
				leftRotateButton.setVisibility(View.VISIBLE);
				
				String folder_main = travelManager.getTravelPath(id) + "/ToSend";
				File f = new File(folder_main);
				if(!f.exists()) f.mkdir();
				
				delOldThumb();

				// The resize callback sets the same fields on point and on the current list entry,
				// then saves and broadcasts "loadimage" so the visible page reloads.
				TravelManager.resizeImageFile(getApplicationContext(), image, new File(folder_main+"/"+image.getName()), 2000, new TravelManager.OnResizeFile()
				{
					@Override
					public void OnResize()
					{
						point.setImageFile(image.getAbsolutePath());
						point.setThumbnail(TravelManager.bitmapToString(TravelManager.getBitmap(getApplicationContext(), folder_main+"/"+image.getName())));
						point.setIconPoint(0);
						point.setPointType(3);

						getPoint(imagePager.getCurrentItem()).setImageFile(image.getAbsolutePath());
						getPoint(imagePager.getCurrentItem()).setThumbnail(TravelManager.bitmapToString(TravelManager.getBitmap(getApplicationContext(), folder_main+"/"+image.getName())));
						getPoint(imagePager.getCurrentItem()).setIconPoint(0);
						getPoint(imagePager.getCurrentItem()).setPointType(3);

						travelManager.updateLocalPoint(point, id);
						sendBroadcast(new Intent("loadimage"));
					}
				});
			}
		}

		// The slider result is handled without a resultCode check. It uses "pointid" from the
		// extras (0 when there are none), makes the matching entry current, refreshes the tabs and
		// labels, and moves the pager to it.
		if(requestCode == SLIDER_REQUEST && data != null)
		{
			int pointid = 0;
			if(data.getExtras() != null)
			{
				pointid = data.getExtras().getInt("pointid");
			}
			int index = 0;
			for (TravelManager.TravelPoint temp:travelPoints)
			{
				if(temp.getId() == pointid)
				{
					point = temp;
					dataFragment.setData(point);

					if (adapter != null && adapter.getFragment(0) != null)
						((DescFragment) adapter.getFragment(0)).setDescEdit(point.getDescPoint());
					if (adapter != null && adapter.getFragment(1) != null)
						((InfoFragment) adapter.getFragment(1)).setParams(point);
					nameText.setText(point.getNamePoint());
					locationText.setText(String.format(Locale.US, "%.6f", point.getLatitude())
							+ ", " + String.format(Locale.US, "%.6f", point.getLongitude()));
					imagePager.setCurrentItem(index);
					// The broadcast is delayed 300 ms, which gives the newly selected page time to
					// resume and register its receiver.
					new Handler().postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							sendBroadcast(new Intent("loadimage"));
						}
					}, 300);
				}
				// index follows the list position, which matches the pager position. The loop does
				// not break, so with duplicate ids the last match wins.
				index++;
			}
		}
	}

	/**
	 * Takes the part of the document id after the first ":" as the MediaStore _ID, so "image:42"
	 * gives "42", and reads the DATA column for that row. Any exception, such as a URI that is not
	 * a document or an id without ":", falls back to getRealPathFromURI_API11to18.
	 */
	public static String getRealPathFromURI_API19(final Context context, final Uri uri)
	{
		String filePath = null;
		try
		{
			String imageId = DocumentsContract.getDocumentId(uri).split(":")[1];
			String[] column = {MediaStore.Images.Media.DATA};
			String selection = MediaStore.Images.Media._ID + "=?";
			Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, selection, new String[]{imageId}, null);
		
			int columnIndex = 0;
			if (cursor != null)
				columnIndex = cursor.getColumnIndex(column[0]);
		
			if (cursor != null && cursor.moveToFirst())
			{
				 filePath = cursor.getString(columnIndex);
			}
			if (cursor != null)
				cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			filePath = getRealPathFromURI_API11to18(context, uri);
		}
		return filePath;
	}

	/**
	 * Queries the DATA column of the given URI through a CursorLoader, calling loadInBackground on
	 * the current thread. Any exception returns null.
	 */
	public static String getRealPathFromURI_API11to18(Context context, Uri contentUri)
	{
		String result = null;
		try
		{
			String[] proj = { MediaStore.Images.Media.DATA };
			CursorLoader cursorLoader = new CursorLoader(
					context,
					contentUri, proj, null, null, null);        
			Cursor cursor = cursorLoader.loadInBackground();

			if (cursor != null)
			{
				int column_index = 
						cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				result = cursor.getString(column_index);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Queries DATA directly through the content resolver and returns the first row's value, or
	 * null on any exception.
	 */
	public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri){
		try
		{
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = 0;
			if (cursor != null)
				column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor != null)
				cursor.moveToFirst();
			if (cursor != null)
				return cursor.getString(column_index);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Provides the three tabs: description, info and publish. The fragments array lets the
	 * activity reach the live tab fragments through getFragment.
	 */
	private class SimpleFragmentPagerAdapter extends FragmentPagerAdapter
	{
		private Context mContext;
		private FragmentManager fm;
		private Fragment[] fragments = new Fragment[3];

		public SimpleFragmentPagerAdapter(Context context, FragmentManager fragmentManager)
		{
			super(fragmentManager);
			mContext = context;
			fm = fragmentManager;
		}

		/**
		 * Caches whatever FragmentPagerAdapter returns, including fragments the FragmentManager
		 * restored without calling getItem, so getFragment still works after recreation.
		 */
		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position)
		{
	        Object ret = super.instantiateItem(container, position);
	        fragments[position] = (Fragment) ret;
	        return ret;
	    }

		@Override
		public Fragment getItem(int position)
		{
			if (position == 0) {
				fragments[0] = DescFragment.newInstance();
				return fragments[0];
			} else if (position == 1) {
				fragments[1] = InfoFragment.newInstance();
				return fragments[1];
			}
			// The publish fragment receives the travel id and the point at creation time. Later
			// changes to point are not passed to it through this adapter.
			fragments[2] = PublishFragment.newInstance(PointActivity.this.id, PointActivity.this.point);
			return fragments[2];
		}

		public Fragment getFragment(int index) {
			return fragments[index];
        }

		@Override
		public int getCount()
		{
			return fragments.length;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			if (position == 0) {
				return mContext.getString(R.string.desc_point);
			} else if (position == 1) {
				return mContext.getString(R.string.info_point);
			} else if (position == 2) {
				return mContext.getString(R.string.publish_point);
			}else
				return null;
		}
	}

	/**
	 * The array size is fixed from travelPoints.size() when the adapter is built. getFragment
	 * returns null for a page whose fragment was not created through getItem on this adapter.
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter
	{
		private ImageFragment[] imageFragments = new ImageFragment[travelPoints.size()];

		public MyFragmentPagerAdapter(FragmentManager fm, int behavior)
		{
			super(fm, behavior);
		}

		@NonNull
		@Override
		public ImageFragment getItem(int position)
		{
			// Each page gets only its position; ImageFragment reads the point itself through
			// PointActivity.getPoint.
			imageFragments[position] = ImageFragment.newInstance(position);
			return imageFragments[position];
		}

		public ImageFragment getFragment(int i) {
			return imageFragments[i];
        }

		@Override
		public int getCount()
		{
			return travelPoints.size();
		}
	}

	ViewPager.OnPageChangeListener adapterChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{}

		// Makes the list entry at the selected position the current point, then updates
		// DataFragment, the tabs and the labels.
		@Override
		public void onPageSelected(int position)
		{
			point = travelPoints.get(position);

			if (dataFragment != null) {
				dataFragment.setData(point);

				if (adapter != null && adapter.getFragment(0) != null)
					((DescFragment) adapter.getFragment(0)).setDescEdit(PointActivity.this.point
							.getDescPoint());
				if (adapter != null && adapter.getFragment(1) != null)
					((InfoFragment) adapter.getFragment(1)).setParams(PointActivity.this.point);

				nameText.setText(point.getNamePoint());
				locationText.setText(String.format(Locale.US, "%.6f", point.getLatitude())
						+ ", " + String.format(Locale.US, "%.6f", point.getLongitude()));
			}

			// For type 3, the fab icon and rotate buttons depend on whether the current page shows
			// its no-photo text. If that page's fragment is not known yet, the buttons stay as
			// they are; other types get the add icon with the rotate buttons hidden.
			if (point.getPointType() == 3)
            {
				if (imagePager != null && imageAdapter != null && imageAdapter.getFragment(imagePager.getCurrentItem()) != null)
				{
					if (imageAdapter.getFragment(imagePager.getCurrentItem()).noPhotoBtn.getVisibility() != View.VISIBLE)
                    {
                        fab.setImageResource(R.drawable.ic_mode_edit);
                        rightRotateButton.setVisibility(View.VISIBLE);
                        leftRotateButton.setVisibility(View.VISIBLE);
                    } else
                    {
                        fab.setImageResource(R.drawable.ic_add);
                        rightRotateButton.setVisibility(View.GONE);
						leftRotateButton.setVisibility(View.GONE);
                    }
				}
            } else {
				fab.setImageResource(R.drawable.ic_add);
				rightRotateButton.setVisibility(View.GONE);
				leftRotateButton.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{}
	};

	/**
	 * Returns the list entry for a pager position; ImageFragment relies on this mapping.
	 */
	public TravelManager.TravelPoint getPoint(int pos)
	{
		return travelPoints.get(pos);
	}

	/**
	 * Opens SliderActivity with the travel id and the current point id; the chosen point comes
	 * back under SLIDER_REQUEST.
	 */
	public void startSlider() {
		Intent intent = new Intent(this, SliderActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("pointid", point.getId());
		startActivityForResult(intent, SLIDER_REQUEST);
	}

	public int getId() {
		return id;
	}

	public TravelManager.TravelPoint getPoint() {
		return point;
	}

	public TravelManager getTravelManager() {
		return travelManager;
	}

	public PointActivityViewModel getViewModel() {
		return viewModel;
	}

	/**
	 * One page of the image pager, showing the photo for type 3, a marker icon for type 2 and a
	 * generic point icon for type 1. Its position comes from the "pos" argument.
	 */
	public static class ImageFragment extends Fragment
	{
		private ImageView pointImage;
		private TextView noPhotoBtn;
		private View mView;
		private TravelManager.TravelPoint point;
		private int position = 0;

		static ImageFragment newInstance(int position)
		{ 
			Bundle bundle = new Bundle();
			bundle.putInt("pos", position); 
			
			ImageFragment imageFragment = new ImageFragment();
			imageFragment.setArguments(bundle);
			
			return imageFragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			mView = inflater.inflate(R.layout.photo_layout, container, false);
			pointImage = (ImageView)mView.findViewById(R.id.image);
			noPhotoBtn = (TextView) mView.findViewById(R.id.nophoto_text);

			if(getArguments() != null)
				position = getArguments().getInt("pos");

			point = ((PointActivity)requireActivity()).getPoint(position);

			// A type 3 point with an image path loads its photo after 300 ms and returns early, so
			// the no-photo text stays in the layout's initial state until loadImage sets it. A
			// type 3 point without a path matches none of the branches below.
			if (point.getPointType() == 3)
			{
				if (!point.getImageFile().equals(""))
				{
					new Handler().postDelayed(() -> {
                        try{loadImage();}
                        catch (Exception e){e.printStackTrace();}
                    }, 300);
					return mView;
				}
			} else
				noPhotoBtn.setVisibility(View.GONE);

			if (point.getPointType() == 2)
			{
				// Each icon code selects a drawable. Codes not listed here, such as 9 to 11 or 28,
				// leave the image view as the layout set it.
				switch (point.getIconPoint())
				{
					case 1:
						pointImage.setImageResource(R.drawable.mm_20_red);
						break;
					case 2:
						pointImage.setImageResource(R.drawable.mm_20_blue);
						break;
					case 3:
						pointImage.setImageResource(R.drawable.mm_20_yellow);
						break;
					case 4:
						pointImage.setImageResource(R.drawable.mm_20_white);
						break;
					case 5:
						pointImage.setImageResource(R.drawable.mm_20_orange);
						break;
					case 6:
						pointImage.setImageResource(R.drawable.mm_20_purple);
						break;
					case 7:
						pointImage.setImageResource(R.drawable.mm_20_green);
						break;
					case 8:
						pointImage.setImageResource(R.drawable.mm_20_black);
						break;
					case 12:
						pointImage.setImageResource(R.drawable.konus_red);
						break;
					case 13:
						pointImage.setImageResource(R.drawable.konus_red_white);
						break;
					case 14:
						pointImage.setImageResource(R.drawable.palatka);
						break;
					case 15:
						pointImage.setImageResource(R.drawable.bad);
						break;
					case 16:
						pointImage.setImageResource(R.drawable.elka);
						break;
					case 17:
						pointImage.setImageResource(R.drawable.food);
						break;
					case 18:
						pointImage.setImageResource(R.drawable.petrol);
						break;
					case 19:
						pointImage.setImageResource(R.drawable.dps);
						break;
					case 20:
						pointImage.setImageResource(R.drawable.flag_red);
						break;
					case 21:
						pointImage.setImageResource(R.drawable.flag_blue);
						break;
					case 22:
						pointImage.setImageResource(R.drawable.flag_yellow);
						break;
					case 23:
						pointImage.setImageResource(R.drawable.flag_pink);
						break;
					case 24:
						pointImage.setImageResource(R.drawable.flag_orange);
						break;
					case 25:
						pointImage.setImageResource(R.drawable.flag_purple);
						break;
					case 26:
						pointImage.setImageResource(R.drawable.flag_green);
						break;
					case 27:
						pointImage.setImageResource(R.drawable.dom);
						break;
					case 29:
						pointImage.setImageResource(R.drawable.klad);
						break;
					case 30:
						pointImage.setImageResource(R.drawable.klad2);
						break;
					case 31:
						pointImage.setImageResource(R.drawable.lyzhnik);
						break;
					case 32:
						pointImage.setImageResource(R.drawable.peshehod);
						break;
					case 33:
						pointImage.setImageResource(R.drawable.plyazh);
						break;
					case 34:
						pointImage.setImageResource(R.drawable.samolet);
						break;
					case 35:
						pointImage.setImageResource(R.drawable.velik);
						break;
					case 36:
						pointImage.setImageResource(R.drawable.vigvam);
						break;
					case 37:
						pointImage.setImageResource(R.drawable.v_lyzhnik);
						break;
					case 38:
						pointImage.setImageResource(R.drawable.yakor);
						break;
					case 39:
						pointImage.setImageResource(R.drawable.shop);
						break;
					case 40:
						pointImage.setImageResource(R.drawable.ancientmonument);
						break;
					case 41:
						pointImage.setImageResource(R.drawable.parking);
						break;
				}
			}

			if (point.getPointType() == 1)
			{
				pointImage.setImageResource(R.drawable.btn_point);
			}

			return mView;
		}

		/**
		 * On "loadimage", it copies the activity's current point image path into this page's point
		 * and reloads the image.
		 */
		BroadcastReceiver receiver = new BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				if(intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("loadimage"))
				{
					TravelManager.TravelPoint point = ((PointActivity)requireActivity()).getPoint(position);
					if(point != null)
					{
						point.setImageFile(((PointActivity)requireActivity()).getPoint().getImageFile());
						loadImage();
					}
				}
			}
		};

		@Override
		public void onResume() {
			super.onResume();
			// The receiver is registered only while resumed. Unregistering in onPause ignores the
			// exception thrown when it was never registered.
			requireActivity().registerReceiver(receiver, new IntentFilter("loadimage"));
		}

		@Override
		public void onPause() {
			super.onPause();
			try {requireActivity().unregisterReceiver(receiver);} catch(Exception e){}
		}

        /**
         * Does nothing when the activity is gone or isRunning is false. The file comes from
         * travelManager.getImageFile for this page's point.
         */
        public void loadImage() {

			if (getActivity() != null && ((PointActivity) getActivity()).isRunning)
			{
				TravelManager travelManager = App_Application.getInstance().getTravelManager();

				File file = travelManager.getImageFile(travelManager.getTravelById(((PointActivity) getActivity()).id), point);

				RequestBuilder<Drawable> request;
				if (file != null && file.exists())
				{
                    // Glide skips both its disk and memory cache, so loading the same path again
                    // shows the file's current contents. Tapping the photo opens the slider.
                    request = Glide.with(this).load(file);
                    request.diskCacheStrategy(DiskCacheStrategy.NONE)
                            .placeholder(R.drawable.ic_noimage)
                            .skipMemoryCache(true)
                            .fitCenter()
                            .into(pointImage);

                    noPhotoBtn.setVisibility(View.GONE);
                    noPhotoBtn.setOnClickListener(null);
                    pointImage.setOnClickListener(view -> ((PointActivity) requireActivity()).startSlider());

				} else
				{
					// When the file is missing, a point that was sent offers loading through
					// loadListener from both views. An unsent point only shows the
					// delete_file_error text, with no action.
					if(point.getSendId() != 0)
					{
						noPhotoBtn.setVisibility(View.VISIBLE);
						noPhotoBtn.setText(getString(R.string.no_image_text));
						noPhotoBtn.setOnClickListener(view -> ((PointActivity) requireActivity()).loadListener());
						pointImage.setOnClickListener(view -> ((PointActivity) getActivity()).loadListener());
					} else
					{
						noPhotoBtn.setVisibility(View.VISIBLE);
						noPhotoBtn.setText(getString(R.string.delete_file_error));
					}
				}

				// Changes the activity's fab and rotate buttons only when this page is the current
				// one in the image pager; for other point types they are reset without that check.
				if (point.getPointType() == 3)
				{
					if (((PointActivity) requireActivity()).imagePager.getCurrentItem() == position)
					{
						if (noPhotoBtn.getVisibility() != View.VISIBLE)
						{
							((PointActivity) requireActivity()).fab.setImageResource(R.drawable.ic_mode_edit);
							((PointActivity) requireActivity()).rightRotateButton.setVisibility(View.VISIBLE);
							((PointActivity) requireActivity()).leftRotateButton.setVisibility(View.VISIBLE);
						} else
						{
							((PointActivity) requireActivity()).fab.setImageResource(R.drawable.ic_add);
							((PointActivity) requireActivity()).rightRotateButton.setVisibility(View.GONE);
							((PointActivity) requireActivity()).leftRotateButton.setVisibility(View.GONE);
						}
					}
				} else
                {
					((PointActivity) requireActivity()).fab.setImageResource(R.drawable.ic_add);
					((PointActivity) requireActivity()).rightRotateButton.setVisibility(View.GONE);
					((PointActivity) requireActivity()).leftRotateButton.setVisibility(View.GONE);
				}
			}
        }

        /**
         * Returns null until onCreateView has run.
         */
        public ImageView getImage() {return pointImage;}
	}
}
