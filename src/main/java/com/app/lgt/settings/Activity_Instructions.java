/*
 * Shows a help page in a WebView under a toolbar whose back arrow closes the screen. The page
 * comes from the starting intent's "page" extra, with a bundled asset page as the initial value.
 * The hardware back key steps back through the WebView history before it leaves the screen. The
 * base context is wrapped with the app locale and given split install support before creation.
 */
package com.app.lgt.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.Commons;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

public class Activity_Instructions extends AppCompatActivity {

	private static final String Tag = "LGT_About";
	private WebView instr;
    private Toolbar toolbar;
    private SharedPreferences settings;
	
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
         setContentView(R.layout.instruction);

         // The toolbar and its back icon come from another module's resources, and tapping the
         // arrow simply finishes the activity.
         toolbar = (Toolbar) findViewById(com.lorvito.updater.R.id.toolbar);
         setSupportActionBar(toolbar);
         toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
         toolbar.setNavigationOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 finish();
             }
         });
		 
		 instr = (WebView) findViewById(R.id.webview_instr);
         instr.setBackgroundColor(0);  // transparent

		 // This installs a VM policy built with no detections enabled, which replaces any VM
		 // policy set earlier in the process.
		 StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		 StrictMode.setVmPolicy(builder.build());


		String view_location = "file:///android_asset/instr_a6.html";


		// The caller's "page" extra replaces the asset default, so whoever starts this screen
		// decides which URL or asset file it shows.
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			view_location = bundle.getString("page");

		}
		
		instr.loadUrl(view_location);		
	}

	@Override
	public void onBackPressed() {
		// Back pops the WebView's own history first, so links followed inside the help pages are
		// unwound one at a time before the activity closes.
		if (instr != null && instr.canGoBack()) {
			instr.goBack();
		} else {
			super.onBackPressed();
		}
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
        toolbar.setTitle(R.string.prefs_instruction_title);
    }
    
    @Override
	public void onPause() {
		super.onPause();
	}

}
