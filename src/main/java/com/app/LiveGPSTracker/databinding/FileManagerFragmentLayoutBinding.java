/*
 * Gives typed access to the eleven views of the file manager fragment layout, among them the back,
 * select, delete and share controls, the path text and the RecyclerView file list. Callers either
 * use inflate, which inflates the layout and calls bind, or call bind directly on a root that is
 * already inflated. bind checks each id in field order and throws, naming the first view it cannot
 * find. The root must be a RelativeLayout and is returned unchanged by getRoot.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

/**
 * Fields are final and set once, so a binding keeps pointing at the views of the root it was built
 * from; a new root needs a new bind call.
 */
public final class FileManagerFragmentLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final RelativeLayout deleteButton;

  @NonNull
  public final View devider;

  @NonNull
  public final RecyclerView fileList;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final ImageView icon1;

  @NonNull
  public final ImageView icon2;

  @NonNull
  public final LinearLayout navigation;

  @NonNull
  public final TextView pathText;

  @NonNull
  public final ImageView selectButton;

  @NonNull
  public final RelativeLayout shareButton;

  private FileManagerFragmentLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView backButton, @NonNull RelativeLayout deleteButton, @NonNull View devider,
      @NonNull RecyclerView fileList, @NonNull RelativeLayout headerLayout,
      @NonNull ImageView icon1, @NonNull ImageView icon2, @NonNull LinearLayout navigation,
      @NonNull TextView pathText, @NonNull ImageView selectButton,
      @NonNull RelativeLayout shareButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.deleteButton = deleteButton;
    this.devider = devider;
    this.fileList = fileList;
    this.headerLayout = headerLayout;
    this.icon1 = icon1;
    this.icon2 = icon2;
    this.navigation = navigation;
    this.pathText = pathText;
    this.selectButton = selectButton;
    this.shareButton = shareButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileManagerFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileManagerFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes the root's layout params, but the root is added only by the next step, so
    // a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.file_manager_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileManagerFragmentLayoutBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run in field order, and the first null leaves id on that view, so if both icon1
      // and share_button are absent, only icon1 is reported.
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.delete_button;
      RelativeLayout deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.devider;
      // Typed as a plain View, so a view of any class with this id satisfies the lookup.
      View devider = ViewBindings.findChildViewById(rootView, id);
      if (devider == null) {
        break missingId;
      }

      id = R.id.file_list;
      // The list is returned as found; no adapter or layout manager is set here.
      RecyclerView fileList = ViewBindings.findChildViewById(rootView, id);
      if (fileList == null) {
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

      id = R.id.icon2;
      ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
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

      // Casts the root; a root other than a RelativeLayout throws ClassCastException after all
      // lookups succeed.
      return new FileManagerFragmentLayoutBinding((RelativeLayout) rootView, backButton,
          deleteButton, devider, fileList, headerLayout, icon1, icon2, navigation, pathText,
          selectButton, shareButton);
    }
    // Only a break reaches here; the exception carries the full resource name of the missing view,
    // not its int id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
