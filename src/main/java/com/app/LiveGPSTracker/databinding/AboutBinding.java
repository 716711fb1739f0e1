/*
 * Holds typed references to every view the about layout must contain, so callers reach them
 * without repeated lookups. Callers either inflate the layout through an inflate method, which
 * hands the new view to bind, or pass an already inflated view to bind directly. bind looks up
 * each required child id in a fixed order and, at the first one absent, throws a
 * NullPointerException carrying that id's resource name; only when all are found does it build the
 * binding around the layout's top RelativeLayout.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class AboutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView aboutCenter;

  @NonNull
  public final TextView aboutCopyright;

  @NonNull
  public final TextView aboutSocial;

  @NonNull
  public final RelativeLayout changeLayout;

  @NonNull
  public final ImageView facebook;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView icon1;

  @NonNull
  public final ImageView icon2;

  @NonNull
  public final ImageView icon3;

  @NonNull
  public final ImageView instagram;

  @NonNull
  public final RelativeLayout ofertaLayout;

  @NonNull
  public final ImageView ok;

  @NonNull
  public final RelativeLayout policyLayout;

  @NonNull
  public final ImageView telegram;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView title1;

  @NonNull
  public final TextView title2;

  @NonNull
  public final TextView title3;

  @NonNull
  public final ImageView twitter;

  /**
   * Typed as plain View, so any view class under view1 passes the lookup.
   */
  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  @NonNull
  public final ImageView vk;

  @NonNull
  public final ImageView youtube;

  /**
   * Private so the only way to get an instance is through bind, which has already checked that
   * none of the views is null.
   */
  private AboutBinding(@NonNull RelativeLayout rootView, @NonNull TextView aboutCenter,
      @NonNull TextView aboutCopyright, @NonNull TextView aboutSocial,
      @NonNull RelativeLayout changeLayout, @NonNull ImageView facebook, @NonNull ImageView icon,
      @NonNull ImageView icon1, @NonNull ImageView icon2, @NonNull ImageView icon3,
      @NonNull ImageView instagram, @NonNull RelativeLayout ofertaLayout, @NonNull ImageView ok,
      @NonNull RelativeLayout policyLayout, @NonNull ImageView telegram, @NonNull TextView title,
      @NonNull TextView title1, @NonNull TextView title2, @NonNull TextView title3,
      @NonNull ImageView twitter, @NonNull View view1, @NonNull View view2, @NonNull ImageView vk,
      @NonNull ImageView youtube) {
    this.rootView = rootView;
    this.aboutCenter = aboutCenter;
    this.aboutCopyright = aboutCopyright;
    this.aboutSocial = aboutSocial;
    this.changeLayout = changeLayout;
    this.facebook = facebook;
    this.icon = icon;
    this.icon1 = icon1;
    this.icon2 = icon2;
    this.icon3 = icon3;
    this.instagram = instagram;
    this.ofertaLayout = ofertaLayout;
    this.ok = ok;
    this.policyLayout = policyLayout;
    this.telegram = telegram;
    this.title = title;
    this.title1 = title1;
    this.title2 = title2;
    this.title3 = title3;
    this.twitter = twitter;
    this.view1 = view1;
    this.view2 = view2;
    this.vk = vk;
    this.youtube = youtube;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the top-level layout view, the one to pass to setContentView or add to a container.
    return rootView;
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is inflated without container layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attachment is refused here even when requested, so the parent only supplies layout params;
    // attaching happens next by hand, which keeps root pointing at the inflated layout itself
    // rather than at the parent that inflate would otherwise return.
    View root = inflater.inflate(R.layout.about, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block: a failed lookup breaks out with id still holding the id just tried, so the
    // code after the block names exactly that view; a full pass returns inside the block and never
    // reaches the throw.
    missingId: {
      // Lookup order decides the error: if about_center and youtube are both absent, the message
      // names about_center because it is checked first.
      id = R.id.about_center;
      // The variable's declared type fixes the cast of the found view, so a view of another class
      // under this id fails with ClassCastException rather than a null break.
      TextView aboutCenter = ViewBindings.findChildViewById(rootView, id);
      if (aboutCenter == null) {
        break missingId;
      }

      id = R.id.about_copyright;
      TextView aboutCopyright = ViewBindings.findChildViewById(rootView, id);
      if (aboutCopyright == null) {
        break missingId;
      }

      id = R.id.about_social;
      TextView aboutSocial = ViewBindings.findChildViewById(rootView, id);
      if (aboutSocial == null) {
        break missingId;
      }

      id = R.id.change_layout;
      RelativeLayout changeLayout = ViewBindings.findChildViewById(rootView, id);
      if (changeLayout == null) {
        break missingId;
      }

      id = R.id.facebook;
      ImageView facebook = ViewBindings.findChildViewById(rootView, id);
      if (facebook == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.icon1;
      ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      id = R.id.icon2;
      ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = R.id.icon3;
      ImageView icon3 = ViewBindings.findChildViewById(rootView, id);
      if (icon3 == null) {
        break missingId;
      }

      id = R.id.instagram;
      ImageView instagram = ViewBindings.findChildViewById(rootView, id);
      if (instagram == null) {
        break missingId;
      }

      id = R.id.oferta_layout;
      RelativeLayout ofertaLayout = ViewBindings.findChildViewById(rootView, id);
      if (ofertaLayout == null) {
        break missingId;
      }

      id = R.id.ok;
      ImageView ok = ViewBindings.findChildViewById(rootView, id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.policy_layout;
      RelativeLayout policyLayout = ViewBindings.findChildViewById(rootView, id);
      if (policyLayout == null) {
        break missingId;
      }

      id = R.id.telegram;
      ImageView telegram = ViewBindings.findChildViewById(rootView, id);
      if (telegram == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title1;
      TextView title1 = ViewBindings.findChildViewById(rootView, id);
      if (title1 == null) {
        break missingId;
      }

      id = R.id.title2;
      TextView title2 = ViewBindings.findChildViewById(rootView, id);
      if (title2 == null) {
        break missingId;
      }

      id = R.id.title3;
      TextView title3 = ViewBindings.findChildViewById(rootView, id);
      if (title3 == null) {
        break missingId;
      }

      id = R.id.twitter;
      ImageView twitter = ViewBindings.findChildViewById(rootView, id);
      if (twitter == null) {
        break missingId;
      }

      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      id = R.id.vk;
      ImageView vk = ViewBindings.findChildViewById(rootView, id);
      if (vk == null) {
        break missingId;
      }

      id = R.id.youtube;
      ImageView youtube = ViewBindings.findChildViewById(rootView, id);
      if (youtube == null) {
        break missingId;
      }

      // The root itself is cast to RelativeLayout, so bind also requires the layout's top element
      // to be of that class.
      return new AboutBinding((RelativeLayout) rootView, aboutCenter, aboutCopyright, aboutSocial,
          changeLayout, facebook, icon, icon1, icon2, icon3, instagram, ofertaLayout, ok,
          policyLayout, telegram, title, title1, title2, title3, twitter, view1, view2, vk,
          youtube);
    }
    // Turns the numeric id into its full resource name, such as package:id/entry, so the message
    // is readable; reached only through a break.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports a missing view as a NullPointerException rather than returning a half-filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
