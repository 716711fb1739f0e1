/*
 * Gives typed, non-null access to a panel under a RelativeLayout root. The panel holds a color
 * picker view, two seek bars, a plain view showing the picked color, three texts, and reset and
 * save buttons. inflate creates the layout and hands its root to bind. bind checks nine child ids
 * in turn and throws on the first that is absent, so a returned binding always has every field
 * set.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

import top.defaults.colorpicker.ColorPickerView;

public final class ColorParamsLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ColorPickerView colorPicker;

  @NonNull
  public final SeekBar colorSeekbar;

  @NonNull
  public final TextView hintLabel;

  /**
   * Typed only as View, so anything beyond View methods needs a cast by the caller.
   */
  @NonNull
  public final View pickedColor;

  @NonNull
  public final TextView pointText;

  @NonNull
  public final Button resetButton;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final TextView textView;

  @NonNull
  public final SeekBar widthSeekBar;

  private ColorParamsLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ColorPickerView colorPicker, @NonNull SeekBar colorSeekbar,
      @NonNull TextView hintLabel, @NonNull View pickedColor, @NonNull TextView pointText,
      @NonNull Button resetButton, @NonNull Button saveButton, @NonNull TextView textView,
      @NonNull SeekBar widthSeekBar) {
    this.rootView = rootView;
    this.colorPicker = colorPicker;
    this.colorSeekbar = colorSeekbar;
    this.hintLabel = hintLabel;
    this.pickedColor = pickedColor;
    this.pointText = pointText;
    this.resetButton = resetButton;
    this.saveButton = saveButton;
    this.textView = textView;
    this.widthSeekBar = widthSeekBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorParamsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is left unattached and without container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorParamsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; parent only lends layout params. Adding happens below, and only
    // when asked, which needs a non-null parent or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.color_params_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorParamsLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the throw below. id still holds
    // the id that was not found. Lookups follow the field order, from colorPicker to widthSeekBar.
    missingId: {
      id = R.id.colorPicker;
      ColorPickerView colorPicker = ViewBindings.findChildViewById(rootView, id);
      if (colorPicker == null) {
        break missingId;
      }

      id = R.id.color_seekbar;
      SeekBar colorSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (colorSeekbar == null) {
        break missingId;
      }

      id = R.id.hintLabel;
      TextView hintLabel = ViewBindings.findChildViewById(rootView, id);
      if (hintLabel == null) {
        break missingId;
      }

      id = R.id.pickedColor;
      View pickedColor = ViewBindings.findChildViewById(rootView, id);
      if (pickedColor == null) {
        break missingId;
      }

      id = R.id.point_text;
      TextView pointText = ViewBindings.findChildViewById(rootView, id);
      if (pointText == null) {
        break missingId;
      }

      id = R.id.resetButton;
      Button resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.widthSeekBar;
      SeekBar widthSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (widthSeekBar == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all nine lookups succeed. A root of another
      // type throws ClassCastException here rather than the missing-view exception.
      return new ColorParamsLayoutBinding((RelativeLayout) rootView, colorPicker, colorSeekbar,
          hintLabel, pickedColor, pointText, resetButton, saveButton, textView, widthSeekBar);
    }
    // The name comes back in package:type/entry form. For example, if only saveButton is absent,
    // the six earlier lookups pass and id is R.id.saveButton at the break. The exception then
    // reads "Missing required view with ID: com.app.LiveGPSTracker:id/saveButton".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
