/*
 * Binds the group-name dialog layout to final typed fields: a RelativeLayout root holding an
 * EditText, four Buttons and two nested RelativeLayouts. inflate builds the tree from groupnamedlg
 * and passes its root to bind. bind looks up the children by id and throws naming the first absent
 * one. baselayout is the one field not found by lookup: it is the root view itself, so it is
 * always present and is the same object as rootView.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

@SuppressWarnings("unused")
public final class GroupnamedlgBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout LinearLayout01;

  /**
   * The same object as rootView, so getRoot and this field give two typed ways to reach the same
   * view.
   */
  @NonNull
  public final RelativeLayout baselayout;

  @NonNull
  public final EditText groupEditName;

  @NonNull
  public final Button nameAutonameButton;

  @NonNull
  public final Button nameCancelButton;

  @NonNull
  public final Button nameClearButton;

  @NonNull
  public final Button nameSettButton;

  @NonNull
  public final RelativeLayout rltop;

  /**
   * Receives rootView and baselayout separately, though bind passes the same view for both.
   */
  private GroupnamedlgBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout LinearLayout01, @NonNull RelativeLayout baselayout,
      @NonNull EditText groupEditName, @NonNull Button nameAutonameButton,
      @NonNull Button nameCancelButton, @NonNull Button nameClearButton,
      @NonNull Button nameSettButton, @NonNull RelativeLayout rltop) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.baselayout = baselayout;
    this.groupEditName = groupEditName;
    this.nameAutonameButton = nameAutonameButton;
    this.nameCancelButton = nameCancelButton;
    this.nameClearButton = nameClearButton;
    this.nameSettButton = nameSettButton;
    this.rltop = rltop;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupnamedlgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupnamedlgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is not passed here, so the inflated root is returned rather than parent;
    // attaching afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.groupnamedlg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupnamedlgBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block with id still naming that lookup, which the
    // error path after the block then reports.
    missingId: {
      id = R.id.LinearLayout01;
      // The lookup result is cast to RelativeLayout at this assignment, so a view with this id but
      // of another class throws ClassCastException instead of taking the missing-id path.
      RelativeLayout LinearLayout01 = ViewBindings.findChildViewById(rootView, id);
      if (LinearLayout01 == null) {
        break missingId;
      }

      // No lookup is made here, because findChildViewById only searches descendants; the root is
      // taken by cast instead. The cast throws ClassCastException if rootView is not a
      // RelativeLayout. id still holds R.id.LinearLayout01, which does no harm because nothing can
      // break out at this step.
      RelativeLayout baselayout = (RelativeLayout) rootView;

      id = R.id.group_edit_name;
      EditText groupEditName = ViewBindings.findChildViewById(rootView, id);
      if (groupEditName == null) {
        break missingId;
      }

      id = R.id.name_autoname_button;
      Button nameAutonameButton = ViewBindings.findChildViewById(rootView, id);
      if (nameAutonameButton == null) {
        break missingId;
      }

      id = R.id.name_cancel_button;
      Button nameCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (nameCancelButton == null) {
        break missingId;
      }

      id = R.id.name_clear_button;
      Button nameClearButton = ViewBindings.findChildViewById(rootView, id);
      if (nameClearButton == null) {
        break missingId;
      }

      id = R.id.name_sett_button;
      Button nameSettButton = ViewBindings.findChildViewById(rootView, id);
      if (nameSettButton == null) {
        break missingId;
      }

      id = R.id.rltop;
      RelativeLayout rltop = ViewBindings.findChildViewById(rootView, id);
      if (rltop == null) {
        break missingId;
      }

      // rootView is cast again for the first argument, giving the same object as baselayout.
      return new GroupnamedlgBinding((RelativeLayout) rootView, LinearLayout01, baselayout,
          groupEditName, nameAutonameButton, nameCancelButton, nameClearButton, nameSettButton,
          rltop);
    }
    // Example: if only name_clear_button is absent, the lookups for LinearLayout01,
    // group_edit_name, name_autoname_button and name_cancel_button pass, id is
    // R.id.name_clear_button when the break fires, and the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
