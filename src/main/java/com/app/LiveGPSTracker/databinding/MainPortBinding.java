/*
 * Holds typed references to the views of the main_port layout, so callers reach them as fields
 * instead of looking each one up by id. Callers get an instance through inflate, which inflates
 * R.layout.main_port and passes the root to bind, or they call bind directly on a tree that is
 * already inflated. bind looks up every id in a fixed order and either builds the instance from
 * all of them or throws, naming the first id it could not find. The private constructor only
 * stores what bind found, so every field is final and set once, and getRoot returns the same
 * DrawerLayout that bind received.
 */
package com.app.LiveGPSTracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.LiveGPSTracker.R;
import com.app.LiveGPSTracker.app.LockableViewPager;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import eightbitlab.com.blurview.BlurView;

/**
 * Implements ViewBinding so code that works with any binding can call getRoot to get the tree's
 * top view. Instances come only from bind, because the constructor is private.
 */
public final class MainPortBinding implements ViewBinding {
  /**
   * The top of the inflated tree. bind casts it to DrawerLayout, so the layout's root element must
   * be a DrawerLayout; otherwise bind fails with ClassCastException rather than the missing-view
   * exception.
   */
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Every public field is final and marked NonNull. bind can keep that promise because it throws
   * before it constructs anything if any lookup returns null. bind changes no view's state, so
   * each field starts out exactly as the layout defines it.
   */
  @NonNull
  public final RelativeLayout about;

  @NonNull
  public final TextView aboutText;

  @NonNull
  public final ImageView accountButton;

  @NonNull
  public final RelativeLayout accountLayout;

  @NonNull
  public final TextView accountName;

  /**
   * bind only stores this third-party BlurView. It configures nothing on it, and any blur setup
   * has to be done on this reference after binding.
   */
  @NonNull
  public final BlurView blurView;

  /**
   * Declared as a plain View, so the lookup accepts any view type carrying this id. Using anything
   * beyond View methods needs a cast to the layout's actual class.
   */
  @NonNull
  public final View bottomButtons;

  @NonNull
  public final FrameLayout btnCrpoint;

  @NonNull
  public final FrameLayout btnPhotopoint;

  @NonNull
  public final FrameLayout btnTextpoint;

  @NonNull
  public final LinearLayout cloudLayout;

  @NonNull
  public final RelativeLayout createStartButton;

  @NonNull
  public final RelativeLayout createTravelButton;

  @NonNull
  public final LinearLayout createTravelLayout;

  @NonNull
  public final RelativeLayout deleteLocButton;

  @NonNull
  public final RelativeLayout deleteSrvButton;

  /**
   * Not looked up by id. bind casts the root into this field, so drawerLayout and rootView hold
   * the same object.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final RelativeLayout en;

  /**
   * bind does not tie the checked state of this box to ruCheck or to anything else. Any exclusive
   * behaviour between the two boxes has to be wired by the code that uses the binding.
   */
  @NonNull
  public final CheckBox enCheck;

  @NonNull
  public final TextView enText;

  @NonNull
  public final ImageButton extSearch;

  @NonNull
  public final RelativeLayout helpLayout;

  @NonNull
  public final ImageView i1;

  @NonNull
  public final ImageView i2;

  @NonNull
  public final ImageView i21;

  @NonNull
  public final ImageView i3;

  @NonNull
  public final ImageView i4;

  @NonNull
  public final ImageView i5;

  @NonNull
  public final ImageView iconAbout;

  @NonNull
  public final ImageView iconEn;

  @NonNull
  public final ImageView iconMan;

  @NonNull
  public final ImageView iconPolicy;

  @NonNull
  public final ImageView iconRu;

  @NonNull
  public final RelativeLayout langLayout;

  @NonNull
  public final RelativeLayout loadButton;

  @NonNull
  public final ImageView loadTravel;

  @NonNull
  public final TextView manText;

  @NonNull
  public final RelativeLayout manualLayout;

  @NonNull
  public final ScrollView menuLayout;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final ImageView newTravel;

  @NonNull
  public final RelativeLayout policy;

  @NonNull
  public final TextView policyText;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RelativeLayout ru;

