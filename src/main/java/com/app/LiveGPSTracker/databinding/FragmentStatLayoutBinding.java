/*
 * Binds the statistics layout, whose root is a CardView, to thirty typed references: seven
 * ProgressBars, nineteen TextViews, a Button, an ImageView, a FrameLayout and a nested CardView.
 * inflate creates the tree from fragment_stat_layout and hands its root to bind. bind resolves
 * every child by id in the order the fields are declared, and builds the binding only if all
 * thirty are found; otherwise it throws naming the first missing id. The references are public and
 * final, so anyone holding a binding works with these exact views for as long as they keep it.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;

@SuppressWarnings("unused")
public final class FragmentStatLayoutBinding implements ViewBinding {
  /**
   * This is the CardView cast from bind's argument, the card itself. It is a different object from
   * fileCard, which is a CardView found below it.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Each of the seven ProgressBar fields is looked up by an id whose snake_case name matches the
   * field name, for example create_progress for this one.
   */
  @NonNull
  public final ProgressBar createProgress;

  @NonNull
  public final ProgressBar daysProgress;

  @NonNull
  public final ProgressBar distanceProgress;

  @NonNull
  public final FrameLayout file;

  @NonNull
  public final CardView fileCard;

  @NonNull
  public final ProgressBar finishProgress;

  @NonNull
  public final Button sendButton;

  /**
   * Typed only as ImageView, unlike sendButton, which is a Button, so callers get ImageView
   * methods on it and nothing Button-specific.
   */
  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final ProgressBar timeProgress;

  @NonNull
  public final ProgressBar totalDaysProgress;

  @NonNull
  public final TextView travelAltMax;

  @NonNull
  public final TextView travelAltMin;

  @NonNull
  public final TextView travelDay;

  @NonNull
  public final TextView travelDayTotal;

  @NonNull
  public final TextView travelEnd;

  @NonNull
  public final TextView travelName;

  /**
   * The three travelNosendPoint fields and the three travelPoint fields are six separate TextViews
   * with their own ids, and bind resolves each of them independently.
   */
  @NonNull
  public final TextView travelNosendPointPhoto;

  @NonNull
  public final TextView travelNosendPointSimple;

  @NonNull
  public final TextView travelNosendPointTotal;

  @NonNull
  public final TextView travelPath;

  @NonNull
  public final TextView travelPathFolder;

  @NonNull
  public final TextView travelPointPhoto;

  @NonNull
  public final TextView travelPointSimple;

  @NonNull
  public final TextView travelPointTotal;

  @NonNull
  public final TextView travelSpeedAvg;

  @NonNull
  public final TextView travelSpeedMax;

  @NonNull
  public final TextView travelStart;

  @NonNull
  public final TextView travelTime;

  @NonNull
  public final TextView travelUpdate;

  @NonNull
  public final ProgressBar uploadSrvProgress;

  /**
   * Takes the root plus all thirty views in the order bind passes them. Many parameters share the
   * TextView type, so two swapped arguments would still compile; the order here and in bind's call
   * must be kept in step.
   */
  private FragmentStatLayoutBinding(@NonNull CardView rootView,
      @NonNull ProgressBar createProgress, @NonNull ProgressBar daysProgress,
      @NonNull ProgressBar distanceProgress, @NonNull FrameLayout file,
      @NonNull CardView fileCard, @NonNull ProgressBar finishProgress, @NonNull Button sendButton,
      @NonNull ImageView shareButton, @NonNull ProgressBar timeProgress,
      @NonNull ProgressBar totalDaysProgress, @NonNull TextView travelAltMax,
      @NonNull TextView travelAltMin, @NonNull TextView travelDay,
      @NonNull TextView travelDayTotal, @NonNull TextView travelEnd, @NonNull TextView travelName,
      @NonNull TextView travelNosendPointPhoto, @NonNull TextView travelNosendPointSimple,
      @NonNull TextView travelNosendPointTotal, @NonNull TextView travelPath,
      @NonNull TextView travelPathFolder, @NonNull TextView travelPointPhoto,
      @NonNull TextView travelPointSimple, @NonNull TextView travelPointTotal,
      @NonNull TextView travelSpeedAvg, @NonNull TextView travelSpeedMax,
      @NonNull TextView travelStart, @NonNull TextView travelTime, @NonNull TextView travelUpdate,
      @NonNull ProgressBar uploadSrvProgress) {
    this.rootView = rootView;
    this.createProgress = createProgress;
    this.daysProgress = daysProgress;
    this.distanceProgress = distanceProgress;
    this.file = file;
    this.fileCard = fileCard;
    this.finishProgress = finishProgress;
    this.sendButton = sendButton;
    this.shareButton = shareButton;
    this.timeProgress = timeProgress;
    this.totalDaysProgress = totalDaysProgress;
    this.travelAltMax = travelAltMax;
    this.travelAltMin = travelAltMin;
    this.travelDay = travelDay;
    this.travelDayTotal = travelDayTotal;
    this.travelEnd = travelEnd;
    this.travelName = travelName;
    this.travelNosendPointPhoto = travelNosendPointPhoto;
    this.travelNosendPointSimple = travelNosendPointSimple;
    this.travelNosendPointTotal = travelNosendPointTotal;
    this.travelPath = travelPath;
    this.travelPathFolder = travelPathFolder;
    this.travelPointPhoto = travelPointPhoto;
    this.travelPointSimple = travelPointSimple;
    this.travelPointTotal = travelPointTotal;
    this.travelSpeedAvg = travelSpeedAvg;
    this.travelSpeedMax = travelSpeedMax;
    this.travelStart = travelStart;
    this.travelTime = travelTime;
    this.travelUpdate = travelUpdate;
    this.uploadSrvProgress = uploadSrvProgress;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentStatLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate: with no parent, the root gets no LayoutParams from a container, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentStatLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is kept out of this call so the inflater returns the layout's root, not
    // parent, which is what bind must receive.
    View root = inflater.inflate(R.layout.fragment_stat_layout, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentStatLayoutBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // Any null lookup breaks out of this labeled block with id still set to that lookup's id.
    // Lookups after the failing one are never made.
    missingId: {
      id = R.id.create_progress;
      // findChildViewById searches only the descendants of rootView, so each id must sit below the
      // root CardView; the root's own id would not be found this way.
      ProgressBar createProgress = ViewBindings.findChildViewById(rootView, id);
      if (createProgress == null) {
        break missingId;
      }

      id = R.id.days_progress;
      ProgressBar daysProgress = ViewBindings.findChildViewById(rootView, id);
      if (daysProgress == null) {
        break missingId;
      }

      id = R.id.distance_progress;
      ProgressBar distanceProgress = ViewBindings.findChildViewById(rootView, id);
      if (distanceProgress == null) {
        break missingId;
      }

      id = R.id.file;
      // The generic lookup result is cast to FrameLayout at this assignment. A view with this id
      // but of another class throws ClassCastException here instead of taking the missing-id path.
      FrameLayout file = ViewBindings.findChildViewById(rootView, id);
      if (file == null) {
        break missingId;
      }

      id = R.id.file_card;
      // The match is by id, not by type, so the root CardView is never returned here even though
      // it is also a CardView.
      CardView fileCard = ViewBindings.findChildViewById(rootView, id);
      if (fileCard == null) {
        break missingId;
      }

      id = R.id.finish_progress;
      ProgressBar finishProgress = ViewBindings.findChildViewById(rootView, id);
      if (finishProgress == null) {
        break missingId;
      }

      id = R.id.send_button;
      Button sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.time_progress;
      ProgressBar timeProgress = ViewBindings.findChildViewById(rootView, id);
      if (timeProgress == null) {
        break missingId;
      }

      id = R.id.total_days_progress;
      ProgressBar totalDaysProgress = ViewBindings.findChildViewById(rootView, id);
      if (totalDaysProgress == null) {
        break missingId;
      }

      // The nineteen travel_ TextView lookups start here, all in the same pattern: the first
      // absent one stops the chain, and the ones after it are not looked up at all.
      id = R.id.travel_alt_max;
      TextView travelAltMax = ViewBindings.findChildViewById(rootView, id);
      if (travelAltMax == null) {
        break missingId;
      }

      id = R.id.travel_alt_min;
      TextView travelAltMin = ViewBindings.findChildViewById(rootView, id);
      if (travelAltMin == null) {
        break missingId;
      }

      id = R.id.travel_day;
      TextView travelDay = ViewBindings.findChildViewById(rootView, id);
      if (travelDay == null) {
        break missingId;
      }

      id = R.id.travel_day_total;
      TextView travelDayTotal = ViewBindings.findChildViewById(rootView, id);
      if (travelDayTotal == null) {
        break missingId;
      }

      id = R.id.travel_end;
      TextView travelEnd = ViewBindings.findChildViewById(rootView, id);
      if (travelEnd == null) {
        break missingId;
      }

      id = R.id.travel_name;
      TextView travelName = ViewBindings.findChildViewById(rootView, id);
      if (travelName == null) {
        break missingId;
      }

      id = R.id.travel_nosend_point_photo;
      TextView travelNosendPointPhoto = ViewBindings.findChildViewById(rootView, id);
      if (travelNosendPointPhoto == null) {
        break missingId;
      }

      id = R.id.travel_nosend_point_simple;
      TextView travelNosendPointSimple = ViewBindings.findChildViewById(rootView, id);
      if (travelNosendPointSimple == null) {
        break missingId;
      }

      id = R.id.travel_nosend_point_total;
      TextView travelNosendPointTotal = ViewBindings.findChildViewById(rootView, id);
      if (travelNosendPointTotal == null) {
        break missingId;
      }

      id = R.id.travel_path;
      TextView travelPath = ViewBindings.findChildViewById(rootView, id);
      if (travelPath == null) {
        break missingId;
      }

      id = R.id.travel_path_folder;
      TextView travelPathFolder = ViewBindings.findChildViewById(rootView, id);
      if (travelPathFolder == null) {
        break missingId;
      }

      id = R.id.travel_point_photo;
      TextView travelPointPhoto = ViewBindings.findChildViewById(rootView, id);
      if (travelPointPhoto == null) {
        break missingId;
      }

      id = R.id.travel_point_simple;
      TextView travelPointSimple = ViewBindings.findChildViewById(rootView, id);
      if (travelPointSimple == null) {
        break missingId;
      }

      id = R.id.travel_point_total;
      TextView travelPointTotal = ViewBindings.findChildViewById(rootView, id);
      if (travelPointTotal == null) {
        break missingId;
      }

      id = R.id.travel_speed_avg;
      TextView travelSpeedAvg = ViewBindings.findChildViewById(rootView, id);
      if (travelSpeedAvg == null) {
        break missingId;
      }

      id = R.id.travel_speed_max;
      TextView travelSpeedMax = ViewBindings.findChildViewById(rootView, id);
      if (travelSpeedMax == null) {
        break missingId;
      }

      id = R.id.travel_start;
      TextView travelStart = ViewBindings.findChildViewById(rootView, id);
      if (travelStart == null) {
        break missingId;
      }

      id = R.id.travel_time;
      TextView travelTime = ViewBindings.findChildViewById(rootView, id);
      if (travelTime == null) {
        break missingId;
      }

      id = R.id.travel_update;
      TextView travelUpdate = ViewBindings.findChildViewById(rootView, id);
      if (travelUpdate == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the constructor call below means all thirty ids
      // resolved.
      id = R.id.upload_srv_progress;
      ProgressBar uploadSrvProgress = ViewBindings.findChildViewById(rootView, id);
      if (uploadSrvProgress == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a CardView, for example when bind is
      // given an inner view. The argument order must match the constructor's parameter order.
      return new FragmentStatLayoutBinding((CardView) rootView, createProgress, daysProgress,
          distanceProgress, file, fileCard, finishProgress, sendButton, shareButton, timeProgress,
          totalDaysProgress, travelAltMax, travelAltMin, travelDay, travelDayTotal, travelEnd,
          travelName, travelNosendPointPhoto, travelNosendPointSimple, travelNosendPointTotal,
          travelPath, travelPathFolder, travelPointPhoto, travelPointSimple, travelPointTotal,
          travelSpeedAvg, travelSpeedMax, travelStart, travelTime, travelUpdate, uploadSrvProgress);
    }
    // Example: if only travel_speed_avg is absent, the twenty-four lookups before it succeed, id
    // is R.id.travel_speed_avg when the break fires, and the message ends in id/travel_speed_avg.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException, so callers that want to handle it must
    // catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
