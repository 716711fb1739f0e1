/*
 * Binds one search list row: inflate loads search_list_item, and bind finds its five child views
 * by id and wraps them with the LinearLayout root. A missing view makes bind throw a
 * NullPointerException naming the first one absent.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class SearchListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView createText;

  @NonNull
  public final TextView dayText;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final CardView listCard;

  @NonNull
  public final TextView nameText;

  /**
   * Reachable only through bind, so every stored view has already been found non-null.
   */
  private SearchListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView createText,
      @NonNull TextView dayText, @NonNull ImageView icon, @NonNull CardView listCard,
      @NonNull TextView nameText) {
    this.rootView = rootView;
    this.createText = createText;
    this.dayText = dayText;
    this.icon = icon;
    this.listCard = listCard;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates search_list_item using parent only for layout parameters; the root is added by hand
   * when attachToParent is true, which then requires a non-null parent.
   */
  @NonNull
  public static SearchListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds five views below the root; the root must be a LinearLayout, or the cast in the return
   * throws ClassCastException after all lookups have passed.
   */
  @NonNull
  public static SearchListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.create_text;
      TextView createText = ViewBindings.findChildViewById(rootView, id);
      if (createText == null) {
        break missingId;
      }

      id = R.id.day_text;
      TextView dayText = ViewBindings.findChildViewById(rootView, id);
      if (dayText == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // R.id.list_card is also looked up by the search screen binding; each lookup is scoped to
      // the rootView passed in, so the two never mix.
      id = R.id.list_card;
      CardView listCard = ViewBindings.findChildViewById(rootView, id);
      if (listCard == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      return new SearchListItemBinding((LinearLayout) rootView, createText, dayText, icon, listCard,
          nameText);
    }
    // Example: a row lacking day_text leaves id at R.id.day_text, giving a message ending in
    // id/day_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
