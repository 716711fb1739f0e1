/*
 * Binds the link_form layout, whose root is a PanelDlgsLn, to an apply Button, an empty TextView,
 * a ListView, a RelativeLayout, a title TextView and a divider View. inflate hands the inflated
 * root to bind. bind checks each child in declared order and either builds the binding or throws a
 * NullPointerException naming the first missing id. The root is exposed twice, through getRoot and
 * the dialogLayout field, which hold the same object.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.lib.panels.PanelDlgsLn;

public final class LinkFormBinding implements ViewBinding {
  @NonNull
  private final PanelDlgsLn rootView;

  @NonNull
  public final Button apply;

  /**
   * Same instance as rootView; bind sets both from the root view.
   */
  @NonNull
  public final PanelDlgsLn dialogLayout;

  @NonNull
  public final TextView empty;

  @NonNull
  public final ListView list;

  @NonNull
  public final RelativeLayout rLayout;

  @NonNull
  public final TextView title;

  @NonNull
  public final View viewDevider;

  private LinkFormBinding(@NonNull PanelDlgsLn rootView, @NonNull Button apply,
      @NonNull PanelDlgsLn dialogLayout, @NonNull TextView empty, @NonNull ListView list,
      @NonNull RelativeLayout rLayout, @NonNull TextView title, @NonNull View viewDevider) {
    this.rootView = rootView;
    this.apply = apply;
    this.dialogLayout = dialogLayout;
    this.empty = empty;
    this.list = list;
    this.rLayout = rLayout;
    this.title = title;
    this.viewDevider = viewDevider;
  }

  @Override
  @NonNull
  public PanelDlgsLn getRoot() {
    return rootView;
  }

  @NonNull
  public static LinkFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinkFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the root itself; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.link_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinkFormBinding bind(@NonNull View rootView) {
    // The first view not found breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.apply;
      Button apply = ViewBindings.findChildViewById(rootView, id);
      if (apply == null) {
        break missingId;
      }

      // The root is taken as dialogLayout directly instead of being looked up, because
      // findChildViewById searches only the root's children and would not return the root. A root
      // of another type throws ClassCastException here.
      PanelDlgsLn dialogLayout = (PanelDlgsLn) rootView;

      // empty and list use the platform ids android.R.id.empty and android.R.id.list rather than
      // app ids. A missing one is reported by getResourceName under the android package, for
      // example android:id/list.
      id = android.R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.r_layout;
      RelativeLayout rLayout = ViewBindings.findChildViewById(rootView, id);
      if (rLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Example: if only view_devider is missing, the five earlier lookups succeed, id ends as
      // R.id.view_devider, and the message names that id.
      id = R.id.view_devider;
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      return new LinkFormBinding((PanelDlgsLn) rootView, apply, dialogLayout, empty, list, rLayout,
          title, viewDevider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
