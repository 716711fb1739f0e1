/*
 * Lets the user connect Telegram, VK, Facebook and Instagram targets for publishing, shows the
 * resulting SocialLink list in a RecyclerView, and saves it through SocialsApi on pause and after
 * each logout. One bottom sheet of network buttons is reused in three modes held in
 * SocialViewModel: add, check (isCheckState) and logout (logoutState). Separate sheets host a
 * two-screen Telegram wizard, a group picker shared by VK, Facebook and Instagram, and the
 * publish-mode radio group. Network work runs through SocialViewModel and SocialsApi, and their
 * LiveData results drive the picker, the per-link queue data and a progress dialog toggled by
 * taskStarted. VK login returns through a result launcher registered in onCreate, and Facebook
 * login returns through the CallbackManager fed from onActivityResult.
 */
package com.app.LiveGPSTracker.app.socials

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.LiveGPSTracker.R
import com.app.LiveGPSTracker.app.App_Application
import com.app.LiveGPSTracker.app.Commons
import com.app.LiveGPSTracker.app.socials.linkclasses.SocialLink
import com.app.lgt.permissions.PermissionActivity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.play.core.splitcompat.SplitCompat
import com.google.gson.Gson
import com.lib.customtools.CustomTools
import com.lib.customtools.FileUtils
import com.lib.logger.Logger
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKAuthenticationResult
import com.vk.api.sdk.auth.VKScope
import com.vk.api.sdk.exceptions.VKAuthException
import com.vk.api.sdk.utils.VKUtils

import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays

import org.json.JSONException
import org.json.JSONObject

class SocialsActivity : AppCompatActivity() {
    /**
     * Fully qualified class name, used as the log tag and passed to the Commons and CustomTools
     * helpers that take a tag.
     */
    private val Tag = this.javaClass.name
    /**
     * First permission name in the read-permission list that fbLogin requests.
     */
    private val EMAIL = "email"

    private val USER_POSTS = "user_posts"
    private var authToken: String? = null
    private var serverID: String? = null
    private var user: User? = null
    private lateinit var blurView: BlurView
    private lateinit var eventCard: CardView
    lateinit var botLayout: LinearLayoutCompat
    private lateinit var botNameEdit: TextInputEditText
    private lateinit var botTokenEdit: TextInputEditText
    private lateinit var channelIdEdit: TextInputEditText
    private lateinit var cancelTelegramButton: TextView
    private lateinit var applyTelegramButton: TextView
    private lateinit var cancelVkButton: TextView
    private lateinit var applyVkButton: TextView
    private lateinit var fbBottomButton: CardView
    private lateinit var inBottomButton: CardView
    private lateinit var intRadioButton: RadioButton
    private lateinit var extRadioButton: RadioButton
    private lateinit var searchVkGroup: TextInputEditText
    /**
     * Adapter of the group picker sheet, rebuilt on every VK, Facebook or Instagram load. It stays
     * null until one of those has run, so the search watcher and the apply handler check it before
     * use.
     */
    private var vkGroupsAdapter: SocialLinksAdapter?=null
    /**
     * Unfiltered snapshot of the picker entries, taken on the first search keystroke after an
     * adapter is built. Every filter pass starts from it, and the picker sheet's hidden callback
     * sets it back to null so the next adapter gets its own snapshot.
     */
    private var vkListOriginal: ArrayList<SocialLink>?=null
    private lateinit var searchVkGroupLayout: TextInputLayout
    private lateinit var botNameLayout: TextInputLayout
    private lateinit var botTokenLayout: TextInputLayout
    private lateinit var channelIdLayout: TextInputLayout
    private lateinit var copyBotNameButton: TextView
    private lateinit var closPublishButton: TextView
    private lateinit var screen1TgLayout: RelativeLayout
    private lateinit var screen2TgLayout: RelativeLayout
    private lateinit var tgDescriptionEdit: TextInputEditText
    private lateinit var toolbar: Toolbar
    private lateinit var vkBottomButton: CardView
    private lateinit var tgBottomButton: CardView
    private lateinit var log1: ImageView
    private lateinit var log2: ImageView
    private lateinit var log3: ImageView
    private lateinit var log4: ImageView
    private lateinit var tgTitleText: TextView
    private lateinit var menuButton: ImageView
    private lateinit var social_buttons_bottom_layout: CardView
    private lateinit var vk_groups_bottom_layout: CardView
    private lateinit var socialButtonsLayout: ScrollView
    private lateinit var hiddenIdLayout: TextInputLayout
    private lateinit var vkGroupsRV: RecyclerView
    private lateinit var vkGroupLayout: RelativeLayout
    private lateinit var getIdButton: TextView
    private lateinit var channelText: TextView
    private lateinit var hiddenChannelText: TextView
    private lateinit var hiddenChannelSpinner: AppCompatSpinner
    private lateinit var hiddenIdEdit: TextInputEditText
    private lateinit var hiddenLayout: RelativeLayout
    private lateinit var hiddenTestButton: TextView

    private lateinit var socialRV: RecyclerView
    private lateinit var addButton: CardView
    private lateinit var addToolbarButton: ImageView
    private lateinit var logoutButton: LinearLayout
    /**
     * Link list handed to socialLinksAdapter at creation. Every add or remove below is followed by
     * notifyDataSetChanged and setNoDataState, and SocialsApi.saveSocialLinks persists this list.
     */
    private lateinit var socialLinksList: ArrayList<SocialLink>
    private lateinit var socialLinksAdapter: SocialLinksAdapter
    /**
     * Sheet of network buttons, reused for adding, checking and logging out. The mode is not
     * stored in the sheet; each button tap reads it from the socialViewModel flags.
     */
    private lateinit var socialSheetBehavior: BottomSheetBehavior<CardView>
    private lateinit var vkSheetBehavior: BottomSheetBehavior<CardView>
    private lateinit var telegramSheetBehavior: BottomSheetBehavior<CardView>
    private lateinit var telegram_bottom_layout: CardView
    private lateinit var pbRadioGroup: RadioGroup
    private lateinit var publishOption1: RadioButton
    private lateinit var publishOption2: RadioButton
    private lateinit var publishOption3: RadioButton
    /**
     * Obtained through ViewModelProvider, so the mode flags and LiveData live in the ViewModel
     * rather than in this activity instance.
     */
    private lateinit var socialViewModel: SocialViewModel

    /**
     * Non-null only while a load dialog is up. The taskStarted observer creates it on true and
     * clears it on false, so at most one dialog shows at a time.
     */
    private var progressDialog: ProgressDialog?=null
    private lateinit var publishSettingsBehavior:
            BottomSheetBehavior<CardView>
    private lateinit var publish_settings_layout: CardView

