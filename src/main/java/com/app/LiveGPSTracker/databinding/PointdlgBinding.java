/*
 * Holds typed references to the views of the pointdlg layout, all under a LinearLayout root: ten
 * image buttons, four buttons, two edit fields, one image view and one relative layout. A caller
 * either calls inflate, which builds the tree and hands it to bind, or passes an existing tree
 * straight to bind. bind looks up every view by ID and builds an instance only when all eighteen
 * are found. Otherwise it throws a NullPointerException that names the missing resource ID. The
 * fields are final and set once in the private constructor, so an instance stays tied to the
 * single tree it was built from.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class PointdlgBinding implements ViewBinding {
  /**
   * Same object that was passed to bind, cast to LinearLayout; getRoot hands it back unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnIcon1;

  /**
   * The fields are sorted by ID as text, which puts btnIcon10 between btnIcon1 and btnIcon2. The
   * constructor and bind use the same order.
   */
  @NonNull
  public final ImageButton btnIcon10;

  @NonNull
  public final ImageButton btnIcon2;

  @NonNull
  public final ImageButton btnIcon3;

  @NonNull
  public final ImageButton btnIcon4;

  @NonNull
  public final ImageButton btnIcon5;

  @NonNull
  public final ImageButton btnIcon6;

  @NonNull
  public final ImageButton btnIcon7;

  @NonNull
  public final ImageButton btnIcon8;

  @NonNull
  public final ImageButton btnIcon9;

  @NonNull
  public final Button btnIconsMore;

  @NonNull
  public final Button btnNoIcon;

  @NonNull
  public final Button btnTextPointCancel;

  @NonNull
  public final Button btnTextPointConfirm;

  @NonNull
  public final RelativeLayout imageLayout;

  @NonNull
  public final EditText textPointEditDescription;

  @NonNull
  public final EditText textPointEditName;

  @NonNull
  public final ImageView textPointSelectedIcon;

  /**
   * Views are matched to fields by position only. Ten parameters share the ImageButton type and
   * four share Button, so swapping two of them still compiles but wires the wrong view to a field.
   * The argument list in bind must follow this order exactly.
   */
  private PointdlgBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnIcon1,
      @NonNull ImageButton btnIcon10, @NonNull ImageButton btnIcon2, @NonNull ImageButton btnIcon3,
      @NonNull ImageButton btnIcon4, @NonNull ImageButton btnIcon5, @NonNull ImageButton btnIcon6,
      @NonNull ImageButton btnIcon7, @NonNull ImageButton btnIcon8, @NonNull ImageButton btnIcon9,
      @NonNull Button btnIconsMore, @NonNull Button btnNoIcon, @NonNull Button btnTextPointCancel,
      @NonNull Button btnTextPointConfirm, @NonNull RelativeLayout imageLayout,
      @NonNull EditText textPointEditDescription, @NonNull EditText textPointEditName,
      @NonNull ImageView textPointSelectedIcon) {
    this.rootView = rootView;
    this.btnIcon1 = btnIcon1;
    this.btnIcon10 = btnIcon10;
    this.btnIcon2 = btnIcon2;
    this.btnIcon3 = btnIcon3;
    this.btnIcon4 = btnIcon4;
    this.btnIcon5 = btnIcon5;
    this.btnIcon6 = btnIcon6;
    this.btnIcon7 = btnIcon7;
    this.btnIcon8 = btnIcon8;
    this.btnIcon9 = btnIcon9;
    this.btnIconsMore = btnIconsMore;
    this.btnNoIcon = btnNoIcon;
    this.btnTextPointCancel = btnTextPointCancel;
    this.btnTextPointConfirm = btnTextPointConfirm;
    this.imageLayout = imageLayout;
    this.textPointEditDescription = textPointEditDescription;
    this.textPointEditName = textPointEditName;
    this.textPointSelectedIcon = textPointSelectedIcon;
  }

  /**
   * Returns LinearLayout rather than View, so callers can use LinearLayout members without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the root gets no layout params from a container and is returned detached;
   * the caller must place it in a hierarchy.
   */
  @NonNull
  public static PointdlgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, so a non-null parent only supplies layout params.
   * Attachment happens through addView, and only when attachToParent is true. In that case parent
   * must be non-null, or addView throws NullPointerException.
   */
  @NonNull
  public static PointdlgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pointdlg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the inflated view whether or not it was attached, so getRoot returns that view
    // and never parent.
    return bind(root);
  }

  /**
   * Either returns a binding with every field set or throws; it never returns a partial one.
   * rootView must be a LinearLayout, or the cast before construction throws ClassCastException
   * once all lookups have passed.
   */
  @NonNull
  public static PointdlgBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its ID can be reported.
    int id;
    // id holds the ID tried last, so only the first missing view in this order is reported. For
    // example, with btn_icon3 and btn_icon7 both absent, the lookups stop at btn_icon3 and the
    // message names btn_icon3 alone.
    missingId: {
      id = R.id.btn_icon1;
      // The declared type must match the widget under this ID. findChildViewById returns a generic
      // type, so a different widget class under this ID throws ClassCastException on assignment,
      // before the null check.
      ImageButton btnIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (btnIcon1 == null) {
        break missingId;
      }

      id = R.id.btn_icon10;
      ImageButton btnIcon10 = ViewBindings.findChildViewById(rootView, id);
      if (btnIcon10 == null) {
        break missingId;
      }

      id = R.id.btn_icon2;
      ImageButton btnIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (btnIcon2 == null) {
        break missingId;
      }

      id = R.id.btn_icon3;
      ImageButton btnIcon3 = ViewBindings.findChildViewById(rootView, id);
      if (btnIcon3 == null) {
        break missingId;
      }

      id = R.id.btn_icon4;
      ImageButton btnIcon4 = ViewBindings.findChildViewById(rootView, id);
      if (btnIcon4 == null) {
        break missingId;
      }

      id = R.id.btn_icon5;
      ImageButton btnIcon5 = ViewBindings.findChildViewById(rootView, id);
      if (btnIcon5 == null) {
        break missingId;
      }

      id = R.id.btn_icon6;
      ImageButton btnIcon6 = ViewBindings.findChildViewById(rootView, id);
      if (btnIcon6 == null) {
        break missingId;
      }

      id = R.id.btn_icon7;
      ImageButton btnIcon7 = ViewBindings.findChildViewById(rootView, id);
      if (btnIcon7 == null) {
        break missingId;
      }

      id = R.id.btn_icon8;
      ImageButton btnIcon8 = ViewBindings.findChildViewById(rootView, id);
      if (btnIcon8 == null) {
        break missingId;
      }

      id = R.id.btn_icon9;
      ImageButton btnIcon9 = ViewBindings.findChildViewById(rootView, id);
      if (btnIcon9 == null) {
        break missingId;
      }

      id = R.id.btn_icons_more;
      Button btnIconsMore = ViewBindings.findChildViewById(rootView, id);
      if (btnIconsMore == null) {
        break missingId;
      }

      id = R.id.btn_no_icon;
      Button btnNoIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnNoIcon == null) {
        break missingId;
      }

      id = R.id.btn_text_point_cancel;
      Button btnTextPointCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnTextPointCancel == null) {
        break missingId;
      }

      id = R.id.btn_text_point_confirm;
      Button btnTextPointConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnTextPointConfirm == null) {
        break missingId;
      }

      id = R.id.image_layout;
      RelativeLayout imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }

      id = R.id.text_point_edit_description;
      EditText textPointEditDescription = ViewBindings.findChildViewById(rootView, id);
      if (textPointEditDescription == null) {
        break missingId;
      }

      id = R.id.text_point_edit_name;
      EditText textPointEditName = ViewBindings.findChildViewById(rootView, id);
      if (textPointEditName == null) {
        break missingId;
      }

      id = R.id.text_point_selected_icon;
      ImageView textPointSelectedIcon = ViewBindings.findChildViewById(rootView, id);
      if (textPointSelectedIcon == null) {
        break missingId;
      }

      // Reached only after all eighteen lookups returned non-null views.
      return new PointdlgBinding((LinearLayout) rootView, btnIcon1, btnIcon10, btnIcon2, btnIcon3,
          btnIcon4, btnIcon5, btnIcon6, btnIcon7, btnIcon8, btnIcon9, btnIconsMore, btnNoIcon,
          btnTextPointCancel, btnTextPointConfirm, imageLayout, textPointEditDescription,
          textPointEditName, textPointSelectedIcon);
    }
    // getResourceName turns the numeric ID into its package:type/name form so the exception
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
