/*
 * Gives typed access to a screen rooted in a CardView. It holds agree and cancel buttons, a policy
 * checkbox, a title, a description, a header icon, a progress bar and a web view. It also holds a
 * scroll view and three RelativeLayout groups, each with a spinner and a TextInputLayout. inflate
 * creates the layout and passes its root to bind. bind resolves nineteen fields by child id and
 * takes coordsCard from the root itself. An instance exists only after every lookup succeeds, so
 * all twenty view references it holds are non-null.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.google.android.material.textfield.TextInputLayout;

public final class ConvertDbActivityBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button agreeButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final CheckBox checkPolicy;

  /**
   * Same object as the root returned by getRoot(); it is not looked up by id.
   */
  @NonNull
  public final CardView coordsCard;

  @NonNull
  public final ScrollView countryLangLayout;

  @NonNull
  public final RelativeLayout countryLayout;

  @NonNull
  public final AppCompatSpinner countrySpinner;

  @NonNull
  public final TextInputLayout countryTextLayout;

  @NonNull
  public final TextView description;

  @NonNull
  public final ImageView headerIcon;

  @NonNull
  public final RelativeLayout lang1Layout;

  @NonNull
  public final AppCompatSpinner lang1Spinner;

  @NonNull
  public final TextInputLayout lang1TextLayout;

  @NonNull
  public final RelativeLayout langLayout;

  @NonNull
  public final AppCompatSpinner langSpinner;

  @NonNull
  public final TextInputLayout langTextLayout;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView title;

  @NonNull
  public final WebView webview;

  /**
   * Arguments arrive in the same order bind resolves them. rootView and coordsCard receive the
   * same CardView instance.
   */
  private ConvertDbActivityBinding(@NonNull CardView rootView, @NonNull Button agreeButton,
      @NonNull Button cancelButton, @NonNull CheckBox checkPolicy, @NonNull CardView coordsCard,
      @NonNull ScrollView countryLangLayout, @NonNull RelativeLayout countryLayout,
      @NonNull AppCompatSpinner countrySpinner, @NonNull TextInputLayout countryTextLayout,
      @NonNull TextView description, @NonNull ImageView headerIcon,
      @NonNull RelativeLayout lang1Layout, @NonNull AppCompatSpinner lang1Spinner,
      @NonNull TextInputLayout lang1TextLayout, @NonNull RelativeLayout langLayout,
      @NonNull AppCompatSpinner langSpinner, @NonNull TextInputLayout langTextLayout,
      @NonNull ProgressBar progress, @NonNull TextView title, @NonNull WebView webview) {
    this.rootView = rootView;
    this.agreeButton = agreeButton;
    this.cancelButton = cancelButton;
    this.checkPolicy = checkPolicy;
    this.coordsCard = coordsCard;
    this.countryLangLayout = countryLangLayout;
    this.countryLayout = countryLayout;
    this.countrySpinner = countrySpinner;
    this.countryTextLayout = countryTextLayout;
    this.description = description;
    this.headerIcon = headerIcon;
    this.lang1Layout = lang1Layout;
    this.lang1Spinner = lang1Spinner;
    this.lang1TextLayout = lang1TextLayout;
    this.langLayout = langLayout;
    this.langSpinner = langSpinner;
    this.langTextLayout = langTextLayout;
    this.progress = progress;
    this.title = title;
    this.webview = webview;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ConvertDbActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the card is returned standalone without container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConvertDbActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, whatever the flag says; the parent only shapes layout params.
    // Attaching happens below, and with attachToParent true a null parent throws
    // NullPointerException in addView.
    View root = inflater.inflate(R.layout.convert_db_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConvertDbActivityBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup. A null result breaks out with id naming the view
    // that was not found. The order matters for which error surfaces first, because the root cast
    // sits between the third and fourth lookups.
    missingId: {
      id = R.id.agree_button;
      Button agreeButton = ViewBindings.findChildViewById(rootView, id);
      if (agreeButton == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.check_policy;
      CheckBox checkPolicy = ViewBindings.findChildViewById(rootView, id);
      if (checkPolicy == null) {
        break missingId;
      }

      // This cast needs no lookup but runs after the buttons and checkbox are found. Example: if
      // agree_button is absent, the missing-view exception names it. If all three are present but
      // the root is a ScrollView, ClassCastException is thrown here, before any later child is
      // checked.
      CardView coordsCard = (CardView) rootView;

      id = R.id.country_lang_layout;
      ScrollView countryLangLayout = ViewBindings.findChildViewById(rootView, id);
      if (countryLangLayout == null) {
        break missingId;
      }

      id = R.id.country_layout;
      RelativeLayout countryLayout = ViewBindings.findChildViewById(rootView, id);
      if (countryLayout == null) {
        break missingId;
      }

      id = R.id.country_spinner;
      AppCompatSpinner countrySpinner = ViewBindings.findChildViewById(rootView, id);
      if (countrySpinner == null) {
        break missingId;
      }

      id = R.id.country_text_layout;
      TextInputLayout countryTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (countryTextLayout == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.header_icon;
      ImageView headerIcon = ViewBindings.findChildViewById(rootView, id);
      if (headerIcon == null) {
        break missingId;
      }

      id = R.id.lang1_layout;
      RelativeLayout lang1Layout = ViewBindings.findChildViewById(rootView, id);
      if (lang1Layout == null) {
        break missingId;
      }

      id = R.id.lang1_spinner;
      AppCompatSpinner lang1Spinner = ViewBindings.findChildViewById(rootView, id);
      if (lang1Spinner == null) {
        break missingId;
      }

      id = R.id.lang1_text_layout;
      TextInputLayout lang1TextLayout = ViewBindings.findChildViewById(rootView, id);
      if (lang1TextLayout == null) {
        break missingId;
      }

      id = R.id.lang_layout;
      RelativeLayout langLayout = ViewBindings.findChildViewById(rootView, id);
      if (langLayout == null) {
        break missingId;
      }

      id = R.id.lang_spinner;
      AppCompatSpinner langSpinner = ViewBindings.findChildViewById(rootView, id);
      if (langSpinner == null) {
        break missingId;
      }

      id = R.id.lang_text_layout;
      TextInputLayout langTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (langTextLayout == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // Argument order must match the constructor exactly. Both the cast root and coordsCard are
      // passed, and they are the same card.
      return new ConvertDbActivityBinding((CardView) rootView, agreeButton, cancelButton,
          checkPolicy, coordsCard, countryLangLayout, countryLayout, countrySpinner,
          countryTextLayout, description, headerIcon, lang1Layout, lang1Spinner, lang1TextLayout,
          langLayout, langSpinner, langTextLayout, progress, title, webview);
    }
    // Reports only the first missing view in lookup order. Example: with both spinners
    // lang1_spinner and lang_spinner absent, the message names lang1_spinner, because it is
    // checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
