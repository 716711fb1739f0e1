/*
 * Wraps the pincode_alert layout so callers get typed references to its password field, its two
 * buttons and the inner LinearLayout01 instead of looking each one up by id. Both inflate
 * overloads build the view tree and pass it to bind. bind resolves every required child and throws
 * if any is absent, so a built instance holds only non-null views.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class PincodeAlertBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout01;

  @NonNull
  public final EditText editPassword;

  @NonNull
  public final Button passwdCancelButton;

  @NonNull
  public final Button passwdSettButton;

  private PincodeAlertBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout LinearLayout01,
      @NonNull EditText editPassword, @NonNull Button passwdCancelButton,
      @NonNull Button passwdSettButton) {
    this.rootView = rootView;
    this.LinearLayout01 = LinearLayout01;
    this.editPassword = editPassword;
    this.passwdCancelButton = passwdCancelButton;
    this.passwdSettButton = passwdSettButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PincodeAlertBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params derived from a container, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PincodeAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false but a real parent lets the inflater build layout params
    // that fit that parent. The explicit addView below is then the only place attachment happens.
    View root = inflater.inflate(R.layout.pincode_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PincodeAlertBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id before it searches, so a break leaves id naming the first view that is
    // missing. For example, a layout without edit_password exits on the second check with id equal
    // to R.id.edit_password, and the exception below reports that name.
    missingId: {
      id = R.id.LinearLayout01;
      LinearLayout LinearLayout01 = ViewBindings.findChildViewById(rootView, id);
      if (LinearLayout01 == null) {
        break missingId;
      }

      id = R.id.edit_password;
      EditText editPassword = ViewBindings.findChildViewById(rootView, id);
      if (editPassword == null) {
        break missingId;
      }

      id = R.id.passwd_cancel_button;
      Button passwdCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (passwdCancelButton == null) {
        break missingId;
      }

      id = R.id.passwd_sett_button;
      Button passwdSettButton = ViewBindings.findChildViewById(rootView, id);
      if (passwdSettButton == null) {
        break missingId;
      }

      // The cast requires the root passed in to be a LinearLayout; any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new PincodeAlertBinding((LinearLayout) rootView, LinearLayout01, editPassword,
          passwdCancelButton, passwdSettButton);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // is readable rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
