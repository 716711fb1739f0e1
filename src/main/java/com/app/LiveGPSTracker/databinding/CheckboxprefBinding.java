/*
 * Binds a RelativeLayout row with a checkbox, icon, title, summary and a title container. Four of
 * the IDs come from the platform's android.R.id set and one from the app's own R, so the layout
 * must use those exact IDs for bind to succeed. inflate builds the row and passes it to bind. bind
 * looks up the five children in order and throws a NullPointerException naming the first missing
 * ID.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

/**
 * A view binding class for the layout `R.layout.checkboxpref`.
 */
public final class CheckboxprefBinding implements ViewBinding {
  /**
   * No field aliases the root. It is cast to RelativeLayout only when the binding is constructed.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleLayout;

  private CheckboxprefBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox checkbox,
      @NonNull ImageView icon, @NonNull TextView summary, @NonNull TextView title,
      @NonNull LinearLayout titleLayout) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.icon = icon;
    this.summary = summary;
    this.title = title;
    this.titleLayout = titleLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckboxprefBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates the row detached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckboxprefBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind gets the row's root. Attachment is done by addView, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.checkboxpref, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckboxprefBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break leaves id holding the ID of the lookup that failed, because each ID is stored before
    // its search.
    missingId: {
      // android.R.id.checkbox is a platform ID, so if it is absent, getResourceName below reports
      // it under the android package rather than the app's.
      id = android.R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = android.R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = android.R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = android.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // title_layout is the only ID here taken from the app's own R.
      id = R.id.title_layout;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after all five lookups succeed. A root of another type
      // then throws ClassCastException.
      return new CheckboxprefBinding((RelativeLayout) rootView, checkbox, icon, summary, title,
          titleLayout);
    }
    // Turns the failing numeric ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
