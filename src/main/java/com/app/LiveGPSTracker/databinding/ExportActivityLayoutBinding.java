/*
 * Holds typed references to the views of the export screen layout, so callers reach the day,
 * directory, name, type and UTC type inputs, the waypoint checkbox and the export button without
 * looking them up by id. Either inflate overload inflates the layout and hands the root to bind.
 * bind finds each required child, fails fast on the first one missing, and builds the immutable
 * instance through the private constructor. The root must be a RelativeLayout, and getRoot returns
 * that same view.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Instances are created only through bind, so every public field refers to a view that was found
 * under the same root.
 */
public final class ExportActivityLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextInputLayout dayLayout;

  @NonNull
  public final TextInputEditText dayText;

  @NonNull
  public final TextInputLayout dirLayout;

  @NonNull
  public final TextInputEditText dirText;

  @NonNull
  public final Button exportButton;

  @NonNull
  public final TextInputEditText nameEdit;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final TextInputLayout typeLayout;

  @NonNull
  public final MaterialAutoCompleteTextView typeSpinner;

  @NonNull
  public final TextInputLayout utcTypeLayout;

  @NonNull
  public final MaterialAutoCompleteTextView utcTypeSpinner;

  @NonNull
  public final MaterialCheckBox wayPointExportCheck;

  /**
   * Private, so every binding passes through bind's null checks; it only stores the references it
   * is given.
   */
  private ExportActivityLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextInputLayout dayLayout, @NonNull TextInputEditText dayText,
      @NonNull TextInputLayout dirLayout, @NonNull TextInputEditText dirText,
      @NonNull Button exportButton, @NonNull TextInputEditText nameEdit,
      @NonNull TextInputLayout nameLayout, @NonNull TextInputLayout typeLayout,
      @NonNull MaterialAutoCompleteTextView typeSpinner, @NonNull TextInputLayout utcTypeLayout,
      @NonNull MaterialAutoCompleteTextView utcTypeSpinner,
      @NonNull MaterialCheckBox wayPointExportCheck) {
    this.rootView = rootView;
    this.dayLayout = dayLayout;
    this.dayText = dayText;
    this.dirLayout = dirLayout;
    this.dirText = dirText;
    this.exportButton = exportButton;
    this.nameEdit = nameEdit;
    this.nameLayout = nameLayout;
    this.typeLayout = typeLayout;
    this.typeSpinner = typeSpinner;
    this.utcTypeLayout = utcTypeLayout;
    this.utcTypeSpinner = utcTypeSpinner;
    this.wayPointExportCheck = wayPointExportCheck;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the exact view passed to bind, which is the one to hand to setContentView or to a
    // parent.
    return rootView;
  }

  @NonNull
  public static ExportActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExportActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lets the inflater build the root's layout params, but attaching is always done by
    // hand below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.export_activity_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExportActivityLayoutBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Each lookup sets id before searching, so on a break id holds exactly the view that was not
      // found; when several are missing, the order of these checks decides which one is reported.
      id = R.id.day_layout;
      // findChildViewById searches below rootView, so a view with this id must be a descendant
      // rather than the root itself.
      TextInputLayout dayLayout = ViewBindings.findChildViewById(rootView, id);
      if (dayLayout == null) {
        break missingId;
      }

      id = R.id.day_text;
      TextInputEditText dayText = ViewBindings.findChildViewById(rootView, id);
      if (dayText == null) {
        break missingId;
      }

      id = R.id.dir_layout;
      TextInputLayout dirLayout = ViewBindings.findChildViewById(rootView, id);
      if (dirLayout == null) {
        break missingId;
      }

      id = R.id.dir_text;
      TextInputEditText dirText = ViewBindings.findChildViewById(rootView, id);
      if (dirText == null) {
        break missingId;
      }

      id = R.id.export_button;
      Button exportButton = ViewBindings.findChildViewById(rootView, id);
      if (exportButton == null) {
        break missingId;
      }

      id = R.id.name_edit;
      TextInputEditText nameEdit = ViewBindings.findChildViewById(rootView, id);
      if (nameEdit == null) {
        break missingId;
      }

      id = R.id.name_layout;
      TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.type_layout;
      TextInputLayout typeLayout = ViewBindings.findChildViewById(rootView, id);
      if (typeLayout == null) {
        break missingId;
      }

      id = R.id.type_spinner;
      MaterialAutoCompleteTextView typeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (typeSpinner == null) {
        break missingId;
      }

      id = R.id.utc_type_layout;
      TextInputLayout utcTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (utcTypeLayout == null) {
        break missingId;
      }

      id = R.id.utc_type_spinner;
      MaterialAutoCompleteTextView utcTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (utcTypeSpinner == null) {
        break missingId;
      }

      id = R.id.way_point_export_check;
      MaterialCheckBox wayPointExportCheck = ViewBindings.findChildViewById(rootView, id);
      if (wayPointExportCheck == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a RelativeLayout, even
      // after every child was found.
      return new ExportActivityLayoutBinding((RelativeLayout) rootView, dayLayout, dayText,
          dirLayout, dirText, exportButton, nameEdit, nameLayout, typeLayout, typeSpinner,
          utcTypeLayout, utcTypeSpinner, wayPointExportCheck);
    }
    // Reached only by a break. getResourceName turns the int id into its package:type/entry name,
    // so if day_layout exists but day_text does not, the message ends with the full name of
    // day_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
