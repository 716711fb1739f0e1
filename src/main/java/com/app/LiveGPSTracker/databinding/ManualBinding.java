/*
 * Gives typed references to the four text views of the manual layout, whose root is a ScrollView.
 * inflate builds the tree from the layout resource, attaches the root to a parent only on request,
 * and passes it to bind. bind looks each view up by id and either returns a complete instance or
 * throws, naming the first missing view.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class ManualBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView beginText;

  @NonNull
  public final TextView commonCaseText;

  @NonNull
  public final TextView manualText;

  @NonNull
  public final TextView shareButtonText;

  private ManualBinding(@NonNull ScrollView rootView, @NonNull TextView beginText,
      @NonNull TextView commonCaseText, @NonNull TextView manualText,
      @NonNull TextView shareButtonText) {
    this.rootView = rootView;
    this.beginText = beginText;
    this.commonCaseText = commonCaseText;
    this.manualText = manualText;
    this.shareButtonText = shareButtonText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ManualBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManualBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attaching off, so the layout root is returned rather than the parent; when
    // attachToParent is true, the parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.manual, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManualBinding bind(@NonNull View rootView) {
    // id holds the last view looked up, so a missing one can be named in the error.
    int id;
    // Each failed lookup breaks to the error code after the block; all four views are required, so
    // no field is ever null.
    missingId: {
      id = R.id.begin_text;
      TextView beginText = ViewBindings.findChildViewById(rootView, id);
      if (beginText == null) {
        break missingId;
      }

      id = R.id.common_case_text;
      TextView commonCaseText = ViewBindings.findChildViewById(rootView, id);
      if (commonCaseText == null) {
        break missingId;
      }

      id = R.id.manual_text;
      TextView manualText = ViewBindings.findChildViewById(rootView, id);
      if (manualText == null) {
        break missingId;
      }

      id = R.id.share_button_text;
      TextView shareButtonText = ViewBindings.findChildViewById(rootView, id);
      if (shareButtonText == null) {
        break missingId;
      }

      // rootView must be a ScrollView, otherwise this cast throws ClassCastException even when all
      // four views were found.
      return new ManualBinding((ScrollView) rootView, beginText, commonCaseText, manualText,
          shareButtonText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
