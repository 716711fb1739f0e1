/*
 * Holds typed references to the views of the vk_groups_bottom_dialog_layout resource, whose root
 * is a CardView. The static inflate methods create the view tree and hand it to bind, which looks
 * up each required child by id and passes them all to the private constructor. Callers then read
 * the public final fields and use getRoot() as the content view. Construction goes only through
 * bind, so a binding exists only when every listed view was found; otherwise bind throws a
 * NullPointerException naming the first id it could not find.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class VkGroupsBottomDialogLayoutBinding implements ViewBinding {
  /**
   * Root of the inflated tree exactly as passed to bind; getRoot() returns it unchanged.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView applyBottomButton;

  @NonNull
  public final RelativeLayout btns;

  @NonNull
  public final TextView cancelBottomButton;

  @NonNull
  public final TextView groupTitleText;

  @NonNull
  public final BottomSheetDragHandleView header;

  @NonNull
  public final TextView noSocialText;

  @NonNull
  public final TextInputEditText pnameEdit;

  @NonNull
  public final TextInputLayout pnameLayout;

  @NonNull
  public final RelativeLayout publishNameLayout;

  @NonNull
  public final TextInputEditText searchEdit;

  @NonNull
  public final TextInputLayout searchLayout;

  @NonNull
  public final TextView ttl;

  @NonNull
  public final RecyclerView vkGroupRecyclerView;

  /**
   * Assigned from the root view by a cast instead of a child lookup, so this field and getRoot()
   * always refer to the same CardView.
   */
  @NonNull
  public final CardView vkGroupsBottomDialogLayout;

  @NonNull
  public final RelativeLayout vkGroupsLayout;

  /**
   * Only bind calls this, and only after every lookup succeeded, so none of the arguments is null.
   */
  private VkGroupsBottomDialogLayoutBinding(@NonNull CardView rootView,
      @NonNull TextView applyBottomButton, @NonNull RelativeLayout btns,
      @NonNull TextView cancelBottomButton, @NonNull TextView groupTitleText,
      @NonNull BottomSheetDragHandleView header, @NonNull TextView noSocialText,
      @NonNull TextInputEditText pnameEdit, @NonNull TextInputLayout pnameLayout,
      @NonNull RelativeLayout publishNameLayout, @NonNull TextInputEditText searchEdit,
      @NonNull TextInputLayout searchLayout, @NonNull TextView ttl,
      @NonNull RecyclerView vkGroupRecyclerView, @NonNull CardView vkGroupsBottomDialogLayout,
      @NonNull RelativeLayout vkGroupsLayout) {
    this.rootView = rootView;
    this.applyBottomButton = applyBottomButton;
    this.btns = btns;
    this.cancelBottomButton = cancelBottomButton;
    this.groupTitleText = groupTitleText;
    this.header = header;
    this.noSocialText = noSocialText;
    this.pnameEdit = pnameEdit;
    this.pnameLayout = pnameLayout;
    this.publishNameLayout = publishNameLayout;
    this.searchEdit = searchEdit;
    this.searchLayout = searchLayout;
    this.ttl = ttl;
    this.vkGroupRecyclerView = vkGroupRecyclerView;
    this.vkGroupsBottomDialogLayout = vkGroupsBottomDialogLayout;
    this.vkGroupsLayout = vkGroupsLayout;
  }

  /**
   * Narrows the ViewBinding return type to CardView, so callers need no cast.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflate(inflater, null, false): the tree is created without a parent and without
   * layout params from one, and the caller adds getRoot() to a hierarchy itself.
   */
  @NonNull
  public static VkGroupsBottomDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VkGroupsBottomDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here because attachment is always false, so the
    // inflater returns the layout's own root rather than the parent; adding to the parent happens
    // in the next step when requested.
    View root = inflater.inflate(R.layout.vk_groups_bottom_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any addView, so a missing view throws only after the tree may already be
    // attached to the parent.
    return bind(root);
  }

  @NonNull
  public static VkGroupsBottomDialogLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Labeled block: each failed lookup breaks out to the throw below with id still holding the
    // resource id that failed, while reaching the return means all lookups succeeded.
    missingId: {
      // id is assigned before each lookup, not after, so the error names exactly the missing view.
      // Example: if apply_bottom_button is found but btns is not, id holds R.id.btns when the
      // block is left.
      id = R.id.apply_bottom_button;
      // findChildViewById searches rootView's descendants and returns null when no view has the
      // id; the result type comes from the local variable, so a view of the wrong class fails here
      // with a ClassCastException rather than as missing.
      TextView applyBottomButton = ViewBindings.findChildViewById(rootView, id);
      if (applyBottomButton == null) {
        break missingId;
      }

      id = R.id.btns;
      RelativeLayout btns = ViewBindings.findChildViewById(rootView, id);
      if (btns == null) {
        break missingId;
      }

      id = R.id.cancel_bottom_button;
      TextView cancelBottomButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelBottomButton == null) {
        break missingId;
      }

      id = R.id.group_title_text;
      TextView groupTitleText = ViewBindings.findChildViewById(rootView, id);
      if (groupTitleText == null) {
        break missingId;
      }

      id = R.id.header;
      BottomSheetDragHandleView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.no_social_text;
      TextView noSocialText = ViewBindings.findChildViewById(rootView, id);
      if (noSocialText == null) {
        break missingId;
      }

      id = R.id.pname_edit;
      TextInputEditText pnameEdit = ViewBindings.findChildViewById(rootView, id);
      if (pnameEdit == null) {
        break missingId;
      }

      id = R.id.pname_layout;
      TextInputLayout pnameLayout = ViewBindings.findChildViewById(rootView, id);
      if (pnameLayout == null) {
        break missingId;
      }

      id = R.id.publish_name_layout;
      RelativeLayout publishNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (publishNameLayout == null) {
        break missingId;
      }

      id = R.id.search_edit;
      TextInputEditText searchEdit = ViewBindings.findChildViewById(rootView, id);
      if (searchEdit == null) {
        break missingId;
      }

      id = R.id.search_layout;
      TextInputLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.ttl;
      TextView ttl = ViewBindings.findChildViewById(rootView, id);
      if (ttl == null) {
        break missingId;
      }

      id = R.id.vk_group_recycler_view;
      RecyclerView vkGroupRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (vkGroupRecyclerView == null) {
        break missingId;
      }

      // The root itself is cast rather than searched, so a root of another type throws
      // ClassCastException instead of the missing-view error, and id is not updated for it.
      CardView vkGroupsBottomDialogLayout = (CardView) rootView;

      // Checked last; the order of lookups decides which id is reported when several views are
      // absent.
      id = R.id.vk_groups_layout;
      RelativeLayout vkGroupsLayout = ViewBindings.findChildViewById(rootView, id);
      if (vkGroupsLayout == null) {
        break missingId;
      }

      // rootView is cast a second time for the private root field; both CardView arguments are the
      // same object.
      return new VkGroupsBottomDialogLayoutBinding((CardView) rootView, applyBottomButton, btns,
          cancelBottomButton, groupTitleText, header, noSocialText, pnameEdit, pnameLayout,
          publishNameLayout, searchEdit, searchLayout, ttl, vkGroupRecyclerView,
          vkGroupsBottomDialogLayout, vkGroupsLayout);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException, so callers of inflate and bind need no try block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
