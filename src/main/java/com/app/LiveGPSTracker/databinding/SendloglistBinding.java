/*
 * Holds the LinearLayout root of an inflated sendloglist layout together with its single required
 * TextView, textview_log_text. inflate builds the tree and hands it to bind, which looks the
 * TextView up by id and throws naming that id if it is absent.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class SendloglistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textviewLogText;

  private SendloglistBinding(@NonNull LinearLayout rootView, @NonNull TextView textviewLogText) {
    this.rootView = rootView;
    this.textviewLogText = textviewLogText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SendloglistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SendloglistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root that bind expects; attaching,
    // if requested, happens next through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.sendloglist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendloglistBinding bind(@NonNull View rootView) {
    int id;
    // With only one lookup, a break here always reports textview_log_text.
    missingId: {
      id = R.id.textview_log_text;
      TextView textviewLogText = ViewBindings.findChildViewById(rootView, id);
      if (textviewLogText == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout and throws ClassCastException
      // otherwise.
      return new SendloglistBinding((LinearLayout) rootView, textviewLogText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
