/*
 * Gives typed access to a dialog layout whose root is a PanelDlgsLn holding message, yes and no
 * texts. The inflate overloads produce the root and pass it to bind. bind finds the three texts by
 * id and throws on the first one missing. It then uses the root itself as dialogLayout, so every
 * field of a returned binding is non-null.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.lib.panels.PanelDlgsLn;

public final class CustomAlertBinding implements ViewBinding {
  @NonNull
  private final PanelDlgsLn rootView;

  @NonNull
  public final TextView AlertMessage;

  @NonNull
  public final TextView AlertNo;

  @NonNull
  public final TextView AlertYes;

  /**
   * Refers to the root itself, the same object getRoot() returns.
   */
  @NonNull
  public final PanelDlgsLn dialogLayout;

  private CustomAlertBinding(@NonNull PanelDlgsLn rootView, @NonNull TextView AlertMessage,
      @NonNull TextView AlertNo, @NonNull TextView AlertYes, @NonNull PanelDlgsLn dialogLayout) {
    this.rootView = rootView;
    this.AlertMessage = AlertMessage;
    this.AlertNo = AlertNo;
    this.AlertYes = AlertYes;
    this.dialogLayout = dialogLayout;
  }

  @Override
  @NonNull
  public PanelDlgsLn getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false at inflation; parent only supplies layout params. If
    // attachToParent is true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.custom_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomAlertBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress: message, then no, then yes. After a break it names the
    // first text that was not found.
    missingId: {
      id = R.id.Alert_Message;
      TextView AlertMessage = ViewBindings.findChildViewById(rootView, id);
      if (AlertMessage == null) {
        break missingId;
      }

      id = R.id.Alert_No;
      TextView AlertNo = ViewBindings.findChildViewById(rootView, id);
      if (AlertNo == null) {
        break missingId;
      }

      id = R.id.Alert_Yes;
      TextView AlertYes = ViewBindings.findChildViewById(rootView, id);
      if (AlertYes == null) {
        break missingId;
      }

      // The cast comes only after all three texts are found. A root of another type throws
      // ClassCastException here rather than the missing-view exception.
      PanelDlgsLn dialogLayout = (PanelDlgsLn) rootView;

      return new CustomAlertBinding((PanelDlgsLn) rootView, AlertMessage, AlertNo, AlertYes,
          dialogLayout);
    }
    // Converts the failing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