  @NonNull
  public final CheckBox ruCheck;

  @NonNull
  public final TextView ruText;

  /**
   * The edit field and its surrounding TextInputLayout are separate references, each found by its
   * own id, so both ids must exist beneath the root.
   */
  @NonNull
  public final TextInputEditText searchEdit;

  @NonNull
  public final TextInputLayout searchLayout;

  @NonNull
  public final RelativeLayout sendButton;

  @NonNull
  public final Button signButton;

  @NonNull
  public final LinearLayout subBrowser;

  @NonNull
  public final LinearLayout subDelete;

  @NonNull
  public final LinearLayout subEdit;

  @NonNull
  public final LinearLayout subFile;

  @NonNull
  public final LinearLayout subFinish;

  @NonNull
  public final TextView subFinishText;

  @NonNull
  public final TextView subFinishText1;

  @NonNull
  public final LinearLayout subLoad;

  @NonNull
  public final LinearLayout subMakeCurrent;

  @NonNull
  public final LinearLayout subShare;

  @NonNull
  public final CardView submenuCard;

  @NonNull
  public final ImageView submenuIcon1;

  @NonNull
  public final ImageView submenuIcon2;

  @NonNull
  public final ImageView submenuIcon3;

  @NonNull
  public final ImageView submenuIcon4;

  @NonNull
  public final ImageView submenuIcon5;

  @NonNull
  public final ImageView submenuIcon6;

  @NonNull
  public final ImageView submenuIcon61;

  @NonNull
  public final ImageView submenuIcon7;

  @NonNull
  public final ImageView t1;

  @NonNull
  public final ImageView t3;

  @NonNull
  public final ImageView t4;

  /**
   * bind does not connect tabLayout to viewPager. Linking the tabs to the pages has to be done on
   * these references after binding.
   */
  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout travelButtonLayout;

  /**
   * Stored with no adapter or layout manager, because bind attaches neither. The list shows
   * nothing until the caller sets them.
   */
  @NonNull
  public final RecyclerView travelList;

  /**
   * An app-specific ViewPager subclass. Because the lookup result is assigned to a
   * LockableViewPager local in bind, the layout must declare this class or a subclass for that id,
   * or the assignment throws ClassCastException.
   */
  @NonNull
  public final LockableViewPager viewPager;

