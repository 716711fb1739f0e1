/*
 * Wraps the add-photo modal sheet layout, a ConstraintLayout root holding one required
 * FrameLayout. inflate creates the view unattached, adds it to the parent only on request, then
 * hands it to bind, which either returns a binding with the FrameLayout or throws a
 * NullPointerException naming the missing id.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class AddPhotoModalSheetLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout standardBottomSheet;

  private AddPhotoModalSheetLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout standardBottomSheet) {
    this.rootView = rootView;
    this.standardBottomSheet = standardBottomSheet;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddPhotoModalSheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddPhotoModalSheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.add_photo_modal_sheet_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddPhotoModalSheetLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: the break skips the return and leaves id set, so the lines after the block
    // can name the missing view.
    missingId: {
      id = R.id.standard_bottom_sheet;
      FrameLayout standardBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (standardBottomSheet == null) {
        break missingId;
      }

      // Also casts the root, so the layout's top element has to be a ConstraintLayout.
      return new AddPhotoModalSheetLayoutBinding((ConstraintLayout) rootView, standardBottomSheet);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