    /**
     * Wraps the incoming context with the app locale before handing it to super, then installs
     * SplitCompat on the activity so resources from installed split modules are reachable from it.
     */
    override fun attachBaseContext(newBase: Context) {
        Logger.v(Tag, "OnAttach", false)
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase))
        SplitCompat.installActivity(this)
    }

    /**
     * Inflates the layout, binds views and wires every listener. Several listeners use fields
     * bound further down (log1 to log4, hiddenChannelSpinner and the hidden-id views,
     * callbackManager); this only works because none of them can fire before onCreate returns.
     * Each sheet is also set hidden before its callback is registered, so those first setState
     * calls do not run the reset code.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Commons.initLocale(this)
        setContentView(R.layout.socials_activity_layout)

        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        socialViewModel = ViewModelProvider(this).get(SocialViewModel::class.java)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        blurView = findViewById(R.id.blurView)
        eventCard = findViewById(R.id.submenu_card)
        // Tapping the blurred backdrop closes the pop-up menu, the same way the menu's own actions
        // do.
        blurView.setOnClickListener(View.OnClickListener {
            blurView.visibility = View.INVISIBLE
            Commons.menuExitReveal(menuButton, eventCard)
        })

        // Blur radius for the backdrop behind the pop-up menu. The blur samples the content root
        // and clears each frame with the window background.
        val radius = 4f
        val decorView =  window.decorView
        val rootView = decorView.findViewById<ViewGroup>(android.R.id.content)
        val windowBackground = decorView.background
        blurView.setupWith(rootView)
            .setFrameClearDrawable(windowBackground)
            .setBlurAlgorithm(RenderScriptBlur(this))
            .setBlurRadius(radius)
            .setHasFixedTransformationMatrix(true)

        menuButton = findViewById(R.id.more_button)
        // The menu opens only when write access to the maps folder is granted. Otherwise the tap
        // asks for it, through a folder dialog where FileUtils reports the newer API is required
        // or through PermissionActivity with request code 1001, and the menu stays closed.
        menuButton.setOnClickListener(View.OnClickListener {
            if (!Commons.checkWriteMapsForgePermission(this)) {

                if (FileUtils.isNewApiRequired()) {
                    Commons.showAppFolderDialog(this, "app_folder_tree",
                        getString(R.string.api31_app_folder_message), 1001,
                        object : CustomTools.OnFolderSelectListener {
                            override fun onPositivButtonClick() {

                            }

                            override fun onNegativeButtonClick() {
                                Commons.showAppFolderError(this@SocialsActivity, R.string.share_mode_error)
                            }

                            override fun onCancelDialog() {
                                Commons.showAppFolderError(this@SocialsActivity, R.string.share_mode_error)
                            }
                        })

                } else {
                    PermissionActivity.startForResult(this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        1001)
                }
            } else {

                // The backdrop's visibility doubles as the menu's open flag, so one tap toggles
                // between reveal and exit.
                if (blurView.visibility != View.VISIBLE) {
                    Commons.menuOpenReveal(this, menuButton, eventCard, blurView, Tag)
                } else {
                    blurView.visibility = View.INVISIBLE
                    Commons.menuExitReveal(menuButton, eventCard)
                }
            }
        })

        // Closes the menu, then reuses addButton's handler so both entry points share the same
        // sheet logic.
        val addSubButton = findViewById<View>(R.id.add_sub_button)
        addSubButton.setOnClickListener(View.OnClickListener {
            blurView.visibility = View.INVISIBLE
            Commons.menuExitReveal(menuButton, eventCard)
            addButton.callOnClick()
        })

        val checkButton = findViewById<View>(R.id.check_button)
        // Puts the network sheet into check mode, where tapping a network reports its login state
        // or starts a login instead of adding a link.
        checkButton.setOnClickListener(View.OnClickListener {
            blurView.visibility = View.INVISIBLE
            Commons.menuExitReveal(menuButton, eventCard)

            // The publish settings sheet is closed first so it never stays open together with the
            // network sheet.
            if (publishSettingsBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
                publishSettingsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
            }

            // If the sheet is open in another mode, it is hidden and reopened after 300 ms.
            // isCheckState is set inside the delayed block because the STATE_HIDDEN callback
            // clears both mode flags when the hide completes. If check mode is already open, the
            // tap changes nothing.
            if (!socialViewModel.isCheckState && socialSheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
                socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
                socialViewModel.logoutState = false
                Handler().postDelayed({
                    log1.visibility = View.INVISIBLE
                    log2.visibility = View.INVISIBLE
                    log3.visibility = View.INVISIBLE
                    log4.visibility = View.INVISIBLE
                    socialViewModel.isCheckState = true
                    socialSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                }, 300L)

            } else {
                // The sheet is already closed, so no hidden callback is pending and the flags can
                // be set before expanding at once.
                if (socialSheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN) {
                    socialViewModel.isCheckState = true
                    socialViewModel.logoutState = false
                    log1.visibility = View.INVISIBLE
                    log2.visibility = View.INVISIBLE
                    log3.visibility = View.INVISIBLE
                    log4.visibility = View.INVISIBLE
                    socialSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                }
            }
        })

        logoutButton = findViewById(R.id.logout_button)
        // Same hide-then-reopen sequence as the check button but for logout mode, where the log1
        // to log4 markers are shown and tapping a network offers to remove its links.
        logoutButton.setOnClickListener(View.OnClickListener {
            blurView.visibility = View.INVISIBLE
            Commons.menuExitReveal(menuButton, eventCard)

            if (publishSettingsBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
                publishSettingsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
            }

            if (!socialViewModel.logoutState && socialSheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
                socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)

                Handler().postDelayed({
                    log1.visibility = View.VISIBLE
                    log2.visibility = View.VISIBLE
                    log3.visibility = View.VISIBLE
                    log4.visibility = View.VISIBLE
                    socialViewModel.isCheckState = false
                    socialViewModel.logoutState = true
                    socialSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                }, 300L)
            } else {
                // isCheckState needs no reset here, since the hidden callback already cleared it
                // when the sheet closed.
                if (socialSheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN) {
                    socialViewModel.logoutState = true
                    log1.visibility = View.VISIBLE
                    log2.visibility = View.VISIBLE
                    log3.visibility = View.VISIBLE
                    log4.visibility = View.VISIBLE
                    socialSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                }
            }
        })

        val settingsButton = findViewById<View>(R.id.settings_button)
        // Preselects the stored publish mode before expanding: 2 checks b3, 1 checks b2, anything
        // else b1. Checking a button fires pbRadioGroup's listener, which writes the same mode
        // back.
        settingsButton.setOnClickListener(View.OnClickListener {
            blurView.visibility = View.INVISIBLE
            Commons.menuExitReveal(menuButton, eventCard)
            if (publishSettingsBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                val mode=Commons.getPublishMode(this)
                if (mode==2)
                    publishOption3.isChecked = true
                else if (mode==1)
                    publishOption2.isChecked = true
                else
                    publishOption1.isChecked = true
                // The network sheet is closed so the settings sheet is the only one open.
                if (socialSheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
                    socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
                }
                publishSettingsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        })

        socialRV = findViewById(R.id.social_recycler_view)
        addToolbarButton = findViewById(R.id.add_toolbar_button)
        addButton = findViewById(R.id.add_button)
        tgBottomButton = findViewById(R.id.tg_bottom_button)
        vkBottomButton = findViewById(R.id.vk_bottom_button)
        fbBottomButton = findViewById(R.id.fb_bottom_button)
        inBottomButton = findViewById(R.id.in_bottom_button)
        cancelVkButton = findViewById(R.id.cancel_bottom_button)
        applyVkButton = findViewById(R.id.apply_bottom_button)

        tgBottomButton.setOnClickListener(bottomButtonsClickListener)
        vkBottomButton.setOnClickListener(bottomButtonsClickListener)
        fbBottomButton.setOnClickListener(bottomButtonsClickListener)
        inBottomButton.setOnClickListener(bottomButtonsClickListener)

        socialButtonsLayout = findViewById(R.id.buttons_layout)

        vkGroupLayout = findViewById(R.id.vk_groups_layout)
        vkGroupsRV = findViewById(R.id.vk_group_recycler_view)
        vkGroupsRV.layoutManager = LinearLayoutManager(this)

        // Loads the persisted links. This same list is what onPause and the logout handlers save
        // back.
        socialLinksList = SocialsApi.getSocialLinks(this)
        socialRV.layoutManager = LinearLayoutManager(this)
        socialLinksAdapter = SocialLinksAdapter(this, socialLinksList)
        socialRV.adapter = socialLinksAdapter
        // Option 0 only re-evaluates the empty state from the adapter's item count. Option 1 opens
        // PostQueueActivity for the tapped position through queueLauncher, whose result reloads
        // the queue data.
        socialLinksAdapter.setPopupItemClickListener { option, position ->
            if (option==0) {
                setNoDataState(socialLinksAdapter.itemCount != 0)
            }
            if (option==1) {
                val intent = Intent(this, PostQueueActivity::class.java)
                intent.putExtra("position", position)
                queueLauncher.launch(intent)
            }
        }


        setNoDataState(socialLinksList.size != 0)

        social_buttons_bottom_layout = findViewById(R.id.social_bottom_dialog_layout)
        socialSheetBehavior = BottomSheetBehavior.from(social_buttons_bottom_layout)
        // Every sheet starts hidden. Their callbacks are registered later, so these calls do not
        // trigger the reset code.
        socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)

        vk_groups_bottom_layout = findViewById(R.id.vk_groups_bottom_dialog_layout)
        vkSheetBehavior = BottomSheetBehavior.from(vk_groups_bottom_layout)
        vkSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)

        telegram_bottom_layout = findViewById(R.id.telegram_bottom_dialog_layout)
        telegramSheetBehavior = BottomSheetBehavior.from(telegram_bottom_layout)
        telegramSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)

        hiddenChannelText =findViewById(R.id.channel_hidden_hint)
        channelText = findViewById(R.id.channel_hint)
        getIdButton = findViewById(R.id.get_id_tg_bottom_button)
        tgDescriptionEdit = findViewById(R.id.channel_desc_edit)

        val radioGroup = findViewById<RadioGroup>(R.id.bot_radio_group)
        intRadioButton = findViewById(R.id.internal_bot_button)
        extRadioButton = findViewById(R.id.external_bot_button)
        // The internal bot is the default choice, and the Telegram hidden callback restores it.
        intRadioButton.isChecked = true

        screen1TgLayout = findViewById(R.id.screen1_layout)
        screen2TgLayout = findViewById(R.id.screen2_layout)
        // The visibility of these two layouts is the wizard's only step state, and both Telegram
        // buttons branch on it. Screen 1 picks the bot and screen 2 the channel.
        screen1TgLayout.visibility = View.VISIBLE
        screen2TgLayout.visibility = View.INVISIBLE

        tgTitleText = findViewById(R.id.tg_title)

        botLayout = findViewById(R.id.own_bot_layout)
        botLayout.visibility = View.GONE
        botNameEdit = findViewById(R.id.bot_name_edit)
        botTokenEdit = findViewById(R.id.bot_id_edit)
        channelIdEdit = findViewById(R.id.channel_id_edit)

        applyTelegramButton = findViewById(R.id.apply_tg_bottom_button)
        cancelTelegramButton = findViewById(R.id.cancel_tg_bottom_button)
        applyTelegramButton.setText(R.string.next)

        botNameLayout = findViewById(R.id.bot_name_layout)
        botTokenLayout = findViewById(R.id.bot_id_layout)
        channelIdLayout = findViewById(R.id.channel_id_layout)
        copyBotNameButton = findViewById(R.id.bot_name_copy_button)
        // Copies a bot name with exactly one leading @: for the internal bot, the name from
        // resources; for an external bot, the typed name with every @ stripped and one prepended.
        // For example, @@mybot becomes @mybot. An empty external name copies an empty string.
        copyBotNameButton.setOnClickListener(View.OnClickListener {

            val clipboard = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            var text: String=""
            if (intRadioButton.isChecked) {
                text="@"+getString(R.string.telegram_bot_api_name)
            } else {
                if (!botNameEdit.text.toString().trim().isEmpty()) {
                    text = "@" + botNameEdit.text.toString().trim().replace("@", "")
                }
            }
            val clip = ClipData.newPlainText("", text)
            clipboard.setPrimaryClip(clip)
            CustomTools.ShowToast(this,
                getString(R.string.copy_bot_clipboard, text)
            )
        })
        // On screen 1, cancel closes the wizard and returns the network sheet in the collapsed
        // state. On screen 2, it steps back to screen 1, restores the labels and clears the
        // channel and hidden-id errors.
        cancelTelegramButton.setOnClickListener(View.OnClickListener {
            if (screen1TgLayout.visibility == View.VISIBLE) {
                telegramSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
                socialSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
            } else if (screen2TgLayout.visibility == View.VISIBLE) {
                screen2TgLayout.visibility = View.INVISIBLE
                screen1TgLayout.visibility = View.VISIBLE
                applyTelegramButton.setText(R.string.next)
                cancelTelegramButton.setText(R.string.cancel)
                tgTitleText.setText(R.string.tg_bot_select_title)
                hiddenIdLayout.error = ""
                hiddenIdLayout.isErrorEnabled = false
                channelIdLayout.error = ""
                channelIdLayout.isErrorEnabled = false
            }
        })

        publish_settings_layout = findViewById(R.id.publish_settings_layout)
        publishSettingsBehavior = BottomSheetBehavior.from(publish_settings_layout)
        publishSettingsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)

        pbRadioGroup = findViewById(R.id.publish_method_group)
        publishOption1 = findViewById(R.id.b1)
        publishOption2 = findViewById(R.id.b2)
        publishOption3 = findViewById(R.id.b3)
        closPublishButton = findViewById(R.id.close_settings_dialog_button)
        searchVkGroup = findViewById(R.id.search_edit)
        searchVkGroupLayout = findViewById(R.id.search_layout)


        // Filters the picker by case-insensitive substring match on ownerName. The full list is
        // captured once, and every keystroke filters from that snapshot, so deleting characters
        // brings entries back. For example, with My wall, Runners and Cats, typing ru leaves only
        // Runners.
        searchVkGroup.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int,
                count: Int, after: Int
            ) {
                // nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val adapter = vkGroupsAdapter
                if (adapter != null) {
                    if (vkListOriginal == null) {
                        vkListOriginal = ArrayList()
                        vkListOriginal!!.addAll(adapter.items)
                    }
                    // A blank query first restores the whole snapshot. The loop below still runs
                    // with the untrimmed text, so its result is what the adapter ends up showing.
                    if (searchVkGroup.text.toString().trim().isEmpty()) {
                        adapter.search(vkListOriginal!!)
                    }
                    val list = ArrayList<SocialLink>()
                    for (link in vkListOriginal!!) {
                        if (link.ownerName.lowercase()
                                .contains(searchVkGroup.text.toString().lowercase())
                        ) {
                            list.add(link)
                        }
                    }
                    adapter.search(list)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // Done on the keyboard hides the keyboard and drops focus. Other actions return false so
        // their default handling still runs.
        searchVkGroup.setOnEditorActionListener(TextView.OnEditorActionListener { view: TextView?, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Commons.hideKeyboard(this)
                searchVkGroup.clearFocus()
                return@OnEditorActionListener true
            }
            false
        })

        closPublishButton.setOnClickListener(View.OnClickListener {
            // Only hides the settings sheet; the publish mode is already stored by the radio
            // group's listener.
            if (publishSettingsBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
                publishSettingsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
            }
        })

        // Maps the checked button to the stored publish mode: b1 gives 0, b2 gives 1, b3 gives 2.
        pbRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            var mode=0
            if (checkedId==R.id.b3)
                mode=2
            else if (checkedId==R.id.b2)
                mode=1
            Commons.setPublishMode(this, mode)
        }

        // On screen 1, advances to screen 2. On screen 2, validates the form and, if it passes,
        // appends a Telegram link and hides the wizard, whose hidden callback then clears the
        // form.
        applyTelegramButton.setOnClickListener({
            if (screen1TgLayout.visibility == View.VISIBLE) {
                screen2TgLayout.visibility = View.VISIBLE
                screen1TgLayout.visibility = View.INVISIBLE
                cancelTelegramButton.setText(R.string.undo)
                applyTelegramButton.setText(R.string.ready_button)
                tgTitleText.setText(R.string.channel_select_title)
            } else if (screen2TgLayout.visibility == View.VISIBLE) {
                var addEnabled = true
                // Missing external-bot fields only clear addEnabled, so their errors appear
                // together with any channel error. Channel errors return at once.
                if (extRadioButton.isChecked) {
                    if (botNameEdit.text.toString().trim().isEmpty()) {
                        botNameLayout.error = getString(R.string.field_required)
                        botNameLayout.isErrorEnabled = true
                        addEnabled = false
                    }
                    if (botTokenEdit.text.toString().trim().isEmpty()) {
                        botTokenLayout.error = getString(R.string.field_required)
                        botTokenLayout.isErrorEnabled = true
                        addEnabled = false
                    }
                }
                // Spinner position 0 expects a channel name containing @. Any other position
                // expects an id in hiddenIdEdit. Because setPrefixTelegram adds a leading @ while
                // typing, typed channel names normally pass the format check.
                if (hiddenChannelSpinner.selectedItemPosition==0) {

                    if (channelIdEdit.text.toString().trim().isEmpty()) {
                        channelIdLayout.error = getString(R.string.field_required)
                        channelIdLayout.isErrorEnabled = true
                        return@setOnClickListener
                    } else if (!channelIdEdit.text.toString().contains("@")) {
                        channelIdLayout.error = getString(R.string.field_failure_format)
                        channelIdLayout.isErrorEnabled = true
                        return@setOnClickListener
                    }
                } else {
                    if (hiddenIdEdit.text.toString().trim().isEmpty()) {
                        hiddenIdLayout.error = getString(R.string.field_required)
                        hiddenIdLayout.isErrorEnabled = true
                        return@setOnClickListener
                    }
                }
                if (addEnabled) {
                    // 1 = Telegram
                    val link = SocialLink(1)
                    // Only an external bot stores its name and token on the link. With the
                    // internal bot, those fields keep whatever SocialLink(1) set.
                    if (extRadioButton.isChecked) {
                        link.botName = botNameEdit.text.toString()
                        link.botToken = botTokenEdit.text.toString()
                    }
                    // ownerName is taken from the channel field in both spinner modes, even when
                    // that field is empty.
                    link.ownerName = channelIdEdit.text.toString()

                    // An id that does not parse as a Long is printed and skipped, and the link is
                    // still added without the parsed ownerId.
                    if (!hiddenIdEdit.text.toString().trim().isEmpty()) {
                        try {
                            link.ownerId=hiddenIdEdit.text.toString().trim().toLong()

                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }

                    }
                    link.isEnabled = true
                    link.description = tgDescriptionEdit.text.toString().trim()
                    // The new link exists only in memory until onPause saves the list.
                    socialLinksList.add(link)
                    socialLinksAdapter.notifyDataSetChanged()
                    setNoDataState(socialLinksList.size != 0)
                    telegramSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
                }
            }
        })


        botNameEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Typing clears the field's error and keeps a single leading @ on the bot name.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                botNameLayout.isErrorEnabled = false
                botNameLayout.error = ""
                setPrefixTelegram(botNameEdit)
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        botTokenEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Typing a token clears its required-field error.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                botTokenLayout.isErrorEnabled = false
                botTokenLayout.error = ""
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        channelIdEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Typing clears the channel error and keeps a single leading @ on the channel name.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                channelIdLayout.isErrorEnabled = false
                channelIdLayout.error = ""

                setPrefixTelegram(channelIdEdit)
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // Internal mode hides the own-bot fields and shows the copy button; external mode does the
        // reverse.
        radioGroup.setOnCheckedChangeListener({ group, checkedId ->
            if (checkedId == R.id.internal_bot_button) {
                botLayout.visibility = View.GONE
                copyBotNameButton.visibility=View.VISIBLE
            } else {
                botLayout.visibility = View.VISIBLE
                copyBotNameButton.visibility=View.GONE
            }
        })

        // Cancelling the picker brings the network sheet back collapsed, not expanded.
        cancelVkButton.setOnClickListener{
            vkSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
            socialSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
        }

        // Adds the picker's selected entry to the link list, using selectedPosition from the
        // adapter. The Facebook and Instagram flows set that position to 0 and call this handler
        // directly, so it also runs without a user tap.
        applyVkButton.setOnClickListener({
            vkSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
            if (vkGroupsAdapter!=null) {
                Logger.v(Tag, "VK selected "+vkGroupsAdapter!!.selectedPosition +" item for post messages.", false)
                // Define selected link
                val item = vkGroupsAdapter!!.getItem(vkGroupsAdapter!!.selectedPosition) as SocialLink?

                // 3 = Facebook group
                if (item!!.socialId==3) {
                    // isFb makes the next successful Facebook login skip the profile request and
                    // group load.
                    if (!SocialsApi.isPermissionEnabled("publish_to_groups")) {
                        isFb=true
                    }
                }


                if (item != null) {
                    // Scans existing links. An equal link aborts with a toast. For Facebook (3)
                    // and Instagram (4), any existing link of the same network is disabled, so the
                    // new one is the only enabled link of that kind. VK entries only go through
                    // the equality check, so several VK groups can coexist. For example, with FB
                    // page A listed, adding FB group B disables A, shows add_social_fb_error and
                    // appends B.
                    var findFlag = false
                    for (social in socialLinksList) {
                        var fbType=false
                        if (social is SocialLink) {
                            if (item.socialId==3) {
                                val lk=social as SocialLink
                                if (lk.socialId==3) {
                                    findFlag=true
                                    fbType=true
                                }
                            } else if (item.socialId==4) {
                                // 4 = Instagram
                                val lk=social as SocialLink
                                if (lk.socialId==4) {
                                    findFlag=true
                                    fbType=true
                                }
                            }
                            if (social.equals(item) || fbType) {
                                if (social.equals(item)) {
                                    // Error add already enabled token
                                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.add_social_error))
                                    return@setOnClickListener
                                }
                                // disable other tokens
                                social.isEnabled=false
                            }
                        }
                    }
                    if (findFlag) {
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.add_social_fb_error))
                    }
                    socialLinksList.add(item)
                    // The list is already updated; only the adapter refresh and the empty-state
                    // update are posted 100 ms later.
                    Handler().postDelayed({
                        Logger.v(Tag,
                            "Social links size = " + socialLinksAdapter.itemCount,
                            false
                        )
                        setNoDataState(socialLinksList.size != 0)
                        socialLinksAdapter.notifyDataSetChanged()
                    }, 100L)

                }

            }
            // Runs on every apply, including when no picker adapter exists yet.
            setNoDataState(socialLinksList.size != 0 )

        })
        // However the network sheet closes (button, drag or back), it returns to add mode: both
        // flags false and the logout markers hidden.
        socialSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    socialViewModel.logoutState = false
                    socialViewModel.isCheckState = false
                    log1.visibility = View.INVISIBLE
                    log2.visibility = View.INVISIBLE
                    log3.visibility = View.INVISIBLE
                    log4.visibility = View.INVISIBLE
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
        // Resets the whole Telegram wizard when it closes by any route: internal bot selected,
        // fields emptied, screen 1 shown, spinner back to position 0. Emptying the fields fires
        // their watchers, which clear errors, and setPrefixTelegram leaves empty text alone.
        telegramSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    Logger.v(Tag, "Bottom sheet telegram hidden", false)
                    intRadioButton.isChecked = true
                    botLayout.visibility = View.GONE
                    botNameEdit.setText("")
                    botTokenEdit.setText("")
                    channelIdEdit.setText("")
                    hiddenIdEdit.setText("")


                    screen1TgLayout.visibility = View.VISIBLE
                    screen2TgLayout.visibility = View.INVISIBLE
                    applyTelegramButton.setText(R.string.next)
                    cancelTelegramButton.setText(R.string.cancel)
                    tgTitleText.setText(R.string.tg_bot_select_title)

                    channelText.visibility=View.VISIBLE
                    getIdButton.visibility=View.GONE
                    hiddenChannelText.visibility=View.GONE
                    hiddenChannelSpinner.setSelection(0)
                    tgDescriptionEdit.setText("")
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        // Clears the search and drops the snapshot, so the next picker list is filtered from its
        // own entries rather than the previous network's.
        vkSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    Logger.v(Tag, "Bottom sheet vk groups hidden", false)
                    searchVkGroup.setText("")
                    vkListOriginal=null
                    Commons.hideKeyboard(this@SocialsActivity)
                    searchVkGroup.clearFocus()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        // true shows a single load dialog. false dismisses it and nulls the field so the next true
        // creates a fresh one. A dismiss failure is printed and the field is still cleared.
        socialViewModel.taskStarted.observe(this) { startValue: Boolean? ->
            startValue?.let {
                if (it) {
                    if (progressDialog==null) {
                        progressDialog = ProgressDialog(this)
                        progressDialog!!.setMessage(getString(R.string.load_message))
                        progressDialog!!.show()
                    }
                } else {
                    if (progressDialog!=null && progressDialog!!.isShowing) {
                        try {
                            progressDialog!!.dismiss()
                        }catch (e: Exception) {
                            e.printStackTrace()
                        }
                        progressDialog=null
                    }
                }
            }
        }

        // Opens the network sheet in add mode. If it is open in check or logout mode, it is hidden
        // and reopened after 300 ms with both flags cleared. If it is already open in add mode,
        // the tap does nothing.
        addButton.setOnClickListener(View.OnClickListener {
            blurView.visibility = View.INVISIBLE
            Commons.menuExitReveal(menuButton, eventCard)
            if (publishSettingsBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
                publishSettingsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
            }

            if (socialViewModel.isCheckState || socialViewModel.logoutState) {
                socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
                Handler().postDelayed({
                    log1.visibility = View.INVISIBLE
                    log2.visibility = View.INVISIBLE
                    log3.visibility = View.INVISIBLE
                    log4.visibility = View.INVISIBLE
                    socialViewModel.logoutState = false
                    socialViewModel.isCheckState = false
                    socialSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                }, 300)
            } else {
                if (socialSheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN) {
                    socialSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                }
            }
        })

        addToolbarButton.setOnClickListener {
            addButton.callOnClick()
        }

        // On resultCode 0, builds the VK picker: a SocialLink(2) with id 0 for the user's own wall
        // first, then one entry per group with its id, name and photo link. A null result or any
        // other code only ends the load state.
        socialViewModel.vkGroupList.observe(this) { result ->
            if (result != null && result.resultCode == 0) {
                // add to adapter vk wall pseudo group
                val groups = result.vkGroupList
                val groupsArray = ArrayList<SocialLink>()
                searchVkGroupLayout.visibility = View.VISIBLE
                // 2 = VK
                groupsArray.add(SocialLink(2, 0L, getString(R.string.vk_my_wall), "", true))
                if (groups != null && groups.size != 0) {
                    for (group in groups) {
                        groupsArray.add(SocialLink(2, group.id, group.name, group.photoLink, true))
                    }
                }
                vkGroupsAdapter = SocialLinksAdapter(this, groupsArray, true)
                vkGroupsAdapter!!.setSelectedMode(true)
                vkGroupsAdapter!!.setOnItemClickListener {
                    if (vkSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                        vkSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                    }
                }
                vkGroupsRV.adapter = vkGroupsAdapter
                // open vk bottom sheet
                socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
                // The picker replaces the network sheet, and the user confirms the choice with
                // applyVkButton.
                vkSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                // set apply button click listener
                setApplyVkButton()
            }
            // Always ends the load state, whatever the result, so a failed load does not leave the
            // dialog showing.
            socialViewModel.taskStarted.value = false
        }

        // VK.login registers an activity-result launcher. The Activity Result API only allows that
        // before the activity is started, so the call stays in onCreate.
        launcher = VK.login(this, launchCallBack)
        callbackManager = App_Application.getInstance().callbackManager

        // Logs the signing-key hashes on every creation of the activity.
        printHashKey()
        log1 = findViewById(R.id.logout1)
        log2 = findViewById(R.id.logout2)
        log3 = findViewById(R.id.logout3)
        log4 = findViewById(R.id.logout4)
        hiddenChannelSpinner=findViewById(R.id.hidden_spinner)
        hiddenLayout=findViewById(R.id.hidden_layout)
        hiddenIdEdit=findViewById(R.id.hidden_id_edit)
        hiddenIdLayout=findViewById(R.id.hidden_id_layout)
        hiddenTestButton=findViewById(R.id.hidden_tg_bottom_button)

        hiddenIdEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Typing an id clears its required-field error.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                hiddenIdLayout.error = ""
                hiddenIdLayout.isErrorEnabled = false
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // Position 1 swaps the channel field for the hidden-id form and its test button. Other
        // positions restore the channel field and hide the get-id controls. Errors on both fields
        // are cleared on every selection.
        hiddenChannelSpinner.onItemSelectedListener=object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                hiddenIdLayout.error = ""
                hiddenIdLayout.isErrorEnabled = false
                channelIdLayout.error = ""
                channelIdLayout.isErrorEnabled = false

                if (position==1) {
                    hiddenLayout.visibility=View.VISIBLE
                    channelIdEdit.visibility=View.GONE
                    channelText.visibility=View.GONE
                    hiddenTestButton.visibility=View.VISIBLE
                } else {
                    hiddenLayout.visibility=View.GONE
                    channelIdEdit.visibility=View.VISIBLE
                    channelText.visibility=View.VISIBLE
                    getIdButton.visibility=View.GONE
                    hiddenChannelText.visibility=View.GONE

                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }

        // Shows the channel field again together with the get-id button, so a channel name can be
        // entered to look up its numeric id.
        hiddenTestButton.setOnClickListener(View.OnClickListener {
            channelText.visibility=View.GONE
            getIdButton.visibility=View.VISIBLE
            hiddenChannelText.visibility=View.VISIBLE
            channelIdEdit.visibility=View.VISIBLE
            hiddenTestButton.visibility=View.GONE
        })

        // After confirmation, sends a test message through SocialsApi on a worker thread. It uses
        // the typed bot name and token where present and the internal bot's resource values
        // otherwise. A non-zero chat id from the reply fills hiddenIdEdit; otherwise a toast
        // reports that no id was received.
        getIdButton.setOnClickListener({
            AlertDialog.Builder(this)
                .setTitle(R.string.warning_title)
                .setMessage(R.string.test_tg_channel_message)
                .setPositiveButton(R.string.start_button, DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                    if (channelIdEdit.text.toString().trim().isEmpty()) {
                        CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_channel_edit))
                        return@OnClickListener
                    }
                    val BOT_TOKEN = getString(R.string.telegram_bot_api_token)
                    val BOT_USERNAME = getString(R.string.telegram_bot_api_name)
                    var token = BOT_TOKEN
                    var name = BOT_USERNAME
                    if (!botTokenEdit.text.toString().trim().isEmpty()) {
                        token = botTokenEdit.text.toString()
                    }
                    if (!botNameEdit.text.toString().trim().isEmpty()) {
                        name = botNameEdit.text.toString()
                    }
                    val finalName = name
                    val finalToken = token
                    // setValue is used here because this runs on the main thread. The worker below
                    // must use postValue instead.
                    socialViewModel.taskStarted.value = true
                    Thread {
                        val response = SocialsApi.sendTestTelegramMessage(
                            getApplicationContext(),
                            finalName, finalToken, channelIdEdit.text.toString()
                        )
                        var chat_id = 0L
                        // Each level of the reply is null-checked, and chat_id stays 0 if any
                        // level is missing.
                        if (response!=null && response.message()!=null && response.message().chat()!=null) {
                            chat_id = response.message().chat().id()
                        }
                        val finalChat_id = chat_id
                        // View updates are posted back to the UI thread from the worker.
                        runOnUiThread(Runnable {
                            if (finalChat_id != 0L) {
                                hiddenIdEdit.setText(finalChat_id.toString())
                            } else {
                                CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_id_getted))
                            }
                        })
                        socialViewModel.taskStarted.postValue(false)
                    }.start()

                })
                .setNegativeButton(R.string.cancel, null)
                .show()
        })

        // Hands the queue data for the links to the adapter. loadPostPhotoData runs here once and
        // again whenever PostQueueActivity returns.
        socialViewModel.postPhotoData.observe(this) { resultList ->
            if (resultList!=null) {
                socialLinksAdapter.setPostData(resultList)
                socialLinksAdapter.notifyDataSetChanged()
                setNoDataState(socialLinksList.size != 0)
            }
        }
        socialViewModel.loadPostPhotoData()


        // Builds a Facebook picker list: a SocialLink(3) own-wall entry with id 0, then one entry
        // per group. It then selects position 0 and calls the apply handler directly, so the
        // own-wall entry is added without a tap and the picker sheet is never expanded.
        socialViewModel.facebookGroupsData.observe(this) { resultList ->
            if (resultList != null) {
                val groupsArray = ArrayList<SocialLink>()
                searchVkGroupLayout.visibility = View.VISIBLE
                // 3 = Facebook group
                val l =
                    SocialLink(3, 0L,
                        getString(R.string.vk_my_wall), "",
                        true)
                groupsArray.add(l)
                if (resultList!=null && !resultList.isEmpty()) {
                    for (group in resultList) {
                        val link = SocialLink(
                            3, group.id, group.name, "", true
                        )
                        groupsArray.add(link)
                    }
                }
                vkGroupsAdapter = SocialLinksAdapter(this, groupsArray, true)
                vkGroupsAdapter!!.setSelectedMode(true)

                vkGroupsAdapter!!.setOnItemClickListener {
                        if (vkSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                            vkSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                        }
                    }
                vkGroupsRV.adapter = vkGroupsAdapter
                socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
                // The selection must be set before the apply handler reads selectedPosition.
                vkGroupsAdapter!!.setSelectedPosition(0)
                applyVkButton.callOnClick()
            }
            // Ends the load state for the Facebook path too, whether or not a list arrived.
            socialViewModel.taskStarted.value = false
        }


    }

    private fun setPrefixTelegram(editText: TextInputEditText) {
        if (!editText.text.toString().trim().isEmpty()) {
            val chars = editText.text.toString().trim().toCharArray()
            if (chars!=null && chars.size > 0) {
                if (chars[0] != '@') {
                    editText.setText("@" + editText.text)
                }
                if (editText.text.toString().trim().contains("@@")) {
                    editText.setText("@" + editText.text.toString().trim().replace("@", ""))
                }
                editText.setSelection(editText.text!!.length)
            }
        }
    }

    /**
     * Disables apply, in the list-selected colour, until an item click leaves the adapter's
     * selectedPosition different from -1; it then enables apply in the accent colour. Only the VK
     * group flow calls this.
     */
    private fun setApplyVkButton() {
        applyVkButton.isEnabled=false
        applyVkButton.setTextColor(resources.getColor(R.color.colorListSelected))
        vkGroupsAdapter!!.setOnItemClickListener {
                    if (vkGroupsAdapter!!.selectedPosition != -1) {
                        applyVkButton.isEnabled=true
                        applyVkButton.setTextColor(resources.getColor(R.color.colorAccent))
                    }
                }
    }

    /**
     * Without a Facebook session, registers the login callback and starts login with email, page
     * and group permissions; the outcome arrives through onActivityResult and callbackManager. On
     * success, unless isFb is set, it fetches the profile, stores it and loads groups. With a
     * session already present, it goes straight to getFacebookGroups, whose result feeds
     * facebookGroupsData.
     */
    private fun fbLogin() {
        if (!SocialsApi.isFacebookLogin()) {
            LoginManager.getInstance().registerCallback(
                callbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        if (!isFb) {
                            val request = GraphRequest.newMeRequest(
                                AccessToken.getCurrentAccessToken())
                            { obj: JSONObject?, response: GraphResponse? -> val `object` = obj ?: return@newMeRequest
                                try {
                                    val authToken = loginResult.accessToken.token
                                    val FBID = `object`.getString("id")
                                    val fName = `object`.getString("first_name")
                                    val lName = `object`.getString("last_name")
                                    var email = ""
                                    // A missing or null email is stored as an empty string.
                                    if (!`object`.isNull("email")) {
                                        email = `object`.getString("email")
                                    }
                                    Logger.d(
                                        "LoginTask",
                                        "$FBID | $fName | $lName",
                                        false
                                    )
                                    // save current token for posting later
                                    val user = User()
                                    user.authToken = authToken
                                    user.facebookID = FBID
                                    user.name = fName
                                    user.surname = lName
                                    user.email = email
                                    // The user record, including the access token, is saved as
                                    // JSON under facebook_request_user. The Facebook logout path
                                    // removes this key.
                                    preferences!!
                                        .edit()
                                        .putString(
                                            "facebook_request_user",
                                            Gson().toJson(user)
                                        )
                                        .apply()
                                    // The toast reuses the ready_button text to confirm the login.
                                    CustomTools.ShowToast(
                                        getApplicationContext(),
                                        getString(R.string.ready_button)
                                    )
                                    // load user groups
                                    socialViewModel.getFacebookGroups()
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }
                            // Limits the me request to the fields read above, plus groups.
                            val permissionParam = Bundle()
                            permissionParam.putString(
                                "fields",
                                "id, first_name, last_name, email, groups"
                            )
                            request.parameters = permissionParam
                            request.executeAsync()
                        } else {
                            // Clears the flag so only the one login that follows the apply step is
                            // affected.
                            isFb=false
                        }
                    }

                    // A cancelled or failed login is only logged; the sheet and list stay as they
                    // were.
                    override fun onCancel() {
                        println("onCancel")
                        Log.d("LoginActivity", "onCancel")
                    }

                    override fun onError(exception: FacebookException) {
                        println("onError")
                        Log.d("LoginActivity", exception.cause.toString())
                    }
                })
            // Starts the Facebook login UI with the listed permission names.
            LoginManager.getInstance()
                .logInWithReadPermissions(
                    this, Arrays.asList(
                        EMAIL,
                        "pages_show_list",
                        "groups_access_member_info",
                        "pages_manage_posts"
                    ))
        } else {
            // An existing session skips login and requests groups directly.
            Logger.v(Tag, "Facebook already logged. Load groups list from server.", false)
            // load user groups
            socialViewModel.getFacebookGroups()
        }
    }

    /**
     * Registered in a property initializer, which runs during construction and so before the
     * activity starts, as the Activity Result API requires. Any return from PostQueueActivity
     * reloads the queue data, whatever the result code.
     */
    private var queueLauncher = this.registerForActivityResult(
    ActivityResultContracts.StartActivityForResult()
    ) {
        socialViewModel.loadPostPhotoData()
    }




    private var launcher: ActivityResultLauncher<Collection<VKScope>>? = null
    /**
     * Success loads VK groups into vkGroupList. Failure goes to onLoginFailed. As a property, it
     * already exists when onCreate passes it to VK.login.
     */
    private val launchCallBack = object: ActivityResultCallback<VKAuthenticationResult> {
        override fun onActivityResult(result: VKAuthenticationResult) {
            if (result is VKAuthenticationResult.Success) {
                Logger.v(Tag, "Login to VK account successfully", true)
                // Load vk groups

                socialViewModel.getVkGroups()
            } else if (result is VKAuthenticationResult.Failed){
                Logger.v(Tag, "Login to VK account failure", true)
                onLoginFailed(result.exception)
            }
        }
    }

    private var preferences: SharedPreferences?=null
    var isFb=false
    /**
     * Handles the four network buttons by sheet mode. Check mode reports login status or starts a
     * login. Logout mode confirms and then removes that network's links. Add mode starts the
     * network's add flow. After the branch runs, check mode closes the network sheet.
     */
    internal var bottomButtonsClickListener: View.OnClickListener = View.OnClickListener { v ->
        when (v.id) {
            // Telegram has no login, so check mode only shows a note. Logout removes every
            // socialId 1 link, and add mode swaps the network sheet for the wizard.
            R.id.tg_bottom_button -> {if (socialViewModel.isCheckState) {AlertDialog.Builder(this)
                            .setTitle(R.string.auth_login)
                            .setMessage(R.string.auth_not_required)
                            .setPositiveButton(R.string.close, null)
                            .show()
                    } else {
                        if (socialViewModel.logoutState) {
                            AlertDialog.Builder(this)
                                .setTitle(R.string.warning_title)
                                .setMessage(R.string.logout_message)
                                .setPositiveButton(
                                    R.string.reset_social_button
                                ) { dialog, which ->
                                    socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
                                    // logout tg

                                    for (i in socialLinksList.indices.reversed()) {
                                        // Indices are walked from the end so removeAt never shifts
                                        // an entry not yet visited. Walking forward over [1, 1, 2]
                                        // would skip the second Telegram link.
                                        if (socialLinksList[i].socialId==1) {
                                            socialLinksList.removeAt(i)
                                        }
                                    }
                                    // Removals are saved at once instead of waiting for onPause.
                                    socialLinksAdapter.notifyDataSetChanged()
                                    SocialsApi.saveSocialLinks(getApplicationContext(), socialLinksList)
                                    setNoDataState(if (socialLinksList.size == 0) false else true)
                                }
                                .setNegativeButton(R.string.cancel
                                ) { dialog, which -> socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN) }
                                .show()
                        } else {
                            socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
                            telegramSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                        }
                    }
            }
            R.id.vk_bottom_button -> {
                // VK and Facebook need a connection both to check and to add. Without one, only a
                // toast is shown.
                if (CustomTools.haveNetworkConnection(this, Tag)) {

                    if (socialViewModel.isCheckState) {

                        // In check mode, a logged-in account gets a confirmation dialog; otherwise
                        // login starts, and on success the groups load into the picker.
                        if (VK.isLoggedIn()) {
                            AlertDialog.Builder(this)
                                .setTitle(R.string.auth_login)
                                .setMessage(R.string.auth_check_complete)
                                .setPositiveButton(R.string.close, null)
                                .show()
                        } else {
                            Logger.v(Tag, "Start VK loggin.", false)
                            // start vk loggin
                            if (launcher!=null)
                                launcher!!.launch(
                                    arrayListOf(
                                        VKScope.WALL,
                                        VKScope.PHOTOS,
                                        VKScope.GROUPS,
                                        VKScope.NOTES,
                                        VKScope.OFFLINE
                                    ))
                        }
                    } else {
                        if (socialViewModel.logoutState) {

                            //vk
                            AlertDialog.Builder(this)
                                .setTitle(R.string.warning_title)
                                .setMessage(R.string.logout_message)
                                .setPositiveButton(
                                    R.string.reset_social_button
                                ) { dialog, which ->
                                    socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
                                    // Ends the VK SDK session before the VK links (socialId 2) are
                                    // removed.
                                    VK.logout()
                                    for (i in socialLinksList.indices.reversed()) {
                                        if (socialLinksList[i].socialId==2) {
                                            socialLinksList.removeAt(i)
                                        }
                                    }
                                    socialLinksAdapter.notifyDataSetChanged()
                                    SocialsApi.saveSocialLinks(getApplicationContext(), socialLinksList)
                                    setNoDataState(if (socialLinksList.size == 0) false else true)

                                }
                                .setNegativeButton(R.string.cancel
                                ) { dialog, which -> socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN) }
                                .show()
                        } else {

                            // In add mode, an existing session skips login and fetches groups at
                            // once. Otherwise the groups load after login, through launchCallBack.
                            if (!VK.isLoggedIn()) {
                                Logger.v(Tag, "Start VK loggin.", false)
                                // start vk loggin
                                if (launcher!=null)
                                    launcher!!.launch(
                                        arrayListOf(
                                            VKScope.WALL,
                                            VKScope.PHOTOS,
                                            VKScope.GROUPS,
                                            VKScope.NOTES,
                                            VKScope.OFFLINE
                                        ))
                            } else {
                                Logger.v(Tag, "VK already logged. Load groups list from server.", false)
                                // load user groups
                                socialViewModel.getVkGroups()
                            }
                        }
                    }
                } else {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_internet_connection))
                }

            }

            R.id.fb_bottom_button -> {
                if (CustomTools.haveNetworkConnection(this, Tag)) {

                    if (socialViewModel.isCheckState) {

                        // Check mode only reports an existing Facebook session, or starts a login
                        // when there is none.
                        if (SocialsApi.isFacebookLogin()) {
                            AlertDialog.Builder(this)
                                .setTitle(R.string.auth_login)
                                .setMessage(R.string.auth_check_complete)
                                .setPositiveButton(R.string.close, null)
                                .show()
                        } else {
                            fbLogin()
                        }
                    } else {
                        if (socialViewModel.logoutState) {
                            AlertDialog.Builder(this)
                                .setTitle(R.string.warning_title)
                                .setMessage(R.string.logout_message)
                                .setPositiveButton(
                                    R.string.reset_social_button
                                ) { dialog, which ->
                                    socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
                                    // With a session, revokes the app's permissions with a DELETE
                                    // on /me/permissions. When that request returns, the local
                                    // token is cleared, LoginManager logs out and the saved user
                                    // record is removed. The link removal below runs without
                                    // waiting for the request.
                                    if (SocialsApi.isFacebookLogin()) {
                                        val graphRequest = GraphRequest(AccessToken.getCurrentAccessToken(),
                                            "/me/permissions/", null, HttpMethod.DELETE
                                        , callback = {
                                            response: GraphResponse? ->
                                            AccessToken.setCurrentAccessToken(null)
                                            LoginManager.getInstance().logOut()
                                            // Remove facebook save request
                                            preferences!!.edit().remove("facebook_request_user").apply()
                                        })
                                        graphRequest.executeAsync()
                                    }
                                    //fb
                                    for (i in socialLinksList.indices.reversed()) {
                                        if (socialLinksList[i].socialId==3) {
                                            socialLinksList.removeAt(i)
                                        }
                                    }
                                    socialLinksAdapter.notifyDataSetChanged()
                                    SocialsApi.saveSocialLinks(getApplicationContext(), socialLinksList)
                                    setNoDataState(if (socialLinksList.size == 0) false else true)
                                }
                                .setNegativeButton(R.string.cancel
                                ) { dialog, which -> socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN) }
                                .show()


                        } else {
                            // Starts or reuses the Facebook session. Groups arrive through
                            // facebookGroupsData, whose observer adds the own-wall entry.
                            fbLogin()
                            socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
                        }
                    }

                } else {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_inent_connection))
                }

            }
            // Instagram has no login here. Check mode reports whether the app is installed, and
            // add mode builds a one-entry own-wall picker, selects it and applies it directly.
            R.id.in_bottom_button -> {

                if (socialViewModel.isCheckState) {

                    var message=R.string.auth_check_complete
                    if (!SocialsApi.isInstagramInstalled(this)) {
                        message=R.string.instagram_not_installed
                    }
                    AlertDialog.Builder(this)
                        .setTitle(R.string.auth_login)
                        .setMessage(message)
                        .setPositiveButton(R.string.close, null)
                        .show()


                } else {
                    if (socialViewModel.logoutState) {

                        //Instagram
                        AlertDialog.Builder(this)
                            .setTitle(R.string.warning_title)
                            .setMessage(R.string.logout_message)
                            .setPositiveButton(
                                R.string.reset_social_button
                            ) { dialog, which ->
                                socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
                                for (i in socialLinksList.indices.reversed()) {
                                    if (socialLinksList[i].socialId==4) {
                                        socialLinksList.removeAt(i)
                                    }
                                }
                                socialLinksAdapter.notifyDataSetChanged()
                                SocialsApi.saveSocialLinks(getApplicationContext(), socialLinksList)
                                setNoDataState(if (socialLinksList.size == 0) false else true)
                            }
                            .setNegativeButton(R.string.cancel
                            ) { dialog, which -> socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN) }
                            .show()
                    } else {

                        // The own-wall entry is SocialLink(4) with id 0. The apply handler then
                        // disables any earlier Instagram link before adding this one.
                        if (SocialsApi.isInstagramInstalled(getApplicationContext())) {
                            val groupsArray = ArrayList<SocialLink>()
                            searchVkGroupLayout.visibility = View.VISIBLE
                            val l =
                                SocialLink(4, 0L,
                                    getString(R.string.instagram_my_wall), "",
                                    true)
                            groupsArray.add(l)
                            vkGroupsAdapter = SocialLinksAdapter(this, groupsArray, true)
                            vkGroupsAdapter!!.setSelectedMode(true)

                            vkGroupsAdapter!!.setOnItemClickListener {
                                if (vkSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                                    vkSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                                }
                            }
                            vkGroupsRV.adapter = vkGroupsAdapter
                            socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
                            vkGroupsAdapter!!.setSelectedPosition(0)
                            applyVkButton.callOnClick()
                        } else {
                            AlertDialog.Builder(this)
                                .setTitle(R.string.warning_title)
                                .setMessage(R.string.instagram_not_installed)
                                .setPositiveButton(R.string.close
                                ) { dialog, which -> socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN) }
                                .show()
                        }



                    }
                }

            }
        }
        // Check-mode taps close the network sheet after their action has started.
        if (socialViewModel.isCheckState) {
            if (socialSheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
                socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        toolbar.setTitle(R.string.social_post_title)
    }

    /**
     * Saves the link list every time the activity pauses. Links added by the Telegram wizard or
     * the picker are persisted only here.
     */
    override fun onPause() {
        super.onPause()
        SocialsApi.saveSocialLinks(this, socialLinksList)
    }

    /**
     * Back closes the topmost layer first, in this order: menu backdrop, publish settings,
     * Telegram wizard, picker, network sheet. Only when all of them are closed does the activity
     * finish.
     */
    override fun onBackPressed() {
        if (blurView.visibility == View.VISIBLE) {
            blurView.visibility = View.INVISIBLE
            Commons.menuExitReveal(menuButton, eventCard)
        } else if (publishSettingsBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
            publishSettingsBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
        } else if (telegramSheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
            telegramSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
        } else if (vkSheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
            vkSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
        } else if (socialSheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
            socialSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * A cancelled VK login is silent; any other failure shows a toast.
     */
    private fun onLoginFailed(authException: VKAuthException) {
        if (!authException.isCanceled) {
            CustomTools.ShowToast(getApplicationContext(), getString(R.string.social_login_error))
        }
    }

    /**
     * Logs the first certificate fingerprint that VKUtils reports for this package and returns the
     * whole array, which may be null or empty.
     */
    private fun getSHA(): Array<out String?>? {
        val fingerprints = VKUtils.getCertificateFingerprint(this, packageName)
        if (fingerprints != null && fingerprints.size != 0) {
            Logger.v(Tag, "SHA1: " + fingerprints[0], false)
        }
        return fingerprints
    }

    /**
     * true hides the large add card and shows the toolbar add icon; false does the reverse.
     * Callers pass whether the link list is non-empty.
     */
    private fun setNoDataState(dataPresent: Boolean) {
        if (dataPresent) {
            addButton.visibility = View.GONE
            addToolbarButton.visibility = View.VISIBLE
        } else {
            addButton.visibility = View.VISIBLE
            addToolbarButton.visibility = View.GONE
        }
    }



    /**
     * Forwards every result to the Facebook CallbackManager so the callback registered in fbLogin
     * receives the login outcome. The VK and queue results arrive through their own launchers.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * For each signing certificate, logs a Base64 SHA-1 digest (the key-hash form Facebook uses)
     * followed by the package name. A missing package or an unavailable algorithm is only printed.
     */
    fun printHashKey() {
        try {
            val info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Logger.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT), false)
                Logger.d("KeyHash:", packageName, false)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
    }
    /**
     * Assigned from App_Application in onCreate. Both fbLogin and onActivityResult read it, so it
     * must be set before either runs.
     */
    private lateinit var callbackManager: CallbackManager


}
