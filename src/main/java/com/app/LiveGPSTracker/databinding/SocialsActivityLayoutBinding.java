/*
 * Binds the socials_activity_layout screen, whose root is a CoordinatorLayout holding an app bar
 * with toolbar and label, a blur view, a submenu card with its buttons and icons, an add card and
 * the list of social entries, to typed final fields. inflate inflates the layout, optionally
 * attaches it and then passes the root to bind, which resolves each child in turn. A missing child
 * stops bind at that point with an exception naming its resource, so a built binding has every
 * field set. Callers keep the binding and read views from its fields instead of searching for them
 * again.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.google.android.material.appbar.AppBarLayout;

import eightbitlab.com.blurview.BlurView;

public final class SocialsActivityLayoutBinding implements ViewBinding {
  /**
   * Root layout of the screen and the object getRoot() returns; bind casts the view it receives to
   * fill it.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CardView addButton;

  @NonNull
  public final LinearLayout addSubButton;

  @NonNull
  public final ImageView addToolbarButton;

  @NonNull
  public final AppBarLayout appbar;

  /**
   * Typed as the external BlurView class, so the layout must use that class for this id or the
   * assignment in bind fails.
   */
  @NonNull
  public final BlurView blurView;

  @NonNull
  public final LinearLayout checkButton;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout logoutButton;

  @NonNull
  public final ImageView moreButton;

  @NonNull
  public final LinearLayout settingsButton;

  /**
   * List of social entries; its adapter and layout manager are set elsewhere, because the binding
   * only looks up the view.
   */
  @NonNull
  public final RecyclerView socialRecyclerView;

  @NonNull
  public final CardView submenuCard;

  @NonNull
  public final ImageView submenuIcon1;

  @NonNull
  public final ImageView submenuIcon2;

  @NonNull
  public final ImageView submenuIcon3;

  @NonNull
  public final ImageView submenuIcon7;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView txtLabel;

  private SocialsActivityLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CardView addButton, @NonNull LinearLayout addSubButton,
      @NonNull ImageView addToolbarButton, @NonNull AppBarLayout appbar,
      @NonNull BlurView blurView, @NonNull LinearLayout checkButton, @NonNull ImageView icon,
      @NonNull LinearLayout logoutButton, @NonNull ImageView moreButton,
      @NonNull LinearLayout settingsButton, @NonNull RecyclerView socialRecyclerView,
      @NonNull CardView submenuCard, @NonNull ImageView submenuIcon1,
      @NonNull ImageView submenuIcon2, @NonNull ImageView submenuIcon3,
      @NonNull ImageView submenuIcon7, @NonNull Toolbar toolbar, @NonNull TextView txtLabel) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.addSubButton = addSubButton;
    this.addToolbarButton = addToolbarButton;
    this.appbar = appbar;
    this.blurView = blurView;
    this.checkButton = checkButton;
    this.icon = icon;
    this.logoutButton = logoutButton;
    this.moreButton = moreButton;
    this.settingsButton = settingsButton;
    this.socialRecyclerView = socialRecyclerView;
    this.submenuCard = submenuCard;
    this.submenuIcon1 = submenuIcon1;
    this.submenuIcon2 = submenuIcon2;
    this.submenuIcon3 = submenuIcon3;
    this.submenuIcon7 = submenuIcon7;
    this.toolbar = toolbar;
    this.txtLabel = txtLabel;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SocialsActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated without layout parameters from any container and
    // is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SocialsActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attaching is requested, so the call returns the
    // layout's own root; adding it to parent happens next, by hand.
    View root = inflater.inflate(R.layout.socials_activity_layout, parent, false);
    // When true, parent must be non-null, because addView is called on it with no check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SocialsActivityLayoutBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block to the error below.
    int id;
    // id records the resource id of each lookup just before it runs, so leaving the block early
    // leaves the missing view's id for the error. With a fixed order only the first absence is
    // reported: if submenu_icon2 and toolbar were both missing, the message would name
    // submenu_icon2.
    missingId: {
      id = R.id.add_button;
      CardView addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.add_sub_button;
      LinearLayout addSubButton = ViewBindings.findChildViewById(rootView, id);
      if (addSubButton == null) {
        break missingId;
      }

      id = R.id.add_toolbar_button;
      ImageView addToolbarButton = ViewBindings.findChildViewById(rootView, id);
      if (addToolbarButton == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.blurView;
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.check_button;
      LinearLayout checkButton = ViewBindings.findChildViewById(rootView, id);
      if (checkButton == null) {
        break missingId;
      }

      // The icon and more_button ids are also used by the social link row layout, but the search
      // stays within this root's descendants, so only this screen's views are matched.
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.logout_button;
      LinearLayout logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.more_button;
      ImageView moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.settings_button;
      LinearLayout settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.social_recycler_view;
      // findChildViewById never matches the root itself, only views beneath it.
      RecyclerView socialRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (socialRecyclerView == null) {
        break missingId;
      }

      id = R.id.submenu_card;
      CardView submenuCard = ViewBindings.findChildViewById(rootView, id);
      if (submenuCard == null) {
        break missingId;
      }

      id = R.id.submenu_icon1;
      ImageView submenuIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (submenuIcon1 == null) {
        break missingId;
      }

      id = R.id.submenu_icon2;
      ImageView submenuIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (submenuIcon2 == null) {
        break missingId;
      }

      id = R.id.submenu_icon3;
      ImageView submenuIcon3 = ViewBindings.findChildViewById(rootView, id);
      if (submenuIcon3 == null) {
        break missingId;
      }

      id = R.id.submenu_icon7;
      ImageView submenuIcon7 = ViewBindings.findChildViewById(rootView, id);
      if (submenuIcon7 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txt_label;
      TextView txtLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtLabel == null) {
        break missingId;
      }

      // Runs only after every lookup returned a view; the cast throws ClassCastException if the
      // layout's root is not a CoordinatorLayout.
      return new SocialsActivityLayoutBinding((CoordinatorLayout) rootView, addButton, addSubButton,
          addToolbarButton, appbar, blurView, checkButton, icon, logoutButton, moreButton,
          settingsButton, socialRecyclerView, submenuCard, submenuIcon1, submenuIcon2, submenuIcon3,
          submenuIcon7, toolbar, txtLabel);
    }
    // Converts the failing numeric id to its full resource name so the message identifies the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
