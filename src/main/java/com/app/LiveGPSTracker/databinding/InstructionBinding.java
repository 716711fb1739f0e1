/*
 * Gives typed access to the instruction layout, a LinearLayout root holding a WebView. inflate
 * inflates the layout without attaching, optionally adds it to parent, then passes it to bind,
 * which throws a NullPointerException naming webview_instr when that WebView is absent.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class InstructionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView webviewInstr;

  private InstructionBinding(@NonNull LinearLayout rootView, @NonNull WebView webviewInstr) {
    this.rootView = rootView;
    this.webviewInstr = webviewInstr;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstructionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstructionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind gets the inflated root rather than the parent; when
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.instruction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstructionBinding bind(@NonNull View rootView) {
    int id;
    // With a single required view, the labeled block still carries the id to the error path after
    // the break.
    missingId: {
      id = R.id.webview_instr;
      WebView webviewInstr = ViewBindings.findChildViewById(rootView, id);
      if (webviewInstr == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root isn't a LinearLayout.
      return new InstructionBinding((LinearLayout) rootView, webviewInstr);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
