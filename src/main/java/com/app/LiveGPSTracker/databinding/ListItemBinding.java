/*
 * Binds the list_item layout: a RelativeLayout root with a file CheckBox, an icon ImageView and a
 * name TextView. inflate creates the view tree and passes its root to bind. bind finds all three
 * children by id and constructs the binding, or throws a NullPointerException naming the first id
 * it could not find.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class ListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox fileCheckbox;

  @NonNull
  public final ImageView itemIconImageview;

  @NonNull
  public final TextView itemNameTextview;

  private ListItemBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox fileCheckbox,
      @NonNull ImageView itemIconImageview, @NonNull TextView itemNameTextview) {
    this.rootView = rootView;
    this.fileCheckbox = fileCheckbox;
    this.itemIconImageview = itemIconImageview;
    this.itemNameTextview = itemNameTextview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout_* attributes on the root are ignored until the view is added
    // to a container with its own params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind gets the inflated root; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemBinding bind(@NonNull View rootView) {
    // The first view not found breaks out with its id for the error message.
    int id;
    missingId: {
      // Lookups run checkbox, icon, then name. If both the icon and the name are missing, only
      // item_icon_imageview is reported, because the block exits at the first failure.
      id = R.id.file_checkbox;
      CheckBox fileCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (fileCheckbox == null) {
        break missingId;
      }

      id = R.id.item_icon_imageview;
      ImageView itemIconImageview = ViewBindings.findChildViewById(rootView, id);
      if (itemIconImageview == null) {
        break missingId;
      }

      id = R.id.item_name_textview;
      TextView itemNameTextview = ViewBindings.findChildViewById(rootView, id);
      if (itemNameTextview == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root isn't a RelativeLayout, after all three
      // children were found.
      return new ListItemBinding((RelativeLayout) rootView, fileCheckbox, itemIconImageview,
          itemNameTextview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
