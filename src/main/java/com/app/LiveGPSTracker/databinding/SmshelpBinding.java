/*
 * Binds the smshelp layout, a LinearLayout root with a Button btn_back and a TextView
 * sms_help_basic_text. inflate creates the tree, attaches it only when asked, and passes the root
 * to bind, which checks both children by id in that order and throws naming the first one it
 * cannot find.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class SmshelpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final TextView smsHelpBasicText;

  /**
   * Private; instances come only from bind, once both children are known to exist.
   */
  private SmshelpBinding(@NonNull LinearLayout rootView, @NonNull Button btnBack,
      @NonNull TextView smsHelpBasicText) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.smsHelpBasicText = smsHelpBasicText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmshelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmshelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attach is false so the returned view stays the layout root for bind; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.smshelp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmshelpBinding bind(@NonNull View rootView) {
    int id;
    // If both views are missing, only btn_back is reported, since it is checked first.
    missingId: {
      id = R.id.btn_back;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.sms_help_basic_text;
      TextView smsHelpBasicText = ViewBindings.findChildViewById(rootView, id);
      if (smsHelpBasicText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new SmshelpBinding((LinearLayout) rootView, btnBack, smsHelpBasicText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
