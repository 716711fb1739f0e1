/*
 * Gives typed, final references to the widgets of the main fragment layout, so callers can reach
 * each one without doing their own lookups. inflate builds the view tree from the layout resource,
 * adds the root to a parent only when asked, and hands the root to bind. bind can also be called
 * on a tree that was inflated elsewhere. It looks each child up by id in a fixed order, stops at
 * the first required view that is absent and reports it by resource name, and otherwise builds one
 * instance holding every reference. Fields marked nullable come from lookups without a check and
 * may be null.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

/**
 * Instances do not change after construction: every field is final and set once from bind's
 * results, so a binding reflects the tree as it was when bind ran and does not follow views added
 * or replaced later.
 */
public final class MainFragmentLayoutBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot; bind passes the same root object here and into
   * mainLayout, so both refer to one view.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView beginTravel;

  @NonNull
  public final RelativeLayout beginTravelLayout;

  @NonNull
  public final ImageButton btnSendtracks;

  @NonNull
  public final LinearLayout btnTravelLayout;

  @NonNull
  public final ImageView c1;

  @NonNull
  public final ImageView c2;

  @NonNull
  public final CardView coordsCard;

  @NonNull
  public final ImageView coordsShareButton;

  @NonNull
  public final TextView coordsText;

  @NonNull
  public final TextView coordsTitle;

  @NonNull
  public final ImageView gpsIndicator;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout indicatorLayout;

  /**
   * Typed as plain View and nullable: bind fills it from a lookup with no null check, so it is
   * null whenever the inflated tree has no view with this id, and callers must check before using
   * it. The other nullable fields below follow the same rule.
   */
  @Nullable
  public final View linearLayout;

  @NonNull
  public final TextView listDate;

  @NonNull
  public final TextView listPackets;

  /**
   * Not a child lookup: bind casts the root itself into this field, so it is always the same
   * object that getRoot returns.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final CardView odoCard;

  @NonNull
  public final RelativeLayout odoLayout;

  @NonNull
  public final TextView pauseButtonText;

  @NonNull
  public final RelativeLayout playButtonsLayout;

  @NonNull
  public final CardView pointCard;

  @Nullable
  public final LinearLayout pointLayout;

  @Nullable
  public final View pointStatLayout;

  @NonNull
  public final TextView pointStatusText;

  @NonNull
  public final TextView pointTitle;

  @Nullable
  public final LinearLayout pointsCard;

  @NonNull
  public final CardView previewCard;

  @NonNull
  public final ImageView previewImage;

  /**
   * Required, but typed as plain View, so callers must cast it before using any widget-specific
   * method.
   */
  @NonNull
  public final View send;

  @Nullable
  public final TextView sendEmptyTitle;

  @NonNull
  public final LinearLayout sendLayout;

  @NonNull
  public final TextView sendTitle;

  @Nullable
  public final LinearLayout sendTitle1Layout;

  @Nullable
  public final LinearLayout sendTitle2Layout;

  @Nullable
  public final TextView shareText;

  @NonNull
  public final TextView startButtonText;

  @NonNull
  public final CardView startTravel;

  @NonNull
  public final CardView statusCard;

  @NonNull
  public final TextView statusServiceText;

  @NonNull
  public final TextView statusTitle;

  @NonNull
  public final TextView stopButtonText;

  @NonNull
  public final CardView stopTravel;

  @NonNull
  public final CardView taskCard;

  @Nullable
  public final TextView tblEmpty;

  @NonNull
  public final TextView tblSpeed;

  @NonNull
  public final TextView tblTime;

  @NonNull
  public final TextView tblTimeLocal;

  @NonNull
  public final TextView tblWay;

  @NonNull
  public final TextView tblWayLocal;

  @NonNull
  public final TextView title1;

  @NonNull
  public final TextView title2;

  @NonNull
  public final TextView title3;

  @NonNull
  public final TextView tvSendtimeTitle;

  @NonNull
  public final ImageView warningImage;

  /**
   * Private, so instances come only from bind, which has already checked every required reference;
   * the constructor copies its arguments as given and checks nothing itself, so the non-null
   * promise of the required fields rests on bind.
   */
  private MainFragmentLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull CardView beginTravel, @NonNull RelativeLayout beginTravelLayout,
      @NonNull ImageButton btnSendtracks, @NonNull LinearLayout btnTravelLayout,
      @NonNull ImageView c1, @NonNull ImageView c2, @NonNull CardView coordsCard,
      @NonNull ImageView coordsShareButton, @NonNull TextView coordsText,
      @NonNull TextView coordsTitle, @NonNull ImageView gpsIndicator, @NonNull ImageView icon,
      @NonNull LinearLayout indicatorLayout, @Nullable View linearLayout,
      @NonNull TextView listDate, @NonNull TextView listPackets, @NonNull RelativeLayout mainLayout,
      @NonNull CardView odoCard, @NonNull RelativeLayout odoLayout,
      @NonNull TextView pauseButtonText, @NonNull RelativeLayout playButtonsLayout,
      @NonNull CardView pointCard, @Nullable LinearLayout pointLayout,
      @Nullable View pointStatLayout, @NonNull TextView pointStatusText,
      @NonNull TextView pointTitle, @Nullable LinearLayout pointsCard,
      @NonNull CardView previewCard, @NonNull ImageView previewImage, @NonNull View send,
      @Nullable TextView sendEmptyTitle, @NonNull LinearLayout sendLayout,
      @NonNull TextView sendTitle, @Nullable LinearLayout sendTitle1Layout,
      @Nullable LinearLayout sendTitle2Layout, @Nullable TextView shareText,
      @NonNull TextView startButtonText, @NonNull CardView startTravel,
      @NonNull CardView statusCard, @NonNull TextView statusServiceText,
      @NonNull TextView statusTitle, @NonNull TextView stopButtonText,
      @NonNull CardView stopTravel, @NonNull CardView taskCard, @Nullable TextView tblEmpty,
      @NonNull TextView tblSpeed, @NonNull TextView tblTime, @NonNull TextView tblTimeLocal,
      @NonNull TextView tblWay, @NonNull TextView tblWayLocal, @NonNull TextView title1,
      @NonNull TextView title2, @NonNull TextView title3, @NonNull TextView tvSendtimeTitle,
      @NonNull ImageView warningImage) {
    // Many parameters share a type, so swapping two of them in bind's argument list, such as
    // title1 and title2, would still compile but would bind the wrong views; parameter order must
    // match bind's call.
    this.rootView = rootView;
    this.beginTravel = beginTravel;
    this.beginTravelLayout = beginTravelLayout;
    this.btnSendtracks = btnSendtracks;
    this.btnTravelLayout = btnTravelLayout;
    this.c1 = c1;
    this.c2 = c2;
    this.coordsCard = coordsCard;
    this.coordsShareButton = coordsShareButton;
    this.coordsText = coordsText;
    this.coordsTitle = coordsTitle;
    this.gpsIndicator = gpsIndicator;
    this.icon = icon;
    this.indicatorLayout = indicatorLayout;
    this.linearLayout = linearLayout;
    this.listDate = listDate;
    this.listPackets = listPackets;
    this.mainLayout = mainLayout;
    this.odoCard = odoCard;
    this.odoLayout = odoLayout;
    this.pauseButtonText = pauseButtonText;
    this.playButtonsLayout = playButtonsLayout;
    this.pointCard = pointCard;
    this.pointLayout = pointLayout;
    this.pointStatLayout = pointStatLayout;
    this.pointStatusText = pointStatusText;
    this.pointTitle = pointTitle;
    this.pointsCard = pointsCard;
    this.previewCard = previewCard;
    this.previewImage = previewImage;
    this.send = send;
    this.sendEmptyTitle = sendEmptyTitle;
    this.sendLayout = sendLayout;
    this.sendTitle = sendTitle;
    this.sendTitle1Layout = sendTitle1Layout;
    this.sendTitle2Layout = sendTitle2Layout;
    this.shareText = shareText;
    this.startButtonText = startButtonText;
    this.startTravel = startTravel;
    this.statusCard = statusCard;
    this.statusServiceText = statusServiceText;
    this.statusTitle = statusTitle;
    this.stopButtonText = stopButtonText;
    this.stopTravel = stopTravel;
    this.taskCard = taskCard;
    this.tblEmpty = tblEmpty;
    this.tblSpeed = tblSpeed;
    this.tblTime = tblTime;
    this.tblTimeLocal = tblTimeLocal;
    this.tblWay = tblWay;
    this.tblWayLocal = tblWayLocal;
    this.title1 = title1;
    this.title2 = title2;
    this.title3 = title3;
    this.tvSendtimeTitle = tvSendtimeTitle;
    this.warningImage = warningImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching; with a null parent the inflater cannot create
    // layout params for the root, so the root's layout attributes from the XML are not applied.
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates main_fragment_layout and returns a binding whose root is attached to parent
   * only when attachToParent is true.
   */
  @NonNull
  public static MainFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root rather than
    // the parent, while a given parent still lets it build matching layout params. Attaching is
    // then done by hand below, so bind receives the layout root either way.
    View root = inflater.inflate(R.layout.main_fragment_layout, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly; the root is added as the parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Precondition: rootView must be a RelativeLayout, since it is cast for mainLayout and for the
   * constructor call, and its tree must contain every required id. Otherwise a ClassCastException
   * or the NullPointerException at the end is thrown.
   */
  @NonNull
  public static MainFragmentLayoutBinding bind(@NonNull View rootView) {
    // id holds the last required view looked up, so a missing one can be named in the error.
    // Optional views are looked up without a null check.
    int id;
    // Labeled block used as a forward jump: each failed required lookup breaks out to the error
    // code after the block, and reaching the return inside it means every required view was found.
    // Lookups run in field-name order, so only the first missing required view in that order is
    // reported.
    missingId: {
      id = R.id.begin_travel;
      // The generic result is cast to the declared type on assignment, so a view with this id but
      // of another class fails here with ClassCastException rather than being reported as missing.
      CardView beginTravel = ViewBindings.findChildViewById(rootView, id);
      if (beginTravel == null) {
        break missingId;
      }

      id = R.id.begin_travel_layout;
      RelativeLayout beginTravelLayout = ViewBindings.findChildViewById(rootView, id);
      if (beginTravelLayout == null) {
        break missingId;
      }

      id = R.id.btn_sendtracks;
      ImageButton btnSendtracks = ViewBindings.findChildViewById(rootView, id);
      if (btnSendtracks == null) {
        break missingId;
      }

      id = R.id.btn_travel_layout;
      LinearLayout btnTravelLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnTravelLayout == null) {
        break missingId;
      }

      id = R.id.c1;
      ImageView c1 = ViewBindings.findChildViewById(rootView, id);
      if (c1 == null) {
        break missingId;
      }

      id = R.id.c2;
      ImageView c2 = ViewBindings.findChildViewById(rootView, id);
      if (c2 == null) {
        break missingId;
      }

      id = R.id.coords_card;
      CardView coordsCard = ViewBindings.findChildViewById(rootView, id);
      if (coordsCard == null) {
        break missingId;
      }

      id = R.id.coords_share_button;
      ImageView coordsShareButton = ViewBindings.findChildViewById(rootView, id);
      if (coordsShareButton == null) {
        break missingId;
      }

      id = R.id.coords_text;
      TextView coordsText = ViewBindings.findChildViewById(rootView, id);
      if (coordsText == null) {
        break missingId;
      }

      id = R.id.coords_title;
      TextView coordsTitle = ViewBindings.findChildViewById(rootView, id);
      if (coordsTitle == null) {
        break missingId;
      }

      id = R.id.gps_indicator;
      ImageView gpsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (gpsIndicator == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.indicator_layout;
      LinearLayout indicatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (indicatorLayout == null) {
        break missingId;
      }

      // Optional lookups pass the id constant directly and leave id unchanged, so the error
      // message can never name an optional view.
      View linearLayout = ViewBindings.findChildViewById(rootView, R.id.linearLayout);

      id = R.id.list_date;
      TextView listDate = ViewBindings.findChildViewById(rootView, id);
      if (listDate == null) {
        break missingId;
      }

      id = R.id.list_packets;
      TextView listPackets = ViewBindings.findChildViewById(rootView, id);
      if (listPackets == null) {
        break missingId;
      }

      // Cast rather than looked up, so no missing-view check applies; a root that is not a
      // RelativeLayout throws ClassCastException here.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      id = R.id.odo_card;
      CardView odoCard = ViewBindings.findChildViewById(rootView, id);
      if (odoCard == null) {
        break missingId;
      }

      id = R.id.odo_layout;
      RelativeLayout odoLayout = ViewBindings.findChildViewById(rootView, id);
      if (odoLayout == null) {
        break missingId;
      }

      id = R.id.pause_button_text;
      TextView pauseButtonText = ViewBindings.findChildViewById(rootView, id);
      if (pauseButtonText == null) {
        break missingId;
      }

      id = R.id.play_buttons_layout;
      RelativeLayout playButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (playButtonsLayout == null) {
        break missingId;
      }

      id = R.id.point_card;
      CardView pointCard = ViewBindings.findChildViewById(rootView, id);
      if (pointCard == null) {
        break missingId;
      }

      LinearLayout pointLayout = ViewBindings.findChildViewById(rootView, R.id.point_layout);

      View pointStatLayout = ViewBindings.findChildViewById(rootView, R.id.point_stat_layout);

      id = R.id.point_status_text;
      TextView pointStatusText = ViewBindings.findChildViewById(rootView, id);
      if (pointStatusText == null) {
        break missingId;
      }

      id = R.id.point_title;
      TextView pointTitle = ViewBindings.findChildViewById(rootView, id);
      if (pointTitle == null) {
        break missingId;
      }

      LinearLayout pointsCard = ViewBindings.findChildViewById(rootView, R.id.points_card);

      id = R.id.preview_card;
      CardView previewCard = ViewBindings.findChildViewById(rootView, id);
      if (previewCard == null) {
        break missingId;
      }

      id = R.id.preview_image;
      ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.send;
      View send = ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
        break missingId;
      }

      TextView sendEmptyTitle = ViewBindings.findChildViewById(rootView, R.id.send_empty_title);

      id = R.id.send_layout;
      LinearLayout sendLayout = ViewBindings.findChildViewById(rootView, id);
      if (sendLayout == null) {
        break missingId;
      }

      id = R.id.send_title;
      TextView sendTitle = ViewBindings.findChildViewById(rootView, id);
      if (sendTitle == null) {
        break missingId;
      }

      LinearLayout sendTitle1Layout = ViewBindings.findChildViewById(rootView, R.id.send_title1_layout);

      LinearLayout sendTitle2Layout = ViewBindings.findChildViewById(rootView, R.id.send_title2_layout);

      TextView shareText = ViewBindings.findChildViewById(rootView, R.id.share_text);

      id = R.id.start_button_text;
      TextView startButtonText = ViewBindings.findChildViewById(rootView, id);
      if (startButtonText == null) {
        break missingId;
      }

      id = R.id.start_travel;
      CardView startTravel = ViewBindings.findChildViewById(rootView, id);
      if (startTravel == null) {
        break missingId;
      }

      id = R.id.status_card;
      CardView statusCard = ViewBindings.findChildViewById(rootView, id);
      if (statusCard == null) {
        break missingId;
      }

      id = R.id.status_service_text;
      TextView statusServiceText = ViewBindings.findChildViewById(rootView, id);
      if (statusServiceText == null) {
        break missingId;
      }

      id = R.id.status_title;
      TextView statusTitle = ViewBindings.findChildViewById(rootView, id);
      if (statusTitle == null) {
        break missingId;
      }

      id = R.id.stop_button_text;
      TextView stopButtonText = ViewBindings.findChildViewById(rootView, id);
      if (stopButtonText == null) {
        break missingId;
      }

      id = R.id.stop_travel;
      CardView stopTravel = ViewBindings.findChildViewById(rootView, id);
      if (stopTravel == null) {
        break missingId;
      }

      id = R.id.task_card;
      CardView taskCard = ViewBindings.findChildViewById(rootView, id);
      if (taskCard == null) {
        break missingId;
      }

      TextView tblEmpty = ViewBindings.findChildViewById(rootView, R.id.tbl_empty);

      id = R.id.tbl_speed;
      TextView tblSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tblSpeed == null) {
        break missingId;
      }

      id = R.id.tbl_time;
      TextView tblTime = ViewBindings.findChildViewById(rootView, id);
      if (tblTime == null) {
        break missingId;
      }

      id = R.id.tbl_time_local;
      TextView tblTimeLocal = ViewBindings.findChildViewById(rootView, id);
      if (tblTimeLocal == null) {
        break missingId;
      }

      id = R.id.tbl_way;
      TextView tblWay = ViewBindings.findChildViewById(rootView, id);
      if (tblWay == null) {
        break missingId;
      }

      id = R.id.tbl_way_local;
      TextView tblWayLocal = ViewBindings.findChildViewById(rootView, id);
      if (tblWayLocal == null) {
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

      id = R.id.tv_sendtime_title;
      TextView tvSendtimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSendtimeTitle == null) {
        break missingId;
      }

      id = R.id.warning_image;
      ImageView warningImage = ViewBindings.findChildViewById(rootView, id);
      if (warningImage == null) {
        break missingId;
      }

      // Reached only when every required lookup succeeded; the root is cast again, giving the same
      // object already stored in mainLayout.
      return new MainFragmentLayoutBinding((RelativeLayout) rootView, beginTravel,
          beginTravelLayout, btnSendtracks, btnTravelLayout, c1, c2, coordsCard, coordsShareButton,
          coordsText, coordsTitle, gpsIndicator, icon, indicatorLayout, linearLayout, listDate,
          listPackets, mainLayout, odoCard, odoLayout, pauseButtonText, playButtonsLayout, pointCard,
          pointLayout, pointStatLayout, pointStatusText, pointTitle, pointsCard, previewCard,
          previewImage, send, sendEmptyTitle, sendLayout, sendTitle, sendTitle1Layout,
          sendTitle2Layout, shareText, startButtonText, startTravel, statusCard, statusServiceText,
          statusTitle, stopButtonText, stopTravel, taskCard, tblEmpty, tblSpeed, tblTime,
          tblTimeLocal, tblWay, tblWayLocal, title1, title2, title3, tvSendtimeTitle, warningImage);
    }
    // id still holds the constant set just before the failed lookup. For example, if the tree has
    // no preview_image, the last assignment was R.id.preview_image, so that view's full resource
    // name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is created: bind either returns a complete instance or throws here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
