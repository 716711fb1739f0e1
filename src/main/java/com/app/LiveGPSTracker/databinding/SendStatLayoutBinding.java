/*
 * Wraps an inflated send_stat_layout view tree, holding its RelativeLayout root and typed
 * references to eleven TextViews and one Button, so callers need no id lookups. inflate creates
 * the tree and passes it to bind. bind finds each required child by id and then either builds the
 * holder or throws naming the first absent id. Every reference is final, so a holder always points
 * at the tree it was bound to.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class SendStatLayoutBinding implements ViewBinding {
  /**
   * Root of the bound tree, exposed only through getRoot and typed as RelativeLayout because bind
   * casts the root to that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView currentPhoto;

  @NonNull
  public final TextView currentPoint;

  @NonNull
  public final TextView currentText;

  /**
   * The only Button held here; this class sets no listener on it.
   */
  @NonNull
  public final Button logButton;

  @NonNull
  public final TextView nosendPhoto;

  @NonNull
  public final TextView nosendPoint;

  @NonNull
  public final TextView nosendText;

  @NonNull
  public final TextView pointPhoto;

  @NonNull
  public final TextView pointText;

  @NonNull
  public final TextView sendCurrent;

  @NonNull
  public final TextView sendPoint;

  @NonNull
  public final TextView sendTotal;

  /**
   * Private, so instances come only from bind, which null-checks every child before calling it.
   */
  private SendStatLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView currentPhoto,
      @NonNull TextView currentPoint, @NonNull TextView currentText, @NonNull Button logButton,
      @NonNull TextView nosendPhoto, @NonNull TextView nosendPoint, @NonNull TextView nosendText,
      @NonNull TextView pointPhoto, @NonNull TextView pointText, @NonNull TextView sendCurrent,
      @NonNull TextView sendPoint, @NonNull TextView sendTotal) {
    this.rootView = rootView;
    this.currentPhoto = currentPhoto;
    this.currentPoint = currentPoint;
    this.currentText = currentText;
    this.logButton = logButton;
    this.nosendPhoto = nosendPhoto;
    this.nosendPoint = nosendPoint;
    this.nosendText = nosendText;
    this.pointPhoto = pointPhoto;
    this.pointText = pointText;
    this.sendCurrent = sendCurrent;
    this.sendPoint = sendPoint;
    this.sendTotal = sendTotal;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SendStatLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout root gets no parent-derived layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SendStatLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the inflater returns the layout's own root
    // rather than parent, while parent still supplies layout params; the addView below does any
    // attaching, and bind receives the layout root.
    View root = inflater.inflate(R.layout.send_stat_layout, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendStatLayoutBinding bind(@NonNull View rootView) {
    // Set before each lookup, so when a lookup fails it still holds that view's id for the error
    // message below.
    int id;
    // Every successful path returns inside this block, and breaking out is the only way to reach
    // the throw. Lookups run in field order, so if both current_photo and log_button were absent,
    // only current_photo would be reported.
    missingId: {
      id = R.id.current_photo;
      TextView currentPhoto = ViewBindings.findChildViewById(rootView, id);
      if (currentPhoto == null) {
        break missingId;
      }

      id = R.id.current_point;
      TextView currentPoint = ViewBindings.findChildViewById(rootView, id);
      if (currentPoint == null) {
        break missingId;
      }

      id = R.id.current_text;
      TextView currentText = ViewBindings.findChildViewById(rootView, id);
      if (currentText == null) {
        break missingId;
      }

      id = R.id.log_button;
      Button logButton = ViewBindings.findChildViewById(rootView, id);
      if (logButton == null) {
        break missingId;
      }

      id = R.id.nosend_photo;
      TextView nosendPhoto = ViewBindings.findChildViewById(rootView, id);
      if (nosendPhoto == null) {
        break missingId;
      }

      id = R.id.nosend_point;
      TextView nosendPoint = ViewBindings.findChildViewById(rootView, id);
      if (nosendPoint == null) {
        break missingId;
      }

      id = R.id.nosend_text;
      TextView nosendText = ViewBindings.findChildViewById(rootView, id);
      if (nosendText == null) {
        break missingId;
      }

      id = R.id.point_photo;
      TextView pointPhoto = ViewBindings.findChildViewById(rootView, id);
      if (pointPhoto == null) {
        break missingId;
      }

      id = R.id.point_text;
      TextView pointText = ViewBindings.findChildViewById(rootView, id);
      if (pointText == null) {
        break missingId;
      }

      id = R.id.send_current;
      TextView sendCurrent = ViewBindings.findChildViewById(rootView, id);
      if (sendCurrent == null) {
        break missingId;
      }

      id = R.id.send_point;
      TextView sendPoint = ViewBindings.findChildViewById(rootView, id);
      if (sendPoint == null) {
        break missingId;
      }

      id = R.id.send_total;
      TextView sendTotal = ViewBindings.findChildViewById(rootView, id);
      if (sendTotal == null) {
        break missingId;
      }

      // Reached only when all twelve lookups found a view; the cast throws ClassCastException if
      // the root is not a RelativeLayout.
      return new SendStatLayoutBinding((RelativeLayout) rootView, currentPhoto, currentPoint,
          currentText, logButton, nosendPhoto, nosendPoint, nosendText, pointPhoto, pointText,
          sendCurrent, sendPoint, sendTotal);
    }
    // Converts the numeric id into its resource name, in package:type/entry form, so the message
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
