/*
 * Holds typed references to the views of the point_fragment_layout resource, so callers reach each
 * child without their own lookups. Both inflate methods build the view tree and pass its root to
 * bind, and bind can also be called directly on a root inflated elsewhere. bind resolves each
 * required child by resource ID in a fixed order and stops with a NullPointerException naming the
 * first ID it cannot find. When all lookups succeed, the root, cast to CoordinatorLayout, and the
 * found views go to the private constructor, so an instance exists only when all listed views were
 * present. The fields are final and set once, so they point at the views found when bind ran.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

import eightbitlab.com.blurview.BlurView;

public final class PointFragmentLayoutBinding implements ViewBinding {
  /**
   * Root returned by getRoot; it is kept private and typed as CoordinatorLayout because bind casts
   * the root to that type before construction.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton addButtonImage;

  /**
   * b1 to b5 are each looked up by their own ID under the root; bind does not go through
   * radioGroup to find them.
   */
  @NonNull
  public final RadioButton b1;

  @NonNull
  public final RadioButton b2;

  @NonNull
  public final RadioButton b3;

  @NonNull
  public final RadioButton b4;

  @NonNull
  public final RadioButton b5;

  @NonNull
  public final BlurView blurView;

  @NonNull
  public final ImageButton delButtonImage;

  @NonNull
  public final ImageButton menuButtonImage;

  @NonNull
  public final LinearLayout nodataLayout;

  @NonNull
  public final RecyclerView pointsRecycle;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final ImageButton sendButton;

  @NonNull
  public final LinearLayout sortLayout;

  @NonNull
  public final LinearLayout subCreate;

  @NonNull
  public final LinearLayout subDelete;

  @NonNull
  public final LinearLayout subPublish;

  @NonNull
  public final LinearLayout subSort;

  @NonNull
  public final LinearLayout subUpload;

  @NonNull
  public final CardView submenuCard;

  @NonNull
  public final ImageView submenuIcon1;

  @NonNull
  public final ImageView submenuIcon2;

  @NonNull
  public final ImageView submenuIcon3;

  @NonNull
  public final ImageView submenuIcon4;

  @NonNull
  public final ImageView submenuIcon7;

  @NonNull
  public final RelativeLayout title;

  /**
   * Private, so instances come only from bind, which has already null-checked each argument; the
   * constructor stores the references and checks nothing itself.
   */
  private PointFragmentLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageButton addButtonImage, @NonNull RadioButton b1, @NonNull RadioButton b2,
      @NonNull RadioButton b3, @NonNull RadioButton b4, @NonNull RadioButton b5,
      @NonNull BlurView blurView, @NonNull ImageButton delButtonImage,
      @NonNull ImageButton menuButtonImage, @NonNull LinearLayout nodataLayout,
      @NonNull RecyclerView pointsRecycle, @NonNull RadioGroup radioGroup,
      @NonNull ImageButton sendButton, @NonNull LinearLayout sortLayout,
      @NonNull LinearLayout subCreate, @NonNull LinearLayout subDelete,
      @NonNull LinearLayout subPublish, @NonNull LinearLayout subSort,
      @NonNull LinearLayout subUpload, @NonNull CardView submenuCard,
      @NonNull ImageView submenuIcon1, @NonNull ImageView submenuIcon2,
      @NonNull ImageView submenuIcon3, @NonNull ImageView submenuIcon4,
      @NonNull ImageView submenuIcon7, @NonNull RelativeLayout title) {
    this.rootView = rootView;
    this.addButtonImage = addButtonImage;
    this.b1 = b1;
    this.b2 = b2;
    this.b3 = b3;
    this.b4 = b4;
    this.b5 = b5;
    this.blurView = blurView;
    this.delButtonImage = delButtonImage;
    this.menuButtonImage = menuButtonImage;
    this.nodataLayout = nodataLayout;
    this.pointsRecycle = pointsRecycle;
    this.radioGroup = radioGroup;
    this.sendButton = sendButton;
    this.sortLayout = sortLayout;
    this.subCreate = subCreate;
    this.subDelete = subDelete;
    this.subPublish = subPublish;
    this.subSort = subSort;
    this.subUpload = subUpload;
    this.submenuCard = submenuCard;
    this.submenuIcon1 = submenuIcon1;
    this.submenuIcon2 = submenuIcon2;
    this.submenuIcon3 = submenuIcon3;
    this.submenuIcon4 = submenuIcon4;
    this.submenuIcon7 = submenuIcon7;
    this.title = title;
  }

  /**
   * Overrides the ViewBinding method with the narrower CoordinatorLayout return type, so callers
   * get the root without a cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so no container supplies layout params and the returned root is
   * detached until the caller attaches it.
   */
  @NonNull
  public static PointFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false even when attachToParent is true makes inflate return the layout root itself
    // rather than the parent; attaching is done by hand below. A non-null parent still supplies
    // layout params.
    View root = inflater.inflate(R.layout.point_fragment_layout, parent, false);
    // When attachToParent is true, parent must be non-null despite the @Nullable annotation, or
    // addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional attach, so a missing view throws only after the root has
    // already been added to parent.
    return bind(root);
  }

  /**
   * The root must be a CoordinatorLayout and must contain all the IDs looked up below; otherwise
   * this throws ClassCastException or NullPointerException respectively.
   */
  @NonNull
  public static PointFragmentLayoutBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to the exception below.
    int id;
    // id is set before each lookup, so on a break it still holds the ID of the first view not
    // found; lookups stop there, and later missing views are not reported.
    missingId: {
      id = R.id.add_button_image;
      ImageButton addButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (addButtonImage == null) {
        break missingId;
      }

      id = R.id.b1;
      RadioButton b1 = ViewBindings.findChildViewById(rootView, id);
      if (b1 == null) {
        break missingId;
      }

      id = R.id.b2;
      RadioButton b2 = ViewBindings.findChildViewById(rootView, id);
      if (b2 == null) {
        break missingId;
      }

      id = R.id.b3;
      RadioButton b3 = ViewBindings.findChildViewById(rootView, id);
      if (b3 == null) {
        break missingId;
      }

      id = R.id.b4;
      RadioButton b4 = ViewBindings.findChildViewById(rootView, id);
      if (b4 == null) {
        break missingId;
      }

      id = R.id.b5;
      RadioButton b5 = ViewBindings.findChildViewById(rootView, id);
      if (b5 == null) {
        break missingId;
      }

      // BlurView comes from the blurview library; bind only finds it and configures nothing on it.
      id = R.id.blurView;
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.del_button_image;
      ImageButton delButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (delButtonImage == null) {
        break missingId;
      }

      id = R.id.menu_button_image;
      ImageButton menuButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (menuButtonImage == null) {
        break missingId;
      }

      id = R.id.nodata_layout;
      LinearLayout nodataLayout = ViewBindings.findChildViewById(rootView, id);
      if (nodataLayout == null) {
        break missingId;
      }

      // bind sets nothing on the RecyclerView, so adapter and layout manager are left to the
      // caller.
      id = R.id.points_recycle;
      RecyclerView pointsRecycle = ViewBindings.findChildViewById(rootView, id);
      if (pointsRecycle == null) {
        break missingId;
      }

      id = R.id.radio_group;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.send_button;
      ImageButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.sort_layout;
      LinearLayout sortLayout = ViewBindings.findChildViewById(rootView, id);
      if (sortLayout == null) {
        break missingId;
      }

      id = R.id.sub_create;
      LinearLayout subCreate = ViewBindings.findChildViewById(rootView, id);
      if (subCreate == null) {
        break missingId;
      }

      id = R.id.sub_delete;
      LinearLayout subDelete = ViewBindings.findChildViewById(rootView, id);
      if (subDelete == null) {
        break missingId;
      }

      id = R.id.sub_publish;
      LinearLayout subPublish = ViewBindings.findChildViewById(rootView, id);
      if (subPublish == null) {
        break missingId;
      }

      id = R.id.sub_sort;
      LinearLayout subSort = ViewBindings.findChildViewById(rootView, id);
      if (subSort == null) {
        break missingId;
      }

      id = R.id.sub_upload;
      LinearLayout subUpload = ViewBindings.findChildViewById(rootView, id);
      if (subUpload == null) {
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

      id = R.id.submenu_icon4;
      ImageView submenuIcon4 = ViewBindings.findChildViewById(rootView, id);
      if (submenuIcon4 == null) {
        break missingId;
      }

      id = R.id.submenu_icon7;
      ImageView submenuIcon7 = ViewBindings.findChildViewById(rootView, id);
      if (submenuIcon7 == null) {
        break missingId;
      }

      id = R.id.title;
      RelativeLayout title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast comes after all lookups; a root that has every ID but is not a CoordinatorLayout
      // fails here with ClassCastException.
      return new PointFragmentLayoutBinding((CoordinatorLayout) rootView, addButtonImage, b1, b2,
          b3, b4, b5, blurView, delButtonImage, menuButtonImage, nodataLayout, pointsRecycle,
          radioGroup, sendButton, sortLayout, subCreate, subDelete, subPublish, subSort, subUpload,
          submenuCard, submenuIcon1, submenuIcon2, submenuIcon3, submenuIcon4, submenuIcon7, title);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its resource name,
    // and throws Resources.NotFoundException itself if the ID is unknown to the root's resources.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if b3 is absent the message is Missing required view with ID: followed by the
    // full name in package:id/b3 form.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
