/*
 * Holds typed references to the views of R.layout.telegram_bottom_layout. The inflate overloads
 * inflate that layout, optionally add it to a parent, and pass the root to bind. bind resolves
 * each child id in turn and either builds an instance holding every view or throws an exception
 * naming the first id it could not find. Fields are final and set once, and the root CardView is
 * exposed both through getRoot and as telegramBottomDialogLayout.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class TelegramBottomLayoutBinding implements ViewBinding {
  /**
   * Root of the inflated layout and the value getRoot returns; it is the same object as
   * telegramBottomDialogLayout, because bind passes the one root view into both constructor
   * parameters.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Every public view field is non-null once an instance exists, because bind returns only after
   * each lookup has passed its null check; the fields are looked up in the order they are declared
   * here.
   */
  @NonNull
  public final TextView applyTgBottomButton;

  @NonNull
  public final TextInputEditText botIdEdit;

  @NonNull
  public final TextInputLayout botIdLayout;

  @NonNull
  public final TextView botNameCopyButton;

  @NonNull
  public final TextInputEditText botNameEdit;

  @NonNull
  public final TextInputLayout botNameLayout;

  @NonNull
  public final RadioGroup botRadioGroup;

  @NonNull
  public final RelativeLayout btns;

  @NonNull
  public final TextView cancelTgBottomButton;

  @NonNull
  public final TextInputEditText channelDescEdit;

  @NonNull
  public final TextInputLayout channelDescLayout;

  @NonNull
  public final TextView channelHiddenHint;

  @NonNull
  public final TextView channelHint;

  @NonNull
  public final TextInputEditText channelIdEdit;

  @NonNull
  public final TextInputLayout channelIdLayout;

  @NonNull
  public final AppCompatRadioButton externalBotButton;

  @NonNull
  public final TextView getIdTgBottomButton;

  @NonNull
  public final BottomSheetDragHandleView header;

  @NonNull
  public final TextInputEditText hiddenIdEdit;

  @NonNull
  public final TextInputLayout hiddenIdLayout;

  @NonNull
  public final RelativeLayout hiddenLayout;

  @NonNull
  public final AppCompatSpinner hiddenSpinner;

  @NonNull
  public final RelativeLayout hiddenSpinnerLayout;

  @NonNull
  public final TextView hiddenTgBottomButton;

  @NonNull
  public final AppCompatRadioButton internalBotButton;

  @NonNull
  public final LinearLayoutCompat ownBotLayout;

  @NonNull
  public final RelativeLayout screen1Layout;

  @NonNull
  public final RelativeLayout screen2Layout;

  @NonNull
  public final ScrollView scroll;

  /**
   * Not found by id: bind casts the root view itself to CardView and stores it here, so this field
   * and getRoot refer to one view.
   */
  @NonNull
  public final CardView telegramBottomDialogLayout;

  @NonNull
  public final RelativeLayout tgGroupsLayout;

  @NonNull
  public final TextView tgTitle;

  /**
   * Private, so bind is the only way to get an instance; it stores the references without checking
   * them and relies on bind having rejected every null lookup first.
   */
  private TelegramBottomLayoutBinding(@NonNull CardView rootView,
      @NonNull TextView applyTgBottomButton, @NonNull TextInputEditText botIdEdit,
      @NonNull TextInputLayout botIdLayout, @NonNull TextView botNameCopyButton,
      @NonNull TextInputEditText botNameEdit, @NonNull TextInputLayout botNameLayout,
      @NonNull RadioGroup botRadioGroup, @NonNull RelativeLayout btns,
      @NonNull TextView cancelTgBottomButton, @NonNull TextInputEditText channelDescEdit,
      @NonNull TextInputLayout channelDescLayout, @NonNull TextView channelHiddenHint,
      @NonNull TextView channelHint, @NonNull TextInputEditText channelIdEdit,
      @NonNull TextInputLayout channelIdLayout, @NonNull AppCompatRadioButton externalBotButton,
      @NonNull TextView getIdTgBottomButton, @NonNull BottomSheetDragHandleView header,
      @NonNull TextInputEditText hiddenIdEdit, @NonNull TextInputLayout hiddenIdLayout,
      @NonNull RelativeLayout hiddenLayout, @NonNull AppCompatSpinner hiddenSpinner,
      @NonNull RelativeLayout hiddenSpinnerLayout, @NonNull TextView hiddenTgBottomButton,
      @NonNull AppCompatRadioButton internalBotButton, @NonNull LinearLayoutCompat ownBotLayout,
      @NonNull RelativeLayout screen1Layout, @NonNull RelativeLayout screen2Layout,
      @NonNull ScrollView scroll, @NonNull CardView telegramBottomDialogLayout,
      @NonNull RelativeLayout tgGroupsLayout, @NonNull TextView tgTitle) {
    this.rootView = rootView;
    this.applyTgBottomButton = applyTgBottomButton;
    this.botIdEdit = botIdEdit;
    this.botIdLayout = botIdLayout;
    this.botNameCopyButton = botNameCopyButton;
    this.botNameEdit = botNameEdit;
    this.botNameLayout = botNameLayout;
    this.botRadioGroup = botRadioGroup;
    this.btns = btns;
    this.cancelTgBottomButton = cancelTgBottomButton;
    this.channelDescEdit = channelDescEdit;
    this.channelDescLayout = channelDescLayout;
    this.channelHiddenHint = channelHiddenHint;
    this.channelHint = channelHint;
    this.channelIdEdit = channelIdEdit;
    this.channelIdLayout = channelIdLayout;
    this.externalBotButton = externalBotButton;
    this.getIdTgBottomButton = getIdTgBottomButton;
    this.header = header;
    this.hiddenIdEdit = hiddenIdEdit;
    this.hiddenIdLayout = hiddenIdLayout;
    this.hiddenLayout = hiddenLayout;
    this.hiddenSpinner = hiddenSpinner;
    this.hiddenSpinnerLayout = hiddenSpinnerLayout;
    this.hiddenTgBottomButton = hiddenTgBottomButton;
    this.internalBotButton = internalBotButton;
    this.ownBotLayout = ownBotLayout;
    this.screen1Layout = screen1Layout;
    this.screen2Layout = screen2Layout;
    this.scroll = scroll;
    this.telegramBottomDialogLayout = telegramBottomDialogLayout;
    this.tgGroupsLayout = tgGroupsLayout;
    this.tgTitle = tgTitle;
  }

  /**
   * Returns the CardView handed to bind. Its descendants are reachable through the public fields
   * without calling findViewById again.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the inflater has no parent from which to build layout params for the
   * root; the root's own layout attributes only take effect once the caller adds it to a
   * container.
   */
  @NonNull
  public static TelegramBottomLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent is required when attachToParent is true, since parent.addView is then called
   * on it and a null parent throws NullPointerException.
   */
  @NonNull
  public static TelegramBottomLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent but with attach set to false, so the root gets layout params
    // suited to that parent while the adding is done explicitly in the next step.
    View root = inflater.inflate(R.layout.telegram_bottom_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root has already been added, so if a required child is missing, the
    // exception is thrown with the root still attached to the parent.
    return bind(root);
  }

  /**
   * Accepts any view already inflated from this layout, not only the ones the inflate overloads
   * produce. The root must be a CardView, and each child is found under its id below rootView. The
   * generic lookup is assigned to a typed local, so a view of the wrong class under a right id
   * throws ClassCastException instead of breaking out.
   */
  @NonNull
  public static TelegramBottomLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error below.
    int id;
    // Example: if bot_name_edit is absent, id holds R.id.bot_name_edit when the break jumps past
    // the return, and the code below the block reports that name.
    missingId: {
      id = R.id.apply_tg_bottom_button;
      TextView applyTgBottomButton = ViewBindings.findChildViewById(rootView, id);
      if (applyTgBottomButton == null) {
        break missingId;
      }

      id = R.id.bot_id_edit;
      TextInputEditText botIdEdit = ViewBindings.findChildViewById(rootView, id);
      if (botIdEdit == null) {
        break missingId;
      }

      id = R.id.bot_id_layout;
      TextInputLayout botIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (botIdLayout == null) {
        break missingId;
      }

      id = R.id.bot_name_copy_button;
      TextView botNameCopyButton = ViewBindings.findChildViewById(rootView, id);
      if (botNameCopyButton == null) {
        break missingId;
      }

      id = R.id.bot_name_edit;
      TextInputEditText botNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (botNameEdit == null) {
        break missingId;
      }

      id = R.id.bot_name_layout;
      TextInputLayout botNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (botNameLayout == null) {
        break missingId;
      }

      // The RadioGroup lookup follows the same pattern as the others: id is assigned first so that
      // a null result can be reported by name.
      id = R.id.bot_radio_group;
      RadioGroup botRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (botRadioGroup == null) {
        break missingId;
      }

      id = R.id.btns;
      RelativeLayout btns = ViewBindings.findChildViewById(rootView, id);
      if (btns == null) {
        break missingId;
      }

      id = R.id.cancel_tg_bottom_button;
      TextView cancelTgBottomButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelTgBottomButton == null) {
        break missingId;
      }

      id = R.id.channel_desc_edit;
      TextInputEditText channelDescEdit = ViewBindings.findChildViewById(rootView, id);
      if (channelDescEdit == null) {
        break missingId;
      }

      id = R.id.channel_desc_layout;
      TextInputLayout channelDescLayout = ViewBindings.findChildViewById(rootView, id);
      if (channelDescLayout == null) {
        break missingId;
      }

      id = R.id.channel_hidden_hint;
      TextView channelHiddenHint = ViewBindings.findChildViewById(rootView, id);
      if (channelHiddenHint == null) {
        break missingId;
      }

      id = R.id.channel_hint;
      TextView channelHint = ViewBindings.findChildViewById(rootView, id);
      if (channelHint == null) {
        break missingId;
      }

      id = R.id.channel_id_edit;
      TextInputEditText channelIdEdit = ViewBindings.findChildViewById(rootView, id);
      if (channelIdEdit == null) {
        break missingId;
      }

      id = R.id.channel_id_layout;
      TextInputLayout channelIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (channelIdLayout == null) {
        break missingId;
      }

      id = R.id.external_bot_button;
      AppCompatRadioButton externalBotButton = ViewBindings.findChildViewById(rootView, id);
      if (externalBotButton == null) {
        break missingId;
      }

      id = R.id.get_id_tg_bottom_button;
      TextView getIdTgBottomButton = ViewBindings.findChildViewById(rootView, id);
      if (getIdTgBottomButton == null) {
        break missingId;
      }

      // Each lookup is independent of the ones before it, so the order of these checks only
      // decides which id is reported when several views are missing.
      id = R.id.header;
      BottomSheetDragHandleView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.hidden_id_edit;
      TextInputEditText hiddenIdEdit = ViewBindings.findChildViewById(rootView, id);
      if (hiddenIdEdit == null) {
        break missingId;
      }

      id = R.id.hidden_id_layout;
      TextInputLayout hiddenIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (hiddenIdLayout == null) {
        break missingId;
      }

      id = R.id.hidden_layout;
      RelativeLayout hiddenLayout = ViewBindings.findChildViewById(rootView, id);
      if (hiddenLayout == null) {
        break missingId;
      }

      id = R.id.hidden_spinner;
      AppCompatSpinner hiddenSpinner = ViewBindings.findChildViewById(rootView, id);
      if (hiddenSpinner == null) {
        break missingId;
      }

      id = R.id.hidden_spinner_layout;
      RelativeLayout hiddenSpinnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (hiddenSpinnerLayout == null) {
        break missingId;
      }

      id = R.id.hidden_tg_bottom_button;
      TextView hiddenTgBottomButton = ViewBindings.findChildViewById(rootView, id);
      if (hiddenTgBottomButton == null) {
        break missingId;
      }

      id = R.id.internal_bot_button;
      AppCompatRadioButton internalBotButton = ViewBindings.findChildViewById(rootView, id);
      if (internalBotButton == null) {
        break missingId;
      }

      id = R.id.own_bot_layout;
      LinearLayoutCompat ownBotLayout = ViewBindings.findChildViewById(rootView, id);
      if (ownBotLayout == null) {
        break missingId;
      }

      id = R.id.screen1_layout;
      RelativeLayout screen1Layout = ViewBindings.findChildViewById(rootView, id);
      if (screen1Layout == null) {
        break missingId;
      }

      id = R.id.screen2_layout;
      RelativeLayout screen2Layout = ViewBindings.findChildViewById(rootView, id);
      if (screen2Layout == null) {
        break missingId;
      }

      id = R.id.scroll;
      ScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      // The root is cast here, after the scroll lookup. A root that is not a CardView therefore
      // gets NullPointerException for an earlier missing id, and ClassCastException only once the
      // ids up to scroll are all found.
      CardView telegramBottomDialogLayout = (CardView) rootView;

      id = R.id.tg_groups_layout;
      RelativeLayout tgGroupsLayout = ViewBindings.findChildViewById(rootView, id);
      if (tgGroupsLayout == null) {
        break missingId;
      }

      id = R.id.tg_title;
      TextView tgTitle = ViewBindings.findChildViewById(rootView, id);
      if (tgTitle == null) {
        break missingId;
      }

      // rootView is cast a second time for the rootView parameter, and the same view is passed
      // again as telegramBottomDialogLayout.
      return new TelegramBottomLayoutBinding((CardView) rootView, applyTgBottomButton, botIdEdit,
          botIdLayout, botNameCopyButton, botNameEdit, botNameLayout, botRadioGroup, btns,
          cancelTgBottomButton, channelDescEdit, channelDescLayout, channelHiddenHint, channelHint,
          channelIdEdit, channelIdLayout, externalBotButton, getIdTgBottomButton, header,
          hiddenIdEdit, hiddenIdLayout, hiddenLayout, hiddenSpinner, hiddenSpinnerLayout,
          hiddenTgBottomButton, internalBotButton, ownBotLayout, screen1Layout, screen2Layout,
          scroll, telegramBottomDialogLayout, tgGroupsLayout, tgTitle);
    }
    // Reached only through a break, with id holding the failing lookup. getResourceName gives the
    // qualified form, such as <package>:id/tg_title, and it throws Resources.NotFoundException if
    // the id is not known to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is returned; the caller gets an unchecked exception whose message ends
    // with the resource name found above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
