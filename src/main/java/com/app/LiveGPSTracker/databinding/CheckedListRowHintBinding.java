/*
 * Gives typed access to a RelativeLayout row that holds a checkbox, a title text and a summary
 * text. Both inflate overloads feed the inflated root into bind. bind returns an instance only if
 * all three children are found, so every field is non-null whenever an object exists.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class CheckedListRowHintBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox permissionCheckbox;

  @NonNull
  public final TextView permissionSummary;

  @NonNull
  public final TextView permissionTitle;

  private CheckedListRowHintBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox permissionCheckbox, @NonNull TextView permissionSummary,
      @NonNull TextView permissionTitle) {
    this.rootView = rootView;
    this.permissionCheckbox = permissionCheckbox;
    this.permissionSummary = permissionSummary;
    this.permissionTitle = permissionTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckedListRowHintBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root has no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckedListRowHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the inflater from attaching the view, and parent is only used for
    // layout params. When attachToParent is true, a null parent makes addView throw
    // NullPointerException.
    View root = inflater.inflate(R.layout.checked_list_row_hint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckedListRowHintBinding bind(@NonNull View rootView) {
    // id is overwritten before each lookup. A break therefore leaves it equal to the id that was
    // not found. Lookups run in the order checkbox, summary, title, and only the first missing
    // view is reported.
    int id;
    missingId: {
      id = R.id.permission_checkbox;
      CheckBox permissionCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (permissionCheckbox == null) {
        break missingId;
      }

      id = R.id.permission_summary;
      TextView permissionSummary = ViewBindings.findChildViewById(rootView, id);
      if (permissionSummary == null) {
        break missingId;
      }

      id = R.id.permission_title;
      TextView permissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (permissionTitle == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after all three children are found. A root of another
      // type still throws ClassCastException, but only at this point.
      return new CheckedListRowHintBinding((RelativeLayout) rootView, permissionCheckbox,
          permissionSummary, permissionTitle);
    }
    // getResourceName turns the numeric id back into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