  /**
   * Private, so bind is the only caller and every instance it builds has all fields non-null. Many
   * parameters share a type, such as the ImageView run, so if the argument order at the call in
   * bind differs from this list it still compiles but puts views in the wrong fields.
   */
  private MainPortBinding(@NonNull DrawerLayout rootView, @NonNull RelativeLayout about,
      @NonNull TextView aboutText, @NonNull ImageView accountButton,
      @NonNull RelativeLayout accountLayout, @NonNull TextView accountName,
      @NonNull BlurView blurView, @NonNull View bottomButtons, @NonNull FrameLayout btnCrpoint,
      @NonNull FrameLayout btnPhotopoint, @NonNull FrameLayout btnTextpoint,
      @NonNull LinearLayout cloudLayout, @NonNull RelativeLayout createStartButton,
      @NonNull RelativeLayout createTravelButton, @NonNull LinearLayout createTravelLayout,
      @NonNull RelativeLayout deleteLocButton, @NonNull RelativeLayout deleteSrvButton,
      @NonNull DrawerLayout drawerLayout, @NonNull RelativeLayout en, @NonNull CheckBox enCheck,
      @NonNull TextView enText, @NonNull ImageButton extSearch,
      @NonNull RelativeLayout helpLayout, @NonNull ImageView i1, @NonNull ImageView i2,
      @NonNull ImageView i21, @NonNull ImageView i3, @NonNull ImageView i4, @NonNull ImageView i5,
      @NonNull ImageView iconAbout, @NonNull ImageView iconEn, @NonNull ImageView iconMan,
      @NonNull ImageView iconPolicy, @NonNull ImageView iconRu, @NonNull RelativeLayout langLayout,
      @NonNull RelativeLayout loadButton, @NonNull ImageView loadTravel, @NonNull TextView manText,
      @NonNull RelativeLayout manualLayout, @NonNull ScrollView menuLayout,
      @NonNull NavigationView navView, @NonNull ImageView newTravel,
      @NonNull RelativeLayout policy, @NonNull TextView policyText, @NonNull ProgressBar progress,
      @NonNull RelativeLayout ru, @NonNull CheckBox ruCheck, @NonNull TextView ruText,
      @NonNull TextInputEditText searchEdit, @NonNull TextInputLayout searchLayout,
      @NonNull RelativeLayout sendButton, @NonNull Button signButton,
      @NonNull LinearLayout subBrowser, @NonNull LinearLayout subDelete,
      @NonNull LinearLayout subEdit, @NonNull LinearLayout subFile,
      @NonNull LinearLayout subFinish, @NonNull TextView subFinishText,
      @NonNull TextView subFinishText1, @NonNull LinearLayout subLoad,
      @NonNull LinearLayout subMakeCurrent, @NonNull LinearLayout subShare,
      @NonNull CardView submenuCard, @NonNull ImageView submenuIcon1,
      @NonNull ImageView submenuIcon2, @NonNull ImageView submenuIcon3,
      @NonNull ImageView submenuIcon4, @NonNull ImageView submenuIcon5,
      @NonNull ImageView submenuIcon6, @NonNull ImageView submenuIcon61,
      @NonNull ImageView submenuIcon7, @NonNull ImageView t1, @NonNull ImageView t3,
      @NonNull ImageView t4, @NonNull TabLayout tabLayout, @NonNull TextView title,
      @NonNull LinearLayout travelButtonLayout, @NonNull RecyclerView travelList,
      @NonNull LockableViewPager viewPager) {
    // Each assignment stores a reference to the live view in the tree. Changes made through a
    // field therefore show on screen, and the binding keeps the whole tree reachable for as long
    // as the binding itself is kept.
    this.rootView = rootView;
    this.about = about;
    this.aboutText = aboutText;
    this.accountButton = accountButton;
    this.accountLayout = accountLayout;
    this.accountName = accountName;
    this.blurView = blurView;
    this.bottomButtons = bottomButtons;
    this.btnCrpoint = btnCrpoint;
    this.btnPhotopoint = btnPhotopoint;
    this.btnTextpoint = btnTextpoint;
    this.cloudLayout = cloudLayout;
    this.createStartButton = createStartButton;
    this.createTravelButton = createTravelButton;
    this.createTravelLayout = createTravelLayout;
    this.deleteLocButton = deleteLocButton;
    this.deleteSrvButton = deleteSrvButton;
    // Receives the same DrawerLayout as rootView, since bind passes the cast root for both
    // parameters.
    this.drawerLayout = drawerLayout;
    this.en = en;
    this.enCheck = enCheck;
    this.enText = enText;
    this.extSearch = extSearch;
    this.helpLayout = helpLayout;
    this.i1 = i1;
    this.i2 = i2;
    this.i21 = i21;
    this.i3 = i3;
    this.i4 = i4;
    this.i5 = i5;
    this.iconAbout = iconAbout;
    this.iconEn = iconEn;
    this.iconMan = iconMan;
    this.iconPolicy = iconPolicy;
    this.iconRu = iconRu;
    this.langLayout = langLayout;
    this.loadButton = loadButton;
    this.loadTravel = loadTravel;
    this.manText = manText;
    this.manualLayout = manualLayout;
    this.menuLayout = menuLayout;
    this.navView = navView;
    this.newTravel = newTravel;
    this.policy = policy;
    this.policyText = policyText;
    this.progress = progress;
    this.ru = ru;
    this.ruCheck = ruCheck;
    this.ruText = ruText;
    this.searchEdit = searchEdit;
    this.searchLayout = searchLayout;
    this.sendButton = sendButton;
    this.signButton = signButton;
    this.subBrowser = subBrowser;
    this.subDelete = subDelete;
    this.subEdit = subEdit;
    this.subFile = subFile;
    this.subFinish = subFinish;
    this.subFinishText = subFinishText;
    this.subFinishText1 = subFinishText1;
    this.subLoad = subLoad;
    this.subMakeCurrent = subMakeCurrent;
    this.subShare = subShare;
    this.submenuCard = submenuCard;
    this.submenuIcon1 = submenuIcon1;
    this.submenuIcon2 = submenuIcon2;
    this.submenuIcon3 = submenuIcon3;
    this.submenuIcon4 = submenuIcon4;
    this.submenuIcon5 = submenuIcon5;
    this.submenuIcon6 = submenuIcon6;
    this.submenuIcon61 = submenuIcon61;
    this.submenuIcon7 = submenuIcon7;
    this.t1 = t1;
    this.t3 = t3;
    this.t4 = t4;
    this.tabLayout = tabLayout;
    this.title = title;
    this.travelButtonLayout = travelButtonLayout;
    this.travelList = travelList;
    this.viewPager = viewPager;
  }

