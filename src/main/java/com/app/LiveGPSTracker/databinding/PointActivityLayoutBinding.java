/*
 * Wraps the point_activity_layout view tree and exposes fifteen typed children: two ViewPagers, a
 * TabLayout, three floating action buttons, two Buttons, three ImageViews, two TextViews and two
 * plain Views. inflate creates the tree and hands it to bind. bind looks each child up in a fixed
 * order and either returns a fully populated instance or throws, naming the first id it could not
 * find. The constructor is private and every field is final, so an instance can be obtained only
 * through bind or inflate, and its views never change afterwards.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.app.LiveGPSTracker.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

public final class PointActivityLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as plain View, so callers get only View members without a cast; any view class
   * carrying this id satisfies the lookup.
   */
  @NonNull
  public final View bottomBtnLayout;

  @NonNull
  public final FloatingActionButton fabPhoto;

  @NonNull
  public final FloatingActionButton fabRotateLeft;

  @NonNull
  public final FloatingActionButton fabRotateRight;

  /**
   * imagePager and viewPager are separate ViewPager fields resolved from different ids, and both
   * must exist for binding to succeed.
   */
  @NonNull
  public final ViewPager imagePager;

  @NonNull
  public final Button loadBtn;

  @NonNull
  public final ImageView locationImage;

  @NonNull
  public final TextView locationText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final ImageView pointImage;

  @NonNull
  public final Button sendBtn;

  @NonNull
  public final ImageView shareButton;

  /**
   * This field holds a TabLayout, matching the type looked up under R.id.table_layout.
   */
  @NonNull
  public final TabLayout tableLayout;

  @NonNull
  public final View viewDevider;

  @NonNull
  public final ViewPager viewPager;

  private PointActivityLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull View bottomBtnLayout, @NonNull FloatingActionButton fabPhoto,
      @NonNull FloatingActionButton fabRotateLeft,
      @NonNull FloatingActionButton fabRotateRight, @NonNull ViewPager imagePager,
      @NonNull Button loadBtn, @NonNull ImageView locationImage, @NonNull TextView locationText,
      @NonNull TextView nameText, @NonNull ImageView pointImage, @NonNull Button sendBtn,
      @NonNull ImageView shareButton, @NonNull TabLayout tableLayout, @NonNull View viewDevider,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.bottomBtnLayout = bottomBtnLayout;
    this.fabPhoto = fabPhoto;
    this.fabRotateLeft = fabRotateLeft;
    this.fabRotateRight = fabRotateRight;
    this.imagePager = imagePager;
    this.loadBtn = loadBtn;
    this.locationImage = locationImage;
    this.locationText = locationText;
    this.nameText = nameText;
    this.pointImage = pointImage;
    this.sendBtn = sendBtn;
    this.shareButton = shareButton;
    this.tableLayout = tableLayout;
    this.viewDevider = viewDevider;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PointActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the root no container-derived layout params and leaves it detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false still lets the inflater size the root's layout
    // params for that parent; attaching is left to the addView call below.
    View root = inflater.inflate(R.layout.point_activity_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PointActivityLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run top to bottom and stop at the first miss. If share_button were absent, the
    // first eleven ids resolve, id is then set to R.id.share_button, its null check breaks out of
    // the block, and the exception carries that name. viewPager and the later ids are never
    // searched in that case.
    missingId: {
      id = R.id.bottom_btn_layout;
      // findChildViewById searches beneath rootView, not rootView itself, and returns null when
      // nothing there has the id. That null is what each check below turns into a break.
      View bottomBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomBtnLayout == null) {
        break missingId;
      }

      id = R.id.fab_photo;
      // The result is assigned to the declared widget type, so a view with this id but an
      // unrelated class fails with ClassCastException here rather than reaching the missing-id
      // message.
      FloatingActionButton fabPhoto = ViewBindings.findChildViewById(rootView, id);
      if (fabPhoto == null) {
        break missingId;
      }

      id = R.id.fab_rotate_left;
      FloatingActionButton fabRotateLeft = ViewBindings.findChildViewById(rootView, id);
      if (fabRotateLeft == null) {
        break missingId;
      }

      id = R.id.fab_rotate_right;
      FloatingActionButton fabRotateRight = ViewBindings.findChildViewById(rootView, id);
      if (fabRotateRight == null) {
        break missingId;
      }

      id = R.id.image_pager;
      ViewPager imagePager = ViewBindings.findChildViewById(rootView, id);
      if (imagePager == null) {
        break missingId;
      }

      id = R.id.load_btn;
      Button loadBtn = ViewBindings.findChildViewById(rootView, id);
      if (loadBtn == null) {
        break missingId;
      }

      id = R.id.location_image;
      ImageView locationImage = ViewBindings.findChildViewById(rootView, id);
      if (locationImage == null) {
        break missingId;
      }

      id = R.id.location_text;
      TextView locationText = ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.point_image;
      ImageView pointImage = ViewBindings.findChildViewById(rootView, id);
      if (pointImage == null) {
        break missingId;
      }

      id = R.id.send_btn;
      Button sendBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendBtn == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.table_layout;
      TabLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      id = R.id.view_devider;
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; a different root type throws
      // ClassCastException even after every child was found.
      return new PointActivityLayoutBinding((LinearLayout) rootView, bottomBtnLayout, fabPhoto,
          fabRotateLeft, fabRotateRight, imagePager, loadBtn, locationImage, locationText, nameText,
          pointImage, sendBtn, shareButton, tableLayout, viewDevider, viewPager);
    }
    // Reached only through a break, when id still holds the failing lookup's id; getResourceName
    // expands it into the full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
