/*
 * Holds typed references to the views of the photo_activity layout so callers can reach them
 * without repeated lookups. Either inflate overload builds the view tree and passes its root to
 * bind. bind resolves each child by ID in a fixed order and throws on the first required view that
 * is missing. Only when every required lookup succeeds does it hand the found views to the private
 * constructor. mainPhotoLayout and makePhotoText may be null; every other field is non-null once
 * an instance exists, and the object stores only these references.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.images.DrawingView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class PhotoActivityBinding implements ViewBinding {
  /**
   * Root of the inflated tree, exposed through getRoot; bind casts it to CoordinatorLayout, so a
   * layout with any other root type fails with ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView balanceButton;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final RelativeLayout descLayout;

  @NonNull
  public final DrawingView drawFocus;

  @NonNull
  public final ImageView flashButton;

  /**
   * May be null, because bind looks it up without a missing-ID check; callers must test it before
   * use.
   */
  @Nullable
  public final RelativeLayout mainPhotoLayout;

  @NonNull
  public final RelativeLayout makeLayout;

  /**
   * May be null for the same reason as mainPhotoLayout, so it needs the same check before use.
   */
  @Nullable
  public final TextView makePhotoText;

  @NonNull
  public final ImageView makephotoButton;

  @NonNull
  public final TextInputLayout name;

  @NonNull
  public final TextInputEditText nameText;

  @NonNull
  public final ImageView okButton;

  @NonNull
  public final ImageView photoSettingsButton;

  @NonNull
  public final FrameLayout photoSurface;

  @NonNull
  public final ImageView sourceImage;

  @NonNull
  public final ImageView switchButton;

  /**
   * Called only from bind, after all required lookups have succeeded, so the non-null fields
   * always hold real views.
   */
  private PhotoActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView balanceButton, @NonNull ImageView closeButton,
      @NonNull RelativeLayout descLayout, @NonNull DrawingView drawFocus,
      @NonNull ImageView flashButton, @Nullable RelativeLayout mainPhotoLayout,
      @NonNull RelativeLayout makeLayout, @Nullable TextView makePhotoText,
      @NonNull ImageView makephotoButton, @NonNull TextInputLayout name,
      @NonNull TextInputEditText nameText, @NonNull ImageView okButton,
      @NonNull ImageView photoSettingsButton, @NonNull FrameLayout photoSurface,
      @NonNull ImageView sourceImage, @NonNull ImageView switchButton) {
    this.rootView = rootView;
    this.balanceButton = balanceButton;
    this.closeButton = closeButton;
    this.descLayout = descLayout;
    this.drawFocus = drawFocus;
    this.flashButton = flashButton;
    this.mainPhotoLayout = mainPhotoLayout;
    this.makeLayout = makeLayout;
    this.makePhotoText = makePhotoText;
    this.makephotoButton = makephotoButton;
    this.name = name;
    this.nameText = nameText;
    this.okButton = okButton;
    this.photoSettingsButton = photoSettingsButton;
    this.photoSurface = photoSurface;
    this.sourceImage = sourceImage;
    this.switchButton = switchButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent but false lets the inflater build layout params from parent without attaching
    // the view; the addView below does the attaching. parent must be non-null when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.photo_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs in both cases, so a missing required view throws here even after the root has been
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static PhotoActivityBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it still names the view that was not found.
    int id;
    // A break leaves this labeled block, skipping the return and reaching the exception below;
    // reaching the end of the block returns the binding.
    missingId: {
      id = R.id.balance_button;
      ImageView balanceButton = ViewBindings.findChildViewById(rootView, id);
      if (balanceButton == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.desc_layout;
      RelativeLayout descLayout = ViewBindings.findChildViewById(rootView, id);
      if (descLayout == null) {
        break missingId;
      }

      id = R.id.draw_focus;
      DrawingView drawFocus = ViewBindings.findChildViewById(rootView, id);
      if (drawFocus == null) {
        break missingId;
      }

      id = R.id.flash_button;
      ImageView flashButton = ViewBindings.findChildViewById(rootView, id);
      if (flashButton == null) {
        break missingId;
      }

      // Optional view: absent in some layout variants
      RelativeLayout mainPhotoLayout = ViewBindings.findChildViewById(rootView, R.id.main_photo_layout);

      id = R.id.make_layout;
      RelativeLayout makeLayout = ViewBindings.findChildViewById(rootView, id);
      if (makeLayout == null) {
        break missingId;
      }

      // Optional view: absent in some layout variants
      TextView makePhotoText = ViewBindings.findChildViewById(rootView, R.id.make_photo_text);

      id = R.id.makephoto_button;
      ImageView makephotoButton = ViewBindings.findChildViewById(rootView, id);
      if (makephotoButton == null) {
        break missingId;
      }

      id = R.id.name;
      TextInputLayout name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextInputEditText nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.ok_button;
      ImageView okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.photo_settings_button;
      ImageView photoSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (photoSettingsButton == null) {
        break missingId;
      }

      id = R.id.photo_surface;
      FrameLayout photoSurface = ViewBindings.findChildViewById(rootView, id);
      if (photoSurface == null) {
        break missingId;
      }

      id = R.id.source_image;
      ImageView sourceImage = ViewBindings.findChildViewById(rootView, id);
      if (sourceImage == null) {
        break missingId;
      }

      id = R.id.switch_button;
      ImageView switchButton = ViewBindings.findChildViewById(rootView, id);
      if (switchButton == null) {
        break missingId;
      }

      // The cast runs only after every required lookup passes, so a wrong root type surfaces as
      // ClassCastException rather than as the missing-ID error.
      return new PhotoActivityBinding((CoordinatorLayout) rootView, balanceButton, closeButton,
          descLayout, drawFocus, flashButton, mainPhotoLayout, makeLayout, makePhotoText,
          makephotoButton, name, nameText, okButton, photoSettingsButton, photoSurface, sourceImage,
          switchButton);
    }
    // Example: if make_layout is absent, id still holds R.id.make_layout, getResourceName turns it
    // into its full package:type/entry name, and the message is "Missing required view with ID: "
    // followed by that name. Only the first missing view is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