  /**
   * Returns the root that bind was given. Callers typically pass this to the activity or the
   * parent container.
   */
  @Override
  @NonNull
  public DrawerLayout getRoot() {
    // Returns the same instance on every call; nothing is inflated or looked up again.
    return rootView;
  }

  /**
   * Passes a null parent with attachToParent false. LayoutInflater then has no parent from which
   * to build layout params, so the root's layout_ attributes are not applied until something adds
   * the view to a container.
   */
  @NonNull
  public static MainPortBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the three-argument overload, so both paths end in the same bind checks.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because parent.addView is called on it
   * directly.
   */
  @NonNull
  public static MainPortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so that the inflater returns the inflated root itself and not the
    // parent. Attaching is done by hand below, while passing parent still lets the inflater build
    // layout params that match it. Passing true here would make bind receive the parent and search
    // the wrong tree.
    View root = inflater.inflate(R.layout.main_port, parent, false);
    // The root is added to parent before bind runs. If bind then throws over a missing view, the
    // root stays attached to parent even though no binding was returned.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any exception from bind, whether a missing id or a root that is not a DrawerLayout, passes
    // straight to the caller of inflate.
    return bind(root);
  }

  /**
   * Needs a rootView whose own class is DrawerLayout and under which each listed id resolves to a
   * view of the declared type. It does not inflate anything, so it can also bind a tree that was
   * inflated elsewhere.
   */
  @NonNull
  public static MainPortBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The labeled block lets any failed lookup break out to the error code after it. The success
    // path returns from inside the block, so the code after it runs only when a view is missing.
    missingId: {
      // The lookups run in the fixed order shown, and that order decides which id gets reported.
      // For example, if both about and title are absent, the first check fails on about and the
      // exception names about, never title.
      id = R.id.about;
      // findChildViewById searches beneath rootView and returns null when nothing there has the
      // id. That null is what triggers the break.
      RelativeLayout about = ViewBindings.findChildViewById(rootView, id);
      if (about == null) {
        break missingId;
      }

      id = R.id.about_text;
      TextView aboutText = ViewBindings.findChildViewById(rootView, id);
      if (aboutText == null) {
        break missingId;
      }

      id = R.id.account_button;
      ImageView accountButton = ViewBindings.findChildViewById(rootView, id);
      if (accountButton == null) {
        break missingId;
      }

      id = R.id.account_layout;
      RelativeLayout accountLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountLayout == null) {
        break missingId;
      }

      id = R.id.account_name;
      TextView accountName = ViewBindings.findChildViewById(rootView, id);
      if (accountName == null) {
        break missingId;
      }

      id = R.id.blurView;
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.bottom_buttons;
      // The target type is View, so any view with this id passes this check whatever its class.
      View bottomButtons = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtons == null) {
        break missingId;
      }

      id = R.id.btn_crpoint;
      FrameLayout btnCrpoint = ViewBindings.findChildViewById(rootView, id);
      if (btnCrpoint == null) {
        break missingId;
      }

      id = R.id.btn_photopoint;
      FrameLayout btnPhotopoint = ViewBindings.findChildViewById(rootView, id);
      if (btnPhotopoint == null) {
        break missingId;
      }

      id = R.id.btn_textpoint;
      FrameLayout btnTextpoint = ViewBindings.findChildViewById(rootView, id);
      if (btnTextpoint == null) {
        break missingId;
      }

      id = R.id.cloud_layout;
      LinearLayout cloudLayout = ViewBindings.findChildViewById(rootView, id);
      if (cloudLayout == null) {
        break missingId;
      }

      id = R.id.create_start_button;
      RelativeLayout createStartButton = ViewBindings.findChildViewById(rootView, id);
      if (createStartButton == null) {
        break missingId;
      }

      id = R.id.create_travel_button;
      RelativeLayout createTravelButton = ViewBindings.findChildViewById(rootView, id);
      if (createTravelButton == null) {
        break missingId;
      }

      id = R.id.create_travel_layout;
      LinearLayout createTravelLayout = ViewBindings.findChildViewById(rootView, id);
      if (createTravelLayout == null) {
        break missingId;
      }

      id = R.id.delete_loc_button;
      RelativeLayout deleteLocButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteLocButton == null) {
        break missingId;
      }

      id = R.id.delete_srv_button;
      RelativeLayout deleteSrvButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteSrvButton == null) {
        break missingId;
      }

      // The cast takes the root itself and needs no lookup and no null check. If the root is not a
      // DrawerLayout this throws ClassCastException here, but only after the first sixteen lookups
      // have passed; a missing view before this point is still reported as missing.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.en;
      RelativeLayout en = ViewBindings.findChildViewById(rootView, id);
      if (en == null) {
        break missingId;
      }

      id = R.id.en_check;
      CheckBox enCheck = ViewBindings.findChildViewById(rootView, id);
      if (enCheck == null) {
        break missingId;
      }

      id = R.id.en_text;
      TextView enText = ViewBindings.findChildViewById(rootView, id);
      if (enText == null) {
        break missingId;
      }

      id = R.id.ext_search;
      ImageButton extSearch = ViewBindings.findChildViewById(rootView, id);
      if (extSearch == null) {
        break missingId;
      }

      id = R.id.help_layout;
      RelativeLayout helpLayout = ViewBindings.findChildViewById(rootView, id);
      if (helpLayout == null) {
        break missingId;
      }

      id = R.id.i1;
      ImageView i1 = ViewBindings.findChildViewById(rootView, id);
      if (i1 == null) {
        break missingId;
      }

      id = R.id.i2;
      ImageView i2 = ViewBindings.findChildViewById(rootView, id);
      if (i2 == null) {
        break missingId;
      }

      // The resource name i2_1 becomes the field i21 with the underscore dropped.
      // sub_finish_text_1 and submenu_icon6_1 become subFinishText1 and submenuIcon61 the same
      // way, so search by resource name when a field cannot be found.
      id = R.id.i2_1;
      ImageView i21 = ViewBindings.findChildViewById(rootView, id);
      if (i21 == null) {
        break missingId;
      }

      id = R.id.i3;
      ImageView i3 = ViewBindings.findChildViewById(rootView, id);
      if (i3 == null) {
        break missingId;
      }

      id = R.id.i4;
      ImageView i4 = ViewBindings.findChildViewById(rootView, id);
      if (i4 == null) {
        break missingId;
      }

      id = R.id.i5;
      ImageView i5 = ViewBindings.findChildViewById(rootView, id);
      if (i5 == null) {
        break missingId;
      }

      id = R.id.icon_about;
      ImageView iconAbout = ViewBindings.findChildViewById(rootView, id);
      if (iconAbout == null) {
        break missingId;
      }

      id = R.id.icon_en;
      ImageView iconEn = ViewBindings.findChildViewById(rootView, id);
      if (iconEn == null) {
        break missingId;
      }

      id = R.id.icon_man;
      ImageView iconMan = ViewBindings.findChildViewById(rootView, id);
      if (iconMan == null) {
        break missingId;
      }

      id = R.id.icon_policy;
      ImageView iconPolicy = ViewBindings.findChildViewById(rootView, id);
      if (iconPolicy == null) {
        break missingId;
      }

      id = R.id.icon_ru;
      ImageView iconRu = ViewBindings.findChildViewById(rootView, id);
      if (iconRu == null) {
        break missingId;
      }

      id = R.id.lang_layout;
      RelativeLayout langLayout = ViewBindings.findChildViewById(rootView, id);
      if (langLayout == null) {
        break missingId;
      }

      id = R.id.load_button;
      RelativeLayout loadButton = ViewBindings.findChildViewById(rootView, id);
      if (loadButton == null) {
        break missingId;
      }

      id = R.id.load_travel;
      ImageView loadTravel = ViewBindings.findChildViewById(rootView, id);
      if (loadTravel == null) {
        break missingId;
      }

      id = R.id.man_text;
      TextView manText = ViewBindings.findChildViewById(rootView, id);
      if (manText == null) {
        break missingId;
      }

      id = R.id.manual_layout;
      RelativeLayout manualLayout = ViewBindings.findChildViewById(rootView, id);
      if (manualLayout == null) {
        break missingId;
      }

      id = R.id.menu_layout;
      ScrollView menuLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuLayout == null) {
        break missingId;
      }

      id = R.id.nav_view;
      // The navigation view is found among the root's descendants like any other view; bind sets
      // no listener or menu on it.
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.new_travel;
      ImageView newTravel = ViewBindings.findChildViewById(rootView, id);
      if (newTravel == null) {
        break missingId;
      }

      id = R.id.policy;
      RelativeLayout policy = ViewBindings.findChildViewById(rootView, id);
      if (policy == null) {
        break missingId;
      }

      id = R.id.policy_text;
      TextView policyText = ViewBindings.findChildViewById(rootView, id);
      if (policyText == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.ru;
      RelativeLayout ru = ViewBindings.findChildViewById(rootView, id);
      if (ru == null) {
        break missingId;
      }

      id = R.id.ru_check;
      CheckBox ruCheck = ViewBindings.findChildViewById(rootView, id);
      if (ruCheck == null) {
        break missingId;
      }

      id = R.id.ru_text;
      TextView ruText = ViewBindings.findChildViewById(rootView, id);
      if (ruText == null) {
        break missingId;
      }

      id = R.id.search_edit;
      // searchEdit and searchLayout are each searched for from the root, not one inside the other,
      // so their nesting in the layout does not affect the lookup.
      TextInputEditText searchEdit = ViewBindings.findChildViewById(rootView, id);
      if (searchEdit == null) {
        break missingId;
      }

      id = R.id.search_layout;
      TextInputLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.send_button;
      RelativeLayout sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.sign_button;
      Button signButton = ViewBindings.findChildViewById(rootView, id);
      if (signButton == null) {
        break missingId;
      }

      id = R.id.sub_browser;
      LinearLayout subBrowser = ViewBindings.findChildViewById(rootView, id);
      if (subBrowser == null) {
        break missingId;
      }

      id = R.id.sub_delete;
      LinearLayout subDelete = ViewBindings.findChildViewById(rootView, id);
      if (subDelete == null) {
        break missingId;
      }

      id = R.id.sub_edit;
      LinearLayout subEdit = ViewBindings.findChildViewById(rootView, id);
      if (subEdit == null) {
        break missingId;
      }

      id = R.id.sub_file;
      LinearLayout subFile = ViewBindings.findChildViewById(rootView, id);
      if (subFile == null) {
        break missingId;
      }

      id = R.id.sub_finish;
      LinearLayout subFinish = ViewBindings.findChildViewById(rootView, id);
      if (subFinish == null) {
        break missingId;
      }

      id = R.id.sub_finish_text;
      TextView subFinishText = ViewBindings.findChildViewById(rootView, id);
      if (subFinishText == null) {
        break missingId;
      }

      id = R.id.sub_finish_text_1;
      TextView subFinishText1 = ViewBindings.findChildViewById(rootView, id);
      if (subFinishText1 == null) {
        break missingId;
      }

      id = R.id.sub_load;
      LinearLayout subLoad = ViewBindings.findChildViewById(rootView, id);
      if (subLoad == null) {
        break missingId;
      }

      id = R.id.sub_make_current;
      LinearLayout subMakeCurrent = ViewBindings.findChildViewById(rootView, id);
      if (subMakeCurrent == null) {
        break missingId;
      }

      id = R.id.sub_share;
      LinearLayout subShare = ViewBindings.findChildViewById(rootView, id);
      if (subShare == null) {
        break missingId;
      }

      id = R.id.submenu_card;
      // submenuCard and the sub-item rows around it are bound on their own. bind sets no
      // visibility, so whether the card shows at first depends only on the layout.
      CardView submenuCard = ViewBindings.findChildViewById(rootView, id);
      if (submenuCard == null) {
        break missingId;
      }

      id = R.id.submenu_icon1;
      ImageView submenuIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (submenuIcon1 == null) {
        break missingId;
      }

      id = R.id.submenu_icon2;
      ImageView submenuIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (submenuIcon2 == null) {
        break missingId;
      }

      id = R.id.submenu_icon3;
      ImageView submenuIcon3 = ViewBindings.findChildViewById(rootView, id);
      if (submenuIcon3 == null) {
        break missingId;
      }

      id = R.id.submenu_icon4;
      ImageView submenuIcon4 = ViewBindings.findChildViewById(rootView, id);
      if (submenuIcon4 == null) {
        break missingId;
      }

      id = R.id.submenu_icon5;
      ImageView submenuIcon5 = ViewBindings.findChildViewById(rootView, id);
      if (submenuIcon5 == null) {
        break missingId;
      }

      id = R.id.submenu_icon6;
      ImageView submenuIcon6 = ViewBindings.findChildViewById(rootView, id);
      if (submenuIcon6 == null) {
        break missingId;
      }

      id = R.id.submenu_icon6_1;
      ImageView submenuIcon61 = ViewBindings.findChildViewById(rootView, id);
      if (submenuIcon61 == null) {
        break missingId;
      }

      id = R.id.submenu_icon7;
      ImageView submenuIcon7 = ViewBindings.findChildViewById(rootView, id);
      if (submenuIcon7 == null) {
        break missingId;
      }

      id = R.id.t1;
      ImageView t1 = ViewBindings.findChildViewById(rootView, id);
      if (t1 == null) {
        break missingId;
      }

      id = R.id.t3;
      ImageView t3 = ViewBindings.findChildViewById(rootView, id);
      if (t3 == null) {
        break missingId;
      }

      id = R.id.t4;
      ImageView t4 = ViewBindings.findChildViewById(rootView, id);
      if (t4 == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.travel_button_layout;
      LinearLayout travelButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (travelButtonLayout == null) {
        break missingId;
      }

      id = R.id.travel_list;
      RecyclerView travelList = ViewBindings.findChildViewById(rootView, id);
      if (travelList == null) {
        break missingId;
      }

      id = R.id.view_pager;
      // The last lookup. Getting past it means that every local from about to viewPager is
      // non-null.
      LockableViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Passes the cast root twice, once as rootView and once as drawerLayout, which is why the
      // two fields are the same object. The argument order must match the constructor's parameter
      // list exactly.
      return new MainPortBinding((DrawerLayout) rootView, about, aboutText, accountButton,
          accountLayout, accountName, blurView, bottomButtons, btnCrpoint, btnPhotopoint,
          btnTextpoint, cloudLayout, createStartButton, createTravelButton, createTravelLayout,
          deleteLocButton, deleteSrvButton, drawerLayout, en, enCheck, enText, extSearch,
          helpLayout, i1, i2, i21, i3, i4, i5, iconAbout, iconEn, iconMan, iconPolicy, iconRu,
          langLayout, loadButton, loadTravel, manText, manualLayout, menuLayout, navView, newTravel,
          policy, policyText, progress, ru, ruCheck, ruText, searchEdit, searchLayout, sendButton,
          signButton, subBrowser, subDelete, subEdit, subFile, subFinish, subFinishText,
          subFinishText1, subLoad, subMakeCurrent, subShare, submenuCard, submenuIcon1,
          submenuIcon2, submenuIcon3, submenuIcon4, submenuIcon5, submenuIcon6, submenuIcon61,
          submenuIcon7, t1, t3, t4, tabLayout, title, travelButtonLayout, travelList, viewPager);
    }
    // Reached only through a break, so id holds the first id that failed. getResourceName turns it
    // into a full name of the form package:id/title, which is easier to read than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view becomes a NullPointerException carrying that name. For a tree lacking title
    // the message reads "Missing required view with ID: " followed by the full name ending in
    // id/title, which shows which element of the layout is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
