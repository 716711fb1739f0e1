/*
 * Binds the views of the map_layers_dlg_layout layout: an apply button, a title, a divider, a
 * RadioGroup, eleven RadioButton fields and the PanelDlgsLn root. inflate builds the layout and
 * passes its root to bind, and bind can also be called on a root that was inflated elsewhere. bind
 * resolves fifteen ids one after another and constructs the binding only when all of them are
 * found. Otherwise it throws with the resource name of the first missing id. getRoot and
 * dialogLayout both return the root, typed as PanelDlgsLn.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.lib.panels.PanelDlgsLn;

/**
 * Each RadioButton field is found independently by its own id. This class keeps no record of which
 * one is checked, so that state has to be read from the views or from radiogroup when it is
 * needed.
 */
@SuppressWarnings("ALL")
public final class MapLayersDlgLayoutBinding implements ViewBinding {
  @NonNull
  private final PanelDlgsLn rootView;

  @NonNull
  public final Button applyBtnDlg;

  @NonNull
  public final RadioButton bingButton;

  @NonNull
  public final RadioButton cartoButton;

  @NonNull
  public final RadioButton cyclButton;

  @NonNull
  public final RadioButton deButton;

  @NonNull
  public final PanelDlgsLn dialogLayout;

  @NonNull
  public final RadioButton frButton;

  @NonNull
  public final RadioButton hotButton;

  @NonNull
  public final RadioButton hyddaButton;

  @NonNull
  public final RadioButton mapsforgeButton;

  @NonNull
  public final RadioButton osmButton;

  @NonNull
  public final RadioButton otmButton;

  @NonNull
  public final RadioGroup radiogroup;

  @NonNull
  public final RadioButton stamenButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final View viewDevider;

  /**
   * The arguments arrive in the order bind resolves them. rootView and dialogLayout receive the
   * same object.
   */
  private MapLayersDlgLayoutBinding(@NonNull PanelDlgsLn rootView, @NonNull Button applyBtnDlg,
      @NonNull RadioButton bingButton, @NonNull RadioButton cartoButton,
      @NonNull RadioButton cyclButton, @NonNull RadioButton deButton,
      @NonNull PanelDlgsLn dialogLayout, @NonNull RadioButton frButton,
      @NonNull RadioButton hotButton, @NonNull RadioButton hyddaButton,
      @NonNull RadioButton mapsforgeButton, @NonNull RadioButton osmButton,
      @NonNull RadioButton otmButton, @NonNull RadioGroup radiogroup,
      @NonNull RadioButton stamenButton, @NonNull TextView titleText, @NonNull View viewDevider) {
    this.rootView = rootView;
    this.applyBtnDlg = applyBtnDlg;
    this.bingButton = bingButton;
    this.cartoButton = cartoButton;
    this.cyclButton = cyclButton;
    this.deButton = deButton;
    this.dialogLayout = dialogLayout;
    this.frButton = frButton;
    this.hotButton = hotButton;
    this.hyddaButton = hyddaButton;
    this.mapsforgeButton = mapsforgeButton;
    this.osmButton = osmButton;
    this.otmButton = otmButton;
    this.radiogroup = radiogroup;
    this.stamenButton = stamenButton;
    this.titleText = titleText;
    this.viewDevider = viewDevider;
  }

  @Override
  @NonNull
  public PanelDlgsLn getRoot() {
    return rootView;
  }

  @NonNull
  public static MapLayersDlgLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // This passes a null parent and false, so the returned root is detached and has no
    // LayoutParams taken from the XML.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapLayersDlgLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as the layout root, which bind needs in
    // order to cast it to PanelDlgsLn. With attach true, inflate would hand back the parent.
    View root = inflater.inflate(R.layout.map_layers_dlg_layout, parent, false);
    // A true flag with a null parent fails here with NullPointerException. The one-argument
    // inflate avoids this by always passing false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapLayersDlgLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so a break from any of the fifteen checks leaves id naming
    // the view that was not found, and the checks after it are skipped.
    missingId: {
      id = R.id.apply_btn_dlg;
      Button applyBtnDlg = ViewBindings.findChildViewById(rootView, id);
      if (applyBtnDlg == null) {
        break missingId;
      }

      id = R.id.bing_button;
      RadioButton bingButton = ViewBindings.findChildViewById(rootView, id);
      if (bingButton == null) {
        break missingId;
      }

      id = R.id.carto_button;
      RadioButton cartoButton = ViewBindings.findChildViewById(rootView, id);
      if (cartoButton == null) {
        break missingId;
      }

      id = R.id.cycl_button;
      RadioButton cyclButton = ViewBindings.findChildViewById(rootView, id);
      if (cyclButton == null) {
        break missingId;
      }

      id = R.id.de_button;
      RadioButton deButton = ViewBindings.findChildViewById(rootView, id);
      if (deButton == null) {
        break missingId;
      }

      // The root is taken by cast, not by lookup, because findChildViewById searches below the
      // root. If the root is not a PanelDlgsLn, this line throws ClassCastException before the
      // remaining buttons are checked.
      PanelDlgsLn dialogLayout = (PanelDlgsLn) rootView;

      id = R.id.fr_button;
      RadioButton frButton = ViewBindings.findChildViewById(rootView, id);
      if (frButton == null) {
        break missingId;
      }

      id = R.id.hot_button;
      RadioButton hotButton = ViewBindings.findChildViewById(rootView, id);
      if (hotButton == null) {
        break missingId;
      }

      id = R.id.hydda_button;
      RadioButton hyddaButton = ViewBindings.findChildViewById(rootView, id);
      if (hyddaButton == null) {
        break missingId;
      }

      id = R.id.mapsforge_button;
      RadioButton mapsforgeButton = ViewBindings.findChildViewById(rootView, id);
      if (mapsforgeButton == null) {
        break missingId;
      }

      id = R.id.osm_button;
      RadioButton osmButton = ViewBindings.findChildViewById(rootView, id);
      if (osmButton == null) {
        break missingId;
      }

      id = R.id.otm_button;
      RadioButton otmButton = ViewBindings.findChildViewById(rootView, id);
      if (otmButton == null) {
        break missingId;
      }

      id = R.id.radiogroup;
      // The group is looked up by its own id, like the buttons, so its presence is checked
      // separately from theirs.
      RadioGroup radiogroup = ViewBindings.findChildViewById(rootView, id);
      if (radiogroup == null) {
        break missingId;
      }

      id = R.id.stamen_button;
      RadioButton stamenButton = ViewBindings.findChildViewById(rootView, id);
      if (stamenButton == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.view_devider;
      // viewDevider is bound as a plain View, so a view of any type carrying this id passes the
      // check.
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      return new MapLayersDlgLayoutBinding((PanelDlgsLn) rootView, applyBtnDlg, bingButton,
          cartoButton, cyclButton, deButton, dialogLayout, frButton, hotButton, hyddaButton,
          mapsforgeButton, osmButton, otmButton, radiogroup, stamenButton, titleText, viewDevider);
    }
    // This line runs only after a break. For example, a missing otm_button yields a message ending
    // in com.app.LiveGPSTracker:id/otm_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
