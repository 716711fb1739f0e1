/*
 * Binds desc_fragment_layout, a RelativeLayout containing a text input wrapper, an edit text,
 * three buttons and a layout named editButtonLayout. The inflate overloads build the tree and pass
 * it to bind. bind looks up all six ids in declaration order and builds the instance only when
 * every one is found. Callers then use the public final fields; none is null on a returned
 * instance, and the binding keeps no other state.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DescFragmentLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cancelButton;

  /**
   * desc and descText are separate lookups of different ids, one typed TextInputLayout and one
   * TextInputEditText, so each must exist in the layout.
   */
  @NonNull
  public final TextInputLayout desc;

  @NonNull
  public final TextInputEditText descText;

  @NonNull
  public final Button editButton;

  /**
   * Typed as LinearLayout; if the view with this id is of another class, the assignment in bind
   * throws ClassCastException.
   */
  @NonNull
  public final LinearLayout editButtonLayout;

  @NonNull
  public final Button okButton;

  private DescFragmentLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull Button cancelButton, @NonNull TextInputLayout desc,
      @NonNull TextInputEditText descText, @NonNull Button editButton,
      @NonNull LinearLayout editButtonLayout, @NonNull Button okButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.desc = desc;
    this.descText = descText;
    this.editButton = editButton;
    this.editButtonLayout = editButtonLayout;
    this.okButton = okButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DescFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached tree; the caller is responsible for placing getRoot() in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DescFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; the explicit addView below is the only attach step, and it dereferences
    // parent, so attachToParent true with a null parent throws.
    View root = inflater.inflate(R.layout.desc_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DescFragmentLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The first of six lookups; each stores its id first so that a failing lookup leaves that id
      // for the error message below.
      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.desc;
      TextInputLayout desc = ViewBindings.findChildViewById(rootView, id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.desc_text;
      TextInputEditText descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.edit_button;
      Button editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.edit_button_layout;
      LinearLayout editButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (editButtonLayout == null) {
        break missingId;
      }

      id = R.id.ok_button;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      // Reached only when all six views were found; the root is cast to RelativeLayout last.
      return new DescFragmentLayoutBinding((RelativeLayout) rootView, cancelButton, desc, descText,
          editButton, editButtonLayout, okButton);
    }
    // For example, a layout without ok_button passes the first five checks, breaks on the sixth,
    // and the message names ok_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
