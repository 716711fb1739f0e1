/*
 * Binds the permission_activity_layout views under a RelativeLayout root: a bottom RelativeLayout,
 * a CardView, a next button, a material TabLayout and a ViewPager. inflate builds the layout and
 * passes the root to bind. bind checks five ids in order and builds the binding only when all of
 * them are found. The binding only holds references, and nothing here links the TabLayout to the
 * ViewPager or fills the pager.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.app.LiveGPSTracker.R;
import com.google.android.material.tabs.TabLayout;

/**
 * The fields refer to the inflated views themselves. Listeners, adapters or tab setup applied
 * through them act directly on the layout.
 */
@SuppressWarnings("ALL")
public final class PermissionActivityLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout bottomPanel;

  @NonNull
  public final CardView coordsCard;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager viewPager;

  private PermissionActivityLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout bottomPanel, @NonNull CardView coordsCard,
      @NonNull Button nextButton, @NonNull TabLayout tabLayout, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.bottomPanel = bottomPanel;
    this.coordsCard = coordsCard;
    this.nextButton = nextButton;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached so that bind gets its root. It is added to parent afterwards
    // only when attachToParent is true, and a null parent then throws.
    View root = inflater.inflate(R.layout.permission_activity_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionActivityLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id before searching, so a break from any of the five checks reports
    // exactly the view that was missing.
    missingId: {
      // bottom_panel is a RelativeLayout in this layout, while the map activity binding reads the
      // same id name as TransparentPanelBtns. The cast on assignment follows this layout's own
      // view, and a type mismatch throws ClassCastException.
      id = R.id.bottom_panel;
      RelativeLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.coords_card;
      CardView coordsCard = ViewBindings.findChildViewById(rootView, id);
      if (coordsCard == null) {
        break missingId;
      }

      id = R.id.next_button;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      // TabLayout comes from the material components library, so the layout must declare that
      // class under this id or the assignment throws ClassCastException.
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all five children are found.
      return new PermissionActivityLayoutBinding((RelativeLayout) rootView, bottomPanel, coordsCard,
          nextButton, tabLayout, viewPager);
    }
    // For example, a missing view_pager gives a message ending in
    // com.app.LiveGPSTracker:id/view_pager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
