/*
 * Wraps the point_descr layout, whose root is a CoordinatorLayout. It gives typed access to two
 * cards, two RelativeLayouts, a pair of rotate buttons with their LinearLayout, a text-input pair
 * and three ImageViews. inflate builds the tree and passes it to bind. bind checks twelve ids in a
 * fixed order and either returns an instance with every field set or throws, naming the first
 * missing id. Fields are final and assigned once in the private constructor, so the references
 * stay fixed for the life of the binding.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class PointDescrBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CardView bottomButtons;

  @NonNull
  public final CardView coordsCard;

  @NonNull
  public final RelativeLayout descLayout;

  /**
   * The fabRotateLeft and fabRotateRight ids are also bound by PointActivityLayoutBinding, but
   * each binding resolves them only inside its own root view.
   */
  @NonNull
  public final FloatingActionButton fabRotateLeft;

  @NonNull
  public final FloatingActionButton fabRotateRight;

  /**
   * name holds the TextInputLayout and nameText the TextInputEditText. They are looked up by
   * separate ids, and both must be present.
   */
  @NonNull
  public final TextInputLayout name;

  @NonNull
  public final TextInputEditText nameText;

  @NonNull
  public final ImageView okButton;

  @NonNull
  public final RelativeLayout photoLayout;

  @NonNull
  public final ImageView photoSettingsButton;

  @NonNull
  public final ImageView preview;

  /**
   * rotateBtns is looked up on its own rather than derived from the rotate buttons, so it fails
   * independently if its id is missing.
   */
  @NonNull
  public final LinearLayout rotateBtns;

  private PointDescrBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CardView bottomButtons, @NonNull CardView coordsCard,
      @NonNull RelativeLayout descLayout, @NonNull FloatingActionButton fabRotateLeft,
      @NonNull FloatingActionButton fabRotateRight, @NonNull TextInputLayout name,
      @NonNull TextInputEditText nameText, @NonNull ImageView okButton,
      @NonNull RelativeLayout photoLayout, @NonNull ImageView photoSettingsButton,
      @NonNull ImageView preview, @NonNull LinearLayout rotateBtns) {
    this.rootView = rootView;
    this.bottomButtons = bottomButtons;
    this.coordsCard = coordsCard;
    this.descLayout = descLayout;
    this.fabRotateLeft = fabRotateLeft;
    this.fabRotateRight = fabRotateRight;
    this.name = name;
    this.nameText = nameText;
    this.okButton = okButton;
    this.photoLayout = photoLayout;
    this.photoSettingsButton = photoSettingsButton;
    this.preview = preview;
    this.rotateBtns = rotateBtns;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PointDescrBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is left detached and gets no layout params derived from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PointDescrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent with attachToRoot false lets the inflater create matching layout params
    // without attaching; the addView call below attaches only when asked.
    View root = inflater.inflate(R.layout.point_descr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PointDescrBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Checks run in declaration order and stop at the first null. If name resolves but name_text
    // does not, the six earlier lookups succeed, id becomes R.id.name_text, the break skips the
    // return, and the exception reports name_text.
    missingId: {
      id = R.id.bottom_buttons;
      // findChildViewById searches the views below rootView, not rootView itself, and returns null
      // for an id it cannot find there.
      CardView bottomButtons = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtons == null) {
        break missingId;
      }

      id = R.id.coords_card;
      CardView coordsCard = ViewBindings.findChildViewById(rootView, id);
      if (coordsCard == null) {
        break missingId;
      }

      id = R.id.desc_layout;
      RelativeLayout descLayout = ViewBindings.findChildViewById(rootView, id);
      if (descLayout == null) {
        break missingId;
      }

      id = R.id.fab_rotate_left;
      FloatingActionButton fabRotateLeft = ViewBindings.findChildViewById(rootView, id);
      if (fabRotateLeft == null) {
        break missingId;
      }

      id = R.id.fab_rotate_right;
      FloatingActionButton fabRotateRight = ViewBindings.findChildViewById(rootView, id);
      if (fabRotateRight == null) {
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

      id = R.id.photo_layout;
      RelativeLayout photoLayout = ViewBindings.findChildViewById(rootView, id);
      if (photoLayout == null) {
        break missingId;
      }

      id = R.id.photo_settings_button;
      ImageView photoSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (photoSettingsButton == null) {
        break missingId;
      }

      id = R.id.preview;
      ImageView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.rotate_btns;
      LinearLayout rotateBtns = ViewBindings.findChildViewById(rootView, id);
      if (rotateBtns == null) {
        break missingId;
      }

      // The cast requires the root to be a CoordinatorLayout; any other root throws
      // ClassCastException after all twelve children were found.
      return new PointDescrBinding((CoordinatorLayout) rootView, bottomButtons, coordsCard,
          descLayout, fabRotateLeft, fabRotateRight, name, nameText, okButton, photoLayout,
          photoSettingsButton, preview, rotateBtns);
    }
    // id still holds the id from the lookup that broke out, and getResourceName expands it into
    // the full resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
