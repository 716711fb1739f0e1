/*
 * Gives typed access to the views of an app bar layout: a toolbar, a title, two image buttons, two
 * text labels, a progress container and two linear layouts. A caller gets an instance from
 * inflate, which builds the tree and can add it to a parent, or from bind when the tree already
 * exists. Both routes end in bind. It resolves nine child views by ID in a fixed order and throws
 * a NullPointerException naming the first one absent, so an instance is only built once every
 * reference is set.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * A view binding class for the layout `R.layout.app_bar`.
 */
public final class AppBarBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as appbar, since bind casts the root once and
   * passes it for both.
   */
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final ImageView btnChangename;

  /** The share button. */
  @NonNull
  public final ImageView btnShare;

  @NonNull
  public final AppCompatTextView groupTitle;

  @NonNull
  public final LinearLayout navLayout;

  @NonNull
  public final TextView tblDays;

  @NonNull
  public final TextView tblGroupname;

  @NonNull
  public final Toolbar toolbar;

  /** ProgressBar container. */
  @NonNull
  public final RelativeLayout toolbarProgressBar;

  @NonNull
  public final LinearLayout trackLayout;

  private AppBarBinding(@NonNull AppBarLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull ImageView btnChangename, @NonNull ImageView btnShare,
      @NonNull AppCompatTextView groupTitle, @NonNull LinearLayout navLayout,
      @NonNull TextView tblDays, @NonNull TextView tblGroupname, @NonNull Toolbar toolbar,
      @NonNull RelativeLayout toolbarProgressBar, @NonNull LinearLayout trackLayout) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.btnChangename = btnChangename;
    this.btnShare = btnShare;
    this.groupTitle = groupTitle;
    this.navLayout = navLayout;
    this.tblDays = tblDays;
    this.tblGroupname = tblGroupname;
    this.toolbar = toolbar;
    this.toolbarProgressBar = toolbarProgressBar;
    this.trackLayout = trackLayout;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached tree: no parent supplies layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false makes root the app bar itself rather than the parent, so
    // bind receives the right view. addView below does the attaching instead. A true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.app_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Breaking out of this labelled block skips the return and falls through to the error path.
    // Because id was set just before the failed lookup, it names the view that was missing.
    missingId: {
      // A root that is not an AppBarLayout throws ClassCastException here, before any child lookup
      // runs.
      AppBarLayout appbar = (AppBarLayout) rootView;

      id = R.id.btn_changename;
      ImageView btnChangename = ViewBindings.findChildViewById(rootView, id);
      if (btnChangename == null) {
        break missingId;
      }

      id = R.id.btn_share;
      ImageView btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.group_title;
      AppCompatTextView groupTitle = ViewBindings.findChildViewById(rootView, id);
      if (groupTitle == null) {
        break missingId;
      }

      id = R.id.nav_layout;
      LinearLayout navLayout = ViewBindings.findChildViewById(rootView, id);
      if (navLayout == null) {
        break missingId;
      }

      id = R.id.tbl_days;
      TextView tblDays = ViewBindings.findChildViewById(rootView, id);
      if (tblDays == null) {
        break missingId;
      }

      id = R.id.tbl_groupname;
      TextView tblGroupname = ViewBindings.findChildViewById(rootView, id);
      if (tblGroupname == null) {
        break missingId;
      }

      // Lookup order decides which missing view is reported. If both toolbar and track_layout were
      // absent, the message would name toolbar, since it is checked first.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_progress_bar;
      RelativeLayout toolbarProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (toolbarProgressBar == null) {
        break missingId;
      }

      id = R.id.track_layout;
      LinearLayout trackLayout = ViewBindings.findChildViewById(rootView, id);
      if (trackLayout == null) {
        break missingId;
      }

      return new AppBarBinding((AppBarLayout) rootView, appbar, btnChangename, btnShare, groupTitle,
          navLayout, tblDays, tblGroupname, toolbar, toolbarProgressBar, trackLayout);
    }
    // Converts the stored numeric ID to its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
