/*
 * Binds the views of the file manager screen's layout to typed fields so callers can reach them
 * without their own findViewById calls. Either inflate overload builds the hierarchy from
 * R.layout.file_manager_layout and hands its root to bind. bind looks up 25 child views by id, in
 * a fixed order, and stops at the first one that is absent. If all of them are present, bind
 * builds the binding through the private constructor. Otherwise it throws with that view's
 * resource name. The binding only stores references, and no listeners, adapters or text are set
 * here.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FileManagerLayoutBinding implements ViewBinding {
  /**
   * Root of the hierarchy that bind searched, cast to RelativeLayout; getRoot returns it, so
   * callers pass it to setContentView or add it to a container.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout applyButton;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final RelativeLayout createButton;

  @NonNull
  public final RelativeLayout deleteButton;

  /**
   * Kept as a plain View, so the lookup accepts a view of any type under this id.
   */
  @NonNull
  public final View devider;

  /**
   * Only the reference is held; bind sets no adapter or layout manager, so the caller must attach
   * them before the list can show items.
   */
  @NonNull
  public final RecyclerView fileList;

  @NonNull
  public final CardView folderCard;

  /**
   * Both the edit field and its enclosing TextInputLayout are bound, so callers can read the text
   * from one and set hints or errors on the other.
   */
  @NonNull
  public final TextInputEditText folderEdit;

  @NonNull
  public final TextInputLayout folderLayout;

  @NonNull
  public final TextView folderText;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final ImageView icon1;

  @NonNull
  public final ImageView icon11;

  @NonNull
  public final ImageView icon2;

  @NonNull
  public final ImageView icon21;

  @NonNull
  public final ImageView icon3;

  @NonNull
  public final LinearLayout navigation;

  @NonNull
  public final TextView pathText;

  @NonNull
  public final TextView saveButton;

  @NonNull
  public final RelativeLayout sdcardButton;

  @NonNull
  public final ImageView selectButton;

  @NonNull
  public final RelativeLayout shareButton;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  private FileManagerLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout applyButton, @NonNull ImageView backButton,
      @NonNull TextView cancelButton, @NonNull RelativeLayout createButton,
      @NonNull RelativeLayout deleteButton, @NonNull View devider,
      @NonNull RecyclerView fileList, @NonNull CardView folderCard,
      @NonNull TextInputEditText folderEdit, @NonNull TextInputLayout folderLayout,
      @NonNull TextView folderText, @NonNull RelativeLayout headerLayout, @NonNull ImageView icon1,
      @NonNull ImageView icon11, @NonNull ImageView icon2, @NonNull ImageView icon21,
      @NonNull ImageView icon3, @NonNull LinearLayout navigation, @NonNull TextView pathText,
      @NonNull TextView saveButton, @NonNull RelativeLayout sdcardButton,
      @NonNull ImageView selectButton, @NonNull RelativeLayout shareButton,
      @NonNull TextView text1, @NonNull TextView text2) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.backButton = backButton;
    this.cancelButton = cancelButton;
    this.createButton = createButton;
    this.deleteButton = deleteButton;
    this.devider = devider;
    this.fileList = fileList;
    this.folderCard = folderCard;
    this.folderEdit = folderEdit;
    this.folderLayout = folderLayout;
    this.folderText = folderText;
    this.headerLayout = headerLayout;
    this.icon1 = icon1;
    this.icon11 = icon11;
    this.icon2 = icon2;
    this.icon21 = icon21;
    this.icon3 = icon3;
    this.navigation = navigation;
    this.pathText = pathText;
    this.saveButton = saveButton;
    this.sdcardButton = sdcardButton;
    this.selectButton = selectButton;
    this.shareButton = shareButton;
    this.text1 = text1;
    this.text2 = text2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileManagerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater does not turn the root element's layout_ attributes into
    // LayoutParams; use the three-argument form when those sizes matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileManagerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets LayoutParams from it, while attachToRoot stays
    // false. With true, inflate would return the parent instead of the new root, and bind would
    // then search from the wrong view.
    View root = inflater.inflate(R.layout.file_manager_layout, parent, false);
    if (attachToParent) {
      // attachToParent set to true needs a non-null parent, because addView is called on it.
      parent.addView(root);
    }
    // bind runs on the inflated root whether or not it was attached, so both paths find the same
    // views.
    return bind(root);
  }

  @NonNull
  public static FileManagerLayoutBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; when a check breaks out, it still names the view
    // that was missing, and the error message reads it after the block.
    int id;
    // Every path where all views are found ends in the return inside this labeled block; each
    // break skips that return and goes to the throw below.
    missingId: {
      id = R.id.apply_button;
      // findChildViewById searches the descendants of rootView and returns null when the id is
      // absent. The generic result is cast to the variable's type here, so a view with the right
      // id but another class fails with ClassCastException instead of null.
      RelativeLayout applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.create_button;
      RelativeLayout createButton = ViewBindings.findChildViewById(rootView, id);
      if (createButton == null) {
        break missingId;
      }

      id = R.id.delete_button;
      RelativeLayout deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.devider;
      View devider = ViewBindings.findChildViewById(rootView, id);
      if (devider == null) {
        break missingId;
      }

      id = R.id.file_list;
      RecyclerView fileList = ViewBindings.findChildViewById(rootView, id);
      if (fileList == null) {
        break missingId;
      }

      id = R.id.folder_card;
      CardView folderCard = ViewBindings.findChildViewById(rootView, id);
      if (folderCard == null) {
        break missingId;
      }

      id = R.id.folder_edit;
      TextInputEditText folderEdit = ViewBindings.findChildViewById(rootView, id);
      if (folderEdit == null) {
        break missingId;
      }

      id = R.id.folder_layout;
      TextInputLayout folderLayout = ViewBindings.findChildViewById(rootView, id);
      if (folderLayout == null) {
        break missingId;
      }

      id = R.id.folder_text;
      TextView folderText = ViewBindings.findChildViewById(rootView, id);
      if (folderText == null) {
        break missingId;
      }

      id = R.id.header_layout;
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.icon1;
      ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      // The resource id icon1_1 maps to the field icon11; likewise icon2_1 maps to icon21 further
      // down.
      id = R.id.icon1_1;
      ImageView icon11 = ViewBindings.findChildViewById(rootView, id);
      if (icon11 == null) {
        break missingId;
      }

      id = R.id.icon2;
      ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = R.id.icon2_1;
      ImageView icon21 = ViewBindings.findChildViewById(rootView, id);
      if (icon21 == null) {
        break missingId;
      }

      id = R.id.icon3;
      ImageView icon3 = ViewBindings.findChildViewById(rootView, id);
      if (icon3 == null) {
        break missingId;
      }

      id = R.id.navigation;
      LinearLayout navigation = ViewBindings.findChildViewById(rootView, id);
      if (navigation == null) {
        break missingId;
      }

      id = R.id.path_text;
      TextView pathText = ViewBindings.findChildViewById(rootView, id);
      if (pathText == null) {
        break missingId;
      }

      id = R.id.save_button;
      TextView saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.sdcard_button;
      RelativeLayout sdcardButton = ViewBindings.findChildViewById(rootView, id);
      if (sdcardButton == null) {
        break missingId;
      }

      id = R.id.select_button;
      ImageView selectButton = ViewBindings.findChildViewById(rootView, id);
      if (selectButton == null) {
        break missingId;
      }

      id = R.id.share_button;
      RelativeLayout shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      // Reached only after all 25 lookups succeed; the cast requires the layout's root to be a
      // RelativeLayout and throws ClassCastException otherwise.
      return new FileManagerLayoutBinding((RelativeLayout) rootView, applyButton, backButton,
          cancelButton, createButton, deleteButton, devider, fileList, folderCard, folderEdit,
          folderLayout, folderText, headerLayout, icon1, icon11, icon2, icon21, icon3, navigation,
          pathText, saveButton, sdcardButton, selectButton, shareButton, text1, text2);
    }
    // getResourceName gives the full name in package:type/entry form, so a missing back button
    // would produce an entry of id/back_button in the message. Only the first missing view in
    // lookup order is reported.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException signals the missing view, so bind never returns a binding with a null
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
