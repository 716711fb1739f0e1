/*
 * Binds the sms layout: a LinearLayout root with two ImageButtons, a Button, two TextViews and a
 * ListView, each reachable through a final field. inflate inflates unattached, optionally adds the
 * root to a parent, and passes it to bind. bind resolves the six children by id in a fixed order
 * and either constructs the holder or throws a NullPointerException naming the first id it could
 * not find.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

public final class SmsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnFindgps;

  @NonNull
  public final ImageButton btnHelp;

  @NonNull
  public final Button btnSend;

  @NonNull
  public final TextView paramsSms;

  /**
   * The holder only references this list; no adapter or listener is set on it here.
   */
  @NonNull
  public final ListView smsListView;

  @NonNull
  public final TextView tarifText;

  /**
   * Private; bind is the only path that creates instances, and it does so after checking each
   * view.
   */
  private SmsBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnFindgps,
      @NonNull ImageButton btnHelp, @NonNull Button btnSend, @NonNull TextView paramsSms,
      @NonNull ListView smsListView, @NonNull TextView tarifText) {
    this.rootView = rootView;
    this.btnFindgps = btnFindgps;
    this.btnHelp = btnHelp;
    this.btnSend = btnSend;
    this.paramsSms = paramsSms;
    this.smsListView = smsListView;
    this.tarifText = tarifText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attach is false so the inflater returns the layout root; the optional attach follows by hand
    // and needs parent to be non-null.
    View root = inflater.inflate(R.layout.sms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmsBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, which the throw below reports if that lookup returns
    // null.
    int id;
    missingId: {
      id = R.id.btn_findgps;
      // Lookups stop at the first miss, so if btn_findgps and tarif_text were both absent, only
      // btn_findgps would be named.
      ImageButton btnFindgps = ViewBindings.findChildViewById(rootView, id);
      if (btnFindgps == null) {
        break missingId;
      }

      id = R.id.btn_help;
      ImageButton btnHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnHelp == null) {
        break missingId;
      }

      id = R.id.btn_send;
      Button btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.params_sms;
      TextView paramsSms = ViewBindings.findChildViewById(rootView, id);
      if (paramsSms == null) {
        break missingId;
      }

      id = R.id.sms_listView;
      ListView smsListView = ViewBindings.findChildViewById(rootView, id);
      if (smsListView == null) {
        break missingId;
      }

      id = R.id.tarif_text;
      TextView tarifText = ViewBindings.findChildViewById(rootView, id);
      if (tarifText == null) {
        break missingId;
      }

      // All six children were found; the cast throws ClassCastException if the root is not a
      // LinearLayout.
      return new SmsBinding((LinearLayout) rootView, btnFindgps, btnHelp, btnSend, paramsSms,
          smsListView, tarifText);
    }
    // Converts the id to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
