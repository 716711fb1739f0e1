/*
 * Binds the views of the fix-point dialog layout: a list of variants and a hint text under a
 * RelativeLayout root. inflate builds R.layout.fixpointdlg and passes its root to bind, which
 * looks up both children by id. If either is absent, bind throws, naming that id.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class FixpointdlgBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView listFixvariants;

  @NonNull
  public final TextView variantsHint;

  private FixpointdlgBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView listFixvariants, @NonNull TextView variantsHint) {
    this.rootView = rootView;
    this.listFixvariants = listFixvariants;
    this.variantsHint = variantsHint;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FixpointdlgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FixpointdlgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so the new root is returned and handed to bind; attaching to
    // a non-null parent happens afterwards.
    View root = inflater.inflate(R.layout.fixpointdlg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FixpointdlgBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.list_fixvariants;
      // The list comes back without an adapter; callers must supply one.
      ListView listFixvariants = ViewBindings.findChildViewById(rootView, id);
      if (listFixvariants == null) {
        break missingId;
      }

      id = R.id.variants_hint;
      TextView variantsHint = ViewBindings.findChildViewById(rootView, id);
      if (variantsHint == null) {
        break missingId;
      }

      // Reached only when both views exist, and the root must be a RelativeLayout for the cast to
      // succeed.
      return new FixpointdlgBinding((RelativeLayout) rootView, listFixvariants, variantsHint);
    }
    // Reports whichever of the two ids failed, with list_fixvariants checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
