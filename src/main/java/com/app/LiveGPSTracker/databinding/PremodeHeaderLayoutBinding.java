/*
 * Binds premode_header_layout. Its RelativeLayout root holds a RelativeLayout, an ImageView, two
 * TextViews, an ImageButton and a plain View, and all of them are exposed as fields. inflate
 * creates the tree and passes it to bind, and bind wraps any tree that contains these IDs. The
 * root is exposed twice, through getRoot and through the header field, which hold the same object.
 * Binding succeeds only when every lookup finds its view and the root is a RelativeLayout.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class PremodeHeaderLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout btnPremodeCrate;

  @NonNull
  public final ImageView createPremodeImage;

  @NonNull
  public final TextView createText;

  @NonNull
  public final ImageButton deleteAll;

  @NonNull
  public final TextView deleteText;

  /**
   * Same reference as rootView: bind takes it from the root itself, not from a lookup by ID.
   */
  @NonNull
  public final RelativeLayout header;

  /**
   * Typed as plain View, so any widget class under view_devider satisfies bind.
   */
  @NonNull
  public final View viewDevider;

  /**
   * bind passes the same root object for both rootView and header.
   */
  private PremodeHeaderLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout btnPremodeCrate, @NonNull ImageView createPremodeImage,
      @NonNull TextView createText, @NonNull ImageButton deleteAll, @NonNull TextView deleteText,
      @NonNull RelativeLayout header, @NonNull View viewDevider) {
    this.rootView = rootView;
    this.btnPremodeCrate = btnPremodeCrate;
    this.createPremodeImage = createPremodeImage;
    this.createText = createText;
    this.deleteAll = deleteAll;
    this.deleteText = deleteText;
    this.header = header;
    this.viewDevider = viewDevider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PremodeHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PremodeHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.premode_header_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremodeHeaderLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its ID can be reported.
    int id;
    // Lookups run btn_premode_crate, create_premode_image, create_text, delete_all, delete_text,
    // then view_devider after the header cast. The first null ends the block with id set to that
    // view's ID.
    missingId: {
      id = R.id.btn_premode_crate;
      RelativeLayout btnPremodeCrate = ViewBindings.findChildViewById(rootView, id);
      if (btnPremodeCrate == null) {
        break missingId;
      }

      id = R.id.create_premode_image;
      ImageView createPremodeImage = ViewBindings.findChildViewById(rootView, id);
      if (createPremodeImage == null) {
        break missingId;
      }

      id = R.id.create_text;
      TextView createText = ViewBindings.findChildViewById(rootView, id);
      if (createText == null) {
        break missingId;
      }

      id = R.id.delete_all;
      ImageButton deleteAll = ViewBindings.findChildViewById(rootView, id);
      if (deleteAll == null) {
        break missingId;
      }

      id = R.id.delete_text;
      TextView deleteText = ViewBindings.findChildViewById(rootView, id);
      if (deleteText == null) {
        break missingId;
      }

      // header is the root view itself, so it comes from a cast, not a lookup. The cast sits
      // between two lookups, so a root that is not a RelativeLayout throws ClassCastException
      // here, before view_devider is checked.
      RelativeLayout header = (RelativeLayout) rootView;

      id = R.id.view_devider;
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      // Passes the root twice, once as rootView and once as header.
      return new PremodeHeaderLayoutBinding((RelativeLayout) rootView, btnPremodeCrate,
          createPremodeImage, createText, deleteAll, deleteText, header, viewDevider);
    }
    // Only IDs from the lookups reach here; the header cast never sets id, so a cast failure ends
    // in ClassCastException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
