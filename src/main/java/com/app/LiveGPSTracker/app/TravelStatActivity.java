/*
 * Hosts three tabs (statistics, map and points) whose content is a single fragment swapped into
 * R.id.fragment_layout. onCreate builds the tabs, picks the starting tab from the launching
 * intent's extras or from saved state, and adds the matching fragment; after that a tab-change
 * listener replaces the fragment on each switch. One argument bundle carrying the intent's name
 * and id goes to every fragment created, and the current tab index is saved so a recreated
 * activity reopens the same tab. Back presses are first offered to the points fragment.
 */
package com.app.LiveGPSTracker.app;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.LiveGPSTracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

public class TravelStatActivity extends FragmentActivity {

	private TabHost tabHost;
	private final String Tag = getClass().getName();

	/**
	 * Wraps the incoming context through Commons.ContextUtils.setLocale before the activity uses
	 * it, then lets SplitCompat expose code and resources from installed split modules to this
	 * activity.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		Logger.v(Tag, "OnAttach", false);
		super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
		SplitCompat.installActivity(this);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Commons.initLocale(this);		
		setContentView(R.layout.travel_statictic_layout);
		tabHost = (TabHost) findViewById(R.id.tabHost);
		tabHost.setup();

		TabHost.TabSpec tabSpec = tabHost.newTabSpec("tag1");
		tabSpec.setContent(R.id.tab1);
		tabSpec.setIndicator(getString(R.string.stat_layout));
		tabHost.addTab(tabSpec);

		tabSpec = tabHost.newTabSpec("tag2");
		tabSpec.setContent(R.id.tab2);
		tabSpec.setIndicator(getString(R.string.map_layout));
		tabHost.addTab(tabSpec);		

		tabSpec = tabHost.newTabSpec("tag3");
		tabSpec.setContent(R.id.tab3);
		tabSpec.setIndicator(getString(R.string.point_layout));
		tabHost.addTab(tabSpec);

		tabHost.setBackground( getResources().getDrawable(R.color.colorBlack));
		// Multiplies the accent colour into the selected tab's background; at this point the
		// selected tab is the first one, since the intent and saved state are applied further
		// down.
		tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).getBackground()
		.setColorFilter( getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
		// The bound of 3 matches the three tabs added above; each title is set to 12 sp with 6 px
		// of bottom padding.
		for (int i=0; i<3; i++) {
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextSize(12);
			tv.setPadding(0, 0, 0, 6);
		}

		// save to pass to the fragments
		final Bundle args = new Bundle();
		
		// Extra "col" picks the starting tab index, and "name" and "id" are copied into args for
		// the fragments. A missing "col" reads as 0, the statistics tab.
		if (getIntent().getExtras() != null) {
			tabHost.setCurrentTab(getIntent().getExtras().getInt("col"));
			args.putString("name", getIntent().getExtras().getString("name"));
			args.putInt("id", getIntent().getExtras().getInt("id"));
		}
		// Runs after the intent is read, so on recreation the saved tab wins over "col"; for
		// example col=1 with a saved tab of 2 opens the points tab.
		if (savedInstanceState != null) {
			tabHost.setCurrentTab(savedInstanceState.getInt("tab"));
		}

		// Tabs are selected before the change listener is attached below, so no callback fires for
		// them and the first fragment has to be added here. A fragment already registered under
		// the tag is reused; any index other than 0 or 1 falls through to the points fragment.
		if (tabHost.getCurrentTab() == 0) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
			.beginTransaction();              
			StatFragment fragment = (StatFragment) fragmentManager.findFragmentByTag("statfragment");
			if (fragment == null) {
				fragment = new StatFragment();
			}
			if (fragment != null) {
				fragment.setArguments(args);
				fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				fragmentTransaction.replace(R.id.fragment_layout, fragment, "statfragment");
				fragmentTransaction.commitAllowingStateLoss();
			}
		}
		else if (tabHost.getCurrentTab() == 1) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
			.beginTransaction();              
			MapFragment fragment = (MapFragment) fragmentManager.findFragmentByTag("mapfragment");
			if (fragment == null) {
				fragment = new MapFragment();
			}
			if (fragment != null) {
				fragment.setArguments(args);
				fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				fragmentTransaction.replace(R.id.fragment_layout, fragment, "mapfragment");
				fragmentTransaction.commitAllowingStateLoss();
			}
		}
		else {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
			.beginTransaction();              
			PointFragment fragment = (PointFragment) fragmentManager.findFragmentByTag("pointfragment");
			if (fragment == null) {
				fragment = new PointFragment();
			}
			if (fragment != null) {
				fragment.setArguments(args);
				fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				fragmentTransaction.replace(R.id.fragment_layout, fragment, "pointfragment");
				fragmentTransaction.commitAllowingStateLoss();
			}
		}

		// Each switch tints the newly selected tab and replaces the container's fragment;
		// statistics and map fragments are created anew every time, while the points fragment is
		// looked up by tag first.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).getBackground()
				.setColorFilter( getResources().getColor(R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
				if (tabHost.getCurrentTab() == 0) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();

					// Pops at most one back-stack entry, synchronously, before the replace is
					// committed.
					if (fragmentManager.getBackStackEntryCount() > 0) {
						fragmentManager.popBackStackImmediate();
					}
					StatFragment fragment = new StatFragment();
					fragment.setArguments(args);
					fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					fragmentTransaction.replace(R.id.fragment_layout, fragment, "statfragment");
					fragmentTransaction.commitAllowingStateLoss();
				}
				else if (tabHost.getCurrentTab() == 1) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();              
					MapFragment fragment = new MapFragment();
					fragment.setArguments(args);
					fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					fragmentTransaction.replace(R.id.fragment_layout, fragment, "mapfragment");
					fragmentTransaction.commitAllowingStateLoss();
				}
				else {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();              
					PointFragment fragment = (PointFragment) fragmentManager.findFragmentByTag("pointfragment");
					if (fragment == null) {
						fragment = new PointFragment();
					}
					if (fragment != null) {
						fragment.setArguments(args);
						fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						fragmentTransaction.replace(R.id.fragment_layout, fragment, "pointfragment");
						fragmentTransaction.commitAllowingStateLoss();
					}					
				}
			}
		});
	}

	/**
	 * Stores the tab index that onCreate reads back under "tab".
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("tab", tabHost.getCurrentTab());
	}

	@Override
	protected void onPause(){
		super.onPause();
	}

	/**
	 * With the points fragment present, back closes the activity only when hideSortLayout returns
	 * false, so a true result consumes the press. Without that fragment, back behaves as usual.
	 */
	@Override
	public void onBackPressed() {
		PointFragment fragment = (PointFragment) getSupportFragmentManager().findFragmentByTag("pointfragment");
		if (fragment != null) {
			if (!fragment.hideSortLayout()) {
				super.onBackPressed();
			}
		}
		else {
			super.onBackPressed();
		}
	}
}
