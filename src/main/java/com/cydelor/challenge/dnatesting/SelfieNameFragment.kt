/*
 * Shows a step where the user sets a profile photo and a name before moving on, with the layout,
 * title texts and tracked source name chosen by the "from" argument. onViewCreated binds the
 * views, wires the listeners and fills the fields from a cloned user object, and the name field
 * writes into that object until it is submitted. The continue button is enabled only when a photo
 * path exists and the name passes DialogHelper.isValidTextWithoutSlash, and pulse animators draw
 * attention to the first missing piece. On continue, a changed name is saved and a pending photo
 * is uploaded, and the shared canSave/canUpload flags let only the callback that finishes last
 * dismiss the loading dialog and report the outcome. Completion goes to shareListener; in the lite
 * app, picking a photo goes to snapListener instead of the gallery.
 */
package com.cydelor.challenge.dnatesting

import android.Manifest
import android.animation.ObjectAnimator
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cydelor.challenge.ChallengeLauncher
import com.cydelor.challenge.R
import com.cydelor.challenge.api.UserInfoRepository
import com.cydelor.challenge.base.BaseFragment
import com.cydelor.challenge.bean.PhotoList
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.snap.StepDoneCallback
import com.cydelor.challenge.snap.Listener
import com.cydelor.challenge.user.UserBaseInfo
import com.cydelor.challenge.user.UserProfileInfo
import com.cydelor.challenge.util.ActivityUtils
import com.cydelor.challenge.util.ChatUtils
import com.cydelor.challenge.util.DialogHelper
import com.cydelor.challenge.util.FileUtils
import com.cydelor.challenge.util.ImageFileHelper
import com.cydelor.challenge.util.PackageInfo
import com.cydelor.challenge.util.PermissionUtils
import com.cydelor.challenge.util.SoftKeyboardFix
import com.cydelor.challenge.util.ViewAnimations
import com.cydelor.common.utils.DisplayUtils
import com.cydelor.common.utils.bitmap.BitmapUtils
import com.cydelor.common.utils.glide.GlideBitmapLoader
import com.cydelor.login.LoginFacade
import com.cydelor.challenge.widget.SimpleTextWatcher
import java.util.HashMap
import java.util.Random

class SelfieNameFragment :BaseFragment(){
    /**
     * True while the shown photo still has to be uploaded: a new pick or a preset-image source
     * sets it, and onFeedSaved clears it. submitProfile uploads only when it is set.
     */
    private var avatarUploaded: Boolean = false
    /**
     * Flips on each randomizeUserName call, so suggestions alternate between the female and male
     * lists, starting with female.
     */
    private var isMale: Boolean = false
    /**
     * canUpload and canSave are false while their request is in flight; onSaveSuccess and
     * showSaveError act only once both are true again.
     */
    private var canUpload = true
    private var canSave = true
    /**
     * Holds currentUser.clone(). The name field and the user-change listener write into it, and
     * isUserNameChanged compares it with UserManager's currentUser.
     */
    private var userInfo: UserBaseInfo? = null
    private var isVip: Boolean = false
    private var snapListener: Listener? = null
    private var shareListener: StepDoneCallback? = null
    private var userInfoListener: UserManager.UserChangeAdapter? = null

    private var avatarRootView: View? = null
    private var inputRootView: View? = null
    private var avatarEmptyView: View? = null
    private var avatarContainer: View? = null
    private var avatarImage: ImageView? = null
    private var avatarAddView: View? = null
    private var titleView: TextView? = null
    private var inputEdit: EditText? = null
    private var refreshNameView: ImageView? = null
    private var continueButton: TextView? = null
    private var inputIndicatorView: View? = null
    private var invalidTipsView: TextView? = null

    /**
     * Extra top margin for the title, added by updateTitleMargin on top of the layout's own margin
     * plus 28dp.
     */
    private var titleOffset: Int = 0

    private var loadingDialog: Dialog? = null
    private lateinit var avatarAnimator: ObjectAnimator
    private lateinit var inputAnimator: ObjectAnimator
    private lateinit var refreshAnimator: ObjectAnimator
    private lateinit var buttonAnimator: ObjectAnimator
    private var maleNames: Array<String>? = null
    private var femaleNames: Array<String>? = null
    /**
     * Shared by every click event: it is cleared and refilled before each tracking call.
     */
    private val eventParams = HashMap<String, String>()
    /**
     * One of the FROM_* constants, read from arguments; it picks the layout, the tracked source
     * name and the upload code.
     */
    private var fromType: Int = FROM_NORMAL
    /**
     * Path of the photo to submit; a non-empty value is one of the two conditions for enabling
     * continue.
     */
    private var imagePath: String? = null
    private var stickerId: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView, so fromType is already known when the layout is chosen.
        initUserInfo()
        maleNames = resources.getStringArray(R.array.sc_user_name_male)
        femaleNames = resources.getStringArray(R.array.sc_user_name_female)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // FROM_NORMAL and any unlisted value use the default layout.
        return when (fromType) {
            FROM_DNA -> inflater.inflate(R.layout.sc_layout_profile_edit_head_image_name_dna, container, false)
            FROM_MONEY_TREE -> inflater.inflate(R.layout.sc_layout_profile_edit_head_image_name_money_tree, container, false)
            FROM_BOLLYWOOD -> inflater.inflate(R.layout.sc_layout_profile_edit_head_image_name_bollywood, container, false)
            FROM_CROWN_OR_MUSE -> inflater.inflate(R.layout.sc_layout_profile_edit_head_image_name_crown, container, false)
            FROM_STICKER_NORMAL_PACK -> inflater.inflate(R.layout.sc_layout_profile_edit_head_image_name_normal, container, false)

            else -> inflater.inflate(R.layout.sc_layout_profile_edit_head_image_name, container, false)
        }

    }

    override fun onDestroy() {
        // Removes the listener registered in bindListeners, so UserManager no longer calls into
        // this fragment after it is destroyed.
        UserManager.getInstance().removeUserChangeListener(userInfoListener)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only one permission is ever requested, so grantResults[0] decides; a denial or an
            // empty result does nothing.
            REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery()
            }
            REQUEST_PERMISSION_CAMERA_SNAP -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                notifySnapListener()
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SoftKeyboardFix.apply(view)
        // Order matters: bindViews sets the views and lateinit animators that bindListeners and
        // fillProfileViews dereference.
        bindViews(view)
        bindListeners()
        fillProfileViews()
        // Any touch that reaches the root view hides the keyboard. Returning false leaves normal
        // handling intact, and performClick on ACTION_UP keeps click semantics.
        view.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    v.performClick()
                }
                ActivityUtils.hideKeyboard(requireActivity(), inputEdit)
                return false
            }
        })
    }

    override fun setUserVisible(isVisibleToUser: Boolean) {
        super.setUserVisible(isVisibleToUser)
        if (arguments != null) {
            fromType = arguments!!.getInt(KEY_FROM)
        }
        // The money-tree source logs its show event here and every other source logs it in
        // setUserVisibleHint, so each source reports through one path only.
        if (isVisibleToUser && fromType == FROM_MONEY_TREE) {
            ChallengeLauncher.trackEventWithParams("activity_info_selfie_name_show", "from", buildSourceName())
        }

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // fromType is re-read here because this hint can arrive before onCreate has read the
        // arguments.
        if (arguments != null) {
            fromType = arguments!!.getInt(KEY_FROM)
        }
        if (isVisibleToUser && fromType != FROM_MONEY_TREE) {
            ChallengeLauncher.trackEventWithParams("activity_info_selfie_name_show", "from", buildSourceName())
        }

    }

    fun attachShareListener(listener: StepDoneCallback) {
        shareListener = listener
    }

    fun attachSnapListener(listener: Listener) {
        snapListener = listener
    }

    fun setImagePath(imagePath: String) {
        this.imagePath = imagePath
    }

    fun setShareListener(listener: StepDoneCallback?) {
        shareListener = listener
    }

    fun setSnapListener(listener: Listener?) {
        snapListener = listener
    }

    fun setStickerId(stickerId: String) {
        this.stickerId = stickerId
    }

    /**
     * May be called before the view exists. updateTitleMargin skips while titleView is null, and
     * bindViews applies the offset later.
     */
    fun setTitleOffset(titleOffset: Int) {
        this.titleOffset = titleOffset
        updateTitleMargin()
    }

    fun getImagePath(): String? {
        return imagePath
    }


    /**
     * bindViews reads this once for the title texts, so it must be set before the view is created
     * to change them; buildSourceName reads it on every event.
     */
    fun setVip(mVip: Boolean) {
        this.isVip = mVip
    }


    private fun initUserInfo() {
        userInfo = UserManager.getInstance().currentUser.clone()
        if (arguments != null) {
            fromType = arguments!!.getInt(KEY_FROM)
        }
    }

    private fun bindViews(view: View) {
        titleView = view.findViewById<TextView>(R.id.tv_compile_desc_title)!!
        avatarRootView = view.findViewById<View>(R.id.layout_avatar_container)!!
        inputRootView = view.findViewById<View>(R.id.layout_input_container)!!
        avatarEmptyView = view.findViewById<View>(R.id.fl_head_image_empty)!!
        avatarContainer = view.findViewById<View>(R.id.fl_head_image_container)!!
        avatarImage = view.findViewById<ImageView>(R.id.iv_head_image)!!
        avatarAddView = view.findViewById<View>(R.id.fl_head_image_add)!!
        inputEdit = view.findViewById<EditText>(R.id.edt_name_input)!!
        refreshNameView = view.findViewById<ImageView>(R.id.iv_user_name_refresh)!!
        inputIndicatorView = view.findViewById<View>(R.id.view_input_indicator)!!
        invalidTipsView = view.findViewById<TextView>(R.id.tv_invalid_input_tips)!!
        continueButton = view.findViewById<TextView>(R.id.tv_continue)!!
        // Caps typed names at 150 characters.
        val inputFilters = arrayOf<InputFilter>(InputFilter.LengthFilter(150))
        inputEdit!!.filters = inputFilters
        // Only the default layout gets its title and description set, and the VIP flag picks which
        // texts are used.
        if (fromType == FROM_NORMAL) {
            val titleView = view.findViewById<TextView>(R.id.tv_compile_desc_title)
            val aboutView = view.findViewById<TextView>(R.id.tv_compile_desc_about)
            if (isVip) {
                titleView!!.text = getString(R.string.snap_chat_discover_free_vip_bind_1)
                aboutView!!.text = getString(R.string.snap_chat_discover_free_vip_upload_selfie_name_1)
            } else {
                titleView!!.text = getString(R.string.snap_chat_discover_none_vip_complete_upload)
                aboutView!!.text = getString(R.string.snap_chat_discover_none_vip_complete_upload_your_best)
            }
        }
        // For these sources the photo counts as pending upload from the start, and both the add
        // view and the empty view are disabled, so no other photo can be picked.
        if (fromType == FROM_BOLLYWOOD
                || fromType == FROM_CROWN_OR_MUSE
                || fromType == FROM_STICKER_NORMAL_PACK) {
            avatarUploaded = true
            avatarAddView!!.visibility = View.GONE
            avatarAddView!!.isEnabled = false
            avatarEmptyView!!.isEnabled = false
        }
        // Non-cancellable loading dialog shown by submitProfile; only onSaveSuccess and
        // showSaveError dismiss it.
        loadingDialog = DialogHelper.createCustomDialog(requireActivity())
        loadingDialog!!.setCancelable(false)
        updateTitleMargin()
        // Animators are created only here, after the views exist; updateButtonState and
        // toggleAvatarView would throw if they ran before this.
        avatarAnimator = ViewAnimations.pulseScale(avatarRootView!!, 1200L)
        inputAnimator = ViewAnimations.pulseScale(inputRootView!!, 1200L)
        refreshAnimator = ViewAnimations.rotateView(refreshNameView!!, 600L)
        buttonAnimator = ViewAnimations.pulseScale(continueButton!!, 1200L)
    }

    private fun bindListeners() {
        avatarAddView!!.setOnClickListener {
            eventParams.clear()
            eventParams.put("from", buildSourceName())
            eventParams.put("click", "add photo")
            ChallengeLauncher.trackEventWithMap("activity_info_selfie_name_click", eventParams)
            checkPhotoPermissionAndPick()
        }
        refreshNameView!!.setOnClickListener {
            eventParams.clear()
            eventParams.put("from", buildSourceName())
            eventParams.put("click", "Refresh")
            ChallengeLauncher.trackEventWithMap("activity_info_selfie_name_click", eventParams)
            // An already running spin is not restarted, but every tap still picks a new name.
            if (!refreshAnimator.isRunning) {
                refreshAnimator.start()
            }
            randomizeUserName()
        }
        // Tapping the empty placeholder runs the same tracking and permission flow as the add
        // button.
        avatarEmptyView!!.setOnClickListener { avatarAddView!!.performClick() }
        inputEdit!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                // Every edit copies the text into userInfo, so the validity checks and a later
                // save use what was typed.
                userInfo?.userName = inputEdit!!.text.toString()
                val empty = TextUtils.isEmpty(userInfo?.userName)
                // An empty name shows no error tip; the indicator just returns to the unselected
                // state.
                if (empty) {
                    if (fromType == FROM_NORMAL) {
                        inputIndicatorView!!.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.sc_text_color_input_line_gray))
                    }
                    invalidTipsView!!.visibility = View.INVISIBLE
                    inputIndicatorView!!.isSelected = false
                } else {
                    if (fromType == FROM_NORMAL) {
                        inputIndicatorView!!.background = ContextCompat.getDrawable(requireActivity(), R.drawable.sc_selector_input_indicator)
                    }
                    // The indicator's selected state mirrors the visibility of the invalid-name
                    // tip.
                    val invalidName = !DialogHelper.isValidTextWithoutSlash(userInfo?.userName)
                    invalidTipsView!!.visibility = if (invalidName) View.VISIBLE else View.INVISIBLE
                    inputIndicatorView!!.isSelected = invalidName
                    // Once something is typed, the pulse that prompts for a name stops.
                    if (inputAnimator.isRunning) {
                        inputAnimator.end()
                    }
                }
                updateButtonState()
            }
        })
        inputEdit!!.setOnClickListener {
            eventParams.clear()
            eventParams.put("from", buildSourceName())
            eventParams.put("click", "input_click")
            ChallengeLauncher.trackEventWithMap("activity_info_selfie_name_click", eventParams)
        }
        inputEdit!!.setOnEditorActionListener { _, _, _ ->
            ActivityUtils.hideKeyboard(requireActivity(), inputEdit)
            true
        }
        continueButton!!.setOnClickListener {
            eventParams.clear()
            eventParams.put("from", buildSourceName())
            eventParams.put("click", "continue")
            ChallengeLauncher.trackEventWithMap("activity_info_selfie_name_click", eventParams)
            // A true result from checkNetworkAndToast ends the click without submitting.
            if (ChatUtils.checkNetworkAndToast(requireActivity())) {
                return@setOnClickListener
            }
            // This rechecks the same condition that enables the button.
            if (!imagePath.isNullOrEmpty() && DialogHelper.isValidTextWithoutSlash(userInfo?.userName)) {
                if (isUserNameChanged() || avatarUploaded) {
                    // The DNA source asks for confirmation first, and only the positive option
                    // submits.
                    if (FROM_DNA == fromType) {
                        DialogHelper.showTipsDialogOption(requireActivity(), "",
                                getString(R.string.snap_chat_see_diaglog_your_future_replace),
                                getString(R.string.snap_chat_see_diaglog_your_future_replace_cancel),
                                getString(R.string.snap_chat_see_diaglog_your_future_replace_yes),
                                EmptyDialogListener,
                                DialogInterface.OnClickListener { _, _ -> submitProfile() },
                                null, false)
                    } else {
                        submitProfile()
                    }
                } else {
                    // With no name change and no pending photo, nothing goes to the network and
                    // the step completes at once.
                    notifyShareListener()
                }
            }
        }
        // Any earlier listener is removed before a new one is registered, so recreating the view
        // does not leave duplicates.
        userInfoListener?.let { UserManager.getInstance().removeUserChangeListener(it) }
        userInfoListener = object : UserManager.UserChangeAdapter() {
            override fun onUserUpdated(newModel: UserBaseInfo?) {
                super.onUserUpdated(newModel)
                // Only gender and age are taken from updates, so the typed name survives. A null
                // model or null gender exits at this line before age is touched.
                userInfo?.gender = newModel?.gender ?: return
                userInfo?.age = newModel?.age ?: return
            }
        }
        UserManager.getInstance().addUserChangeListener(userInfoListener)
    }


    private fun submitProfile() {
        if (!hasNoNotch()) return
        cancelButtonAnimation()
        continueButton!!.isEnabled = false
        loadingDialog!!.show()
        // Each flag is cleared right before its request starts. Example with a changed name and a
        // new photo: the save callback sees canUpload false and does nothing, then the upload
        // callback finds both flags true and finishes. With only the name changed, canUpload stays
        // true and the save callback finishes on its own.
        if (isUserNameChanged()) {
            canSave = false
            saveUserProfile()
        }
        if (avatarUploaded) {
            canUpload = false
            uploadSelfie()
        }
    }

    private fun fillProfileViews() {
        // An existing name is kept, with the cursor at its end. Otherwise a random name is
        // suggested, except for money-tree and DNA, which start empty.
        if (!TextUtils.isEmpty(userInfo?.userName)) {
            inputEdit!!.setText(userInfo?.userName)
            inputEdit!!.setSelection(inputEdit!!.text.length)
        } else {
            if (fromType != FROM_MONEY_TREE && fromType != FROM_DNA) {
                randomizeUserName()
            }
        }
        // A path set through setImagePath takes priority over the user's first profile image.
        val path = if (!TextUtils.isEmpty(imagePath)) imagePath else userInfo?.firstImage
        if (TextUtils.isEmpty(path)) {
            toggleAvatarView(true)
            updateButtonState()
            return
        }
        toggleAvatarView(false)
        // The callback's filepath replaces imagePath before the bitmap is loaded from it.
        ImageFileHelper.downloadAsync(requireActivity(), path!!, object : ImageFileHelper.ResultCallback {
            override fun onResult(success: Boolean, filepath: String?) {
                // When isImmersiveMode() is true or the download failed, this returns and leaves
                // the views as they are.
                if (isImmersiveMode() || !success) {
                    return
                }
                imagePath = filepath
                val loader = GlideBitmapLoader.create(requireActivity())
                loader.setUrl(filepath)
                loader.setCallback(object : GlideBitmapLoader.LoadCallback {
                    override fun onResourceReady(bitmap: Bitmap?, url: String) {
                        // Matching the URL keeps a load meant for a different file from replacing
                        // the shown image.
                        if (filepath == url && bitmap != null) {
                            avatarImage!!.setImageBitmap(bitmap)
                            updateButtonState()
                        }
                    }

                    override fun onLoadFailed() {
                        // A load failure puts the empty placeholder back.
                        toggleAvatarView(true)
                        updateButtonState()
                    }
                })
                loader.loadScaled()
            }
        })
    }



    private fun openGallery() {
        ActivityUtils.pickImageFromFragment(this, PICK_IMAGE_REQUEST)
    }

    @TargetApi(16)
    private fun checkPhotoPermissionAndPick() {
        // The lite app checks the camera permission and hands off to snapListener; other builds
        // check storage access and open the gallery.
        if (PackageInfo.isSnapLiteApp()) {
            if (!PermissionUtils.hasPermission(requireActivity(),
                            Manifest.permission.CAMERA)) {
                val message = getString(R.string.sc_request_permission_photos)
                requestPermissionWithRationale(message,
                        Manifest.permission.CAMERA,
                        REQUEST_PERMISSION_CAMERA_SNAP)
            } else {
                notifySnapListener()
            }
        } else {
            if (!PermissionUtils.hasPermission(requireActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val message = getString(R.string.sc_request_permission_photos)
                requestPermissionWithRationale(message,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE)
            } else {
                openGallery()
            }
        }
    }

    private fun notifySnapListener() {
        if (snapListener != null) {
            snapListener!!.onDone()
        }
    }

    private fun notifyShareListener() {
        if (shareListener != null) {
            shareListener!!.onDone()
        }
    }

    /**
     * Public entry for a sticker pick result. It stores the sticker id sent with the upload, then
     * handles the image like a gallery pick.
     */
    fun onStickerPicked(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            stickerId = data.getStringExtra(EXTRA_STICKER_ID)
            handleAvatarPath(FileUtils.getPathFromUri(requireActivity(), data.data))
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            handleAvatarPath(FileUtils.getPathFromUri(requireActivity(), data.data))
        }
    }

    private fun handleAvatarPath(pathname: String?) {
        // Returns when viewCreated is false, since the steps below dereference bound views.
        if (!viewCreated) return
        if (pathname == null || pathname.isEmpty()) {
            showLongToast(R.string.sc_toast_feedback_pictures_do_not_exist)
            return
        }
        // Decodes a scaled bitmap with 960x960 bounds and saves it as JPEG; that saved copy, not
        // the picked file, becomes imagePath.
        val bitmap = BitmapUtils.decodeScaledBitmap(pathname, 960, 960)
        val filepath = ImageFileHelper.saveJpeg(bitmap)
        if (filepath == null || filepath.isEmpty()) {
            showLongToast(R.string.sc_toast_feedback_pictures_do_not_exist)
            return
        }
        imagePath = filepath
        avatarUploaded = true
        avatarImage!!.setImageBitmap(bitmap)
        toggleAvatarView(false)
        updateButtonState()
    }

    /**
     * Switching to the filled container also stops the pulse that prompts for a photo.
     */
    private fun toggleAvatarView(showEmpty: Boolean) {
        if (showEmpty) {
            avatarEmptyView!!.visibility = View.VISIBLE
            avatarContainer!!.visibility = View.GONE
        } else {
            avatarEmptyView!!.visibility = View.GONE
            avatarContainer!!.visibility = View.VISIBLE
            if (avatarAnimator.isRunning) {
                avatarAnimator.end()
            }
        }
    }

    /**
     * Enables continue only with both a photo path and a valid name, then pulses the first missing
     * piece in this order: photo, then name, then the enabled button. For example, with a photo
     * and an empty name the button is disabled and the input pulses.
     */
    private fun updateButtonState() {
        val enabled = !imagePath.isNullOrEmpty() && DialogHelper.isValidTextWithoutSlash(userInfo?.userName)
        continueButton!!.isEnabled = enabled
        if (!enabled) {
            cancelButtonAnimation()
        }
        if (imagePath.isNullOrEmpty()) {
            if (!avatarAnimator.isRunning) {
                avatarAnimator.start()
            }
        } else if (TextUtils.isEmpty(userInfo?.userName)) {
            if (!inputAnimator.isRunning) {
                inputAnimator.start()
            }
        } else if (enabled) {
            if (!buttonAnimator.isRunning) {
                buttonAnimator.start()
            }
        }
    }

    private fun cancelButtonAnimation() {
        if (buttonAnimator.isRunning) {
            buttonAnimator.end()
        }
    }

    private fun randomizeUserName() {
        val random = Random()
        // The index comes from the list for the current gender, then the flag flips so the next
        // refresh uses the other list; an empty array makes nextInt throw.
        val length = if (isMale) maleNames!!.size else femaleNames!!.size
        val index = random.nextInt(length)
        val name = if (isMale) maleNames!![index] else femaleNames!![index]
        inputEdit!!.setText(name)
        inputEdit!!.setSelection(name.length)
        isMale = !isMale
    }

    private fun isUserNameChanged(): Boolean {
        val currentUser = UserManager.getInstance().currentUser
        // The comparison is case-sensitive, so "Anna" against "anna" counts as changed. It returns
        // false when either user is null, so no save is attempted.
        return currentUser != null
                && userInfo != null
                && !userInfo?.userName.equals(currentUser.userName, ignoreCase = false)
    }

    private fun saveUserProfile() {
        UserInfoRepository.updateUserAndProfile(userInfo,
                null,
                object : UserInfoRepository.UserInfoCallback {
                    override fun onSuccess(user: UserBaseInfo?, userProfile: UserProfileInfo?) {
                        if (isImmersiveMode()) {
                            return
                        }
                        // The flag is reset before onSaveSuccess so its both-done check can pass.
                        canSave = true
                        onSaveSuccess()
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        if (isImmersiveMode()) {
                            return
                        }
                        canSave = true
                        showSaveError(errorCode)
                    }
                })
    }

    private fun uploadSelfie() {
        // computeFromCode maps the source to the code sent with the upload; stickerId may still be
        // null.
        UserInfoRepository.uploadImage(imagePath, stickerId, computeFromCode(), object : UserInfoRepository.UploadCallback {
            // Only onFeedSaved completes the step; the URL passed here is ignored.
            override fun onUploaded(url: String?) {}

            override fun onFeedSaved(photo: PhotoList.Photo?) {
                if (isImmersiveMode()) {
                    return
                }
                canUpload = true
                // Clearing avatarUploaded keeps a repeated continue from uploading the same photo
                // again, and firstImage takes the saved photo's URL.
                avatarUploaded = false
                userInfo?.firstImage = photo?.mUrl
                onSaveSuccess()
            }

            override fun onFailure(errorCode: Int, errorMsg: String?) {
                if (isImmersiveMode()) {
                    return
                }
                canUpload = true
                showSaveError(errorCode)
            }
        })
    }

    private fun computeFromCode(): Int {
        return when (fromType) {
            FROM_DNA -> CODE_FROM_DNA
            FROM_MONEY_TREE -> CODE_FROM_MONEY_TREE
            // Bollywood and crown share one code; sticker-normal and unlisted values get the
            // normal code.
            FROM_BOLLYWOOD, FROM_CROWN_OR_MUSE -> CODE_FROM_BOLLYWOOD_CROWN
            else -> CODE_FROM_NORMAL
        }
    }

    private fun onSaveSuccess() {
        // Acts only when no request is still pending, that is when both flags are true.
        if (canSave && canUpload) {
            continueButton!!.isEnabled = true
            DialogHelper.dismissDialog(loadingDialog!!)
            showLongToast(R.string.snap_save_success)
            notifyShareListener()
        }
    }

    private fun showSaveError(errorCode: Int) {
        if (canSave && canUpload) {
            continueButton!!.isEnabled = true
            DialogHelper.dismissDialog(loadingDialog!!)
            // 101 means a missing picture; LOGIN_TOKEN_INVALID (301) also starts a token refresh;
            // 102 and 103 mean an upload failure; any other code gets the generic submit failure
            // message.
            when (errorCode) {
                101 -> showLongToast(R.string.sc_toast_feedback_pictures_do_not_exist)
                LOGIN_TOKEN_INVALID -> {
                    showLongToast(R.string.text_token_invalid)
                    reloginIfTokenInvalid()
                }
                102, 103 -> showLongToast(R.string.sc_toast_feedback_upload_failed)
                else -> showLongToast(R.string.sc_toast_feedback_submit_failed)
            }
        }
    }

    private fun reloginIfTokenInvalid() {
        if (UserManager.getInstance().currentUser != null) {
            // Refreshes the token with the current user's login model; ThirdLoginCallback passes a
            // successful result back to UserManager.
            val facade = LoginFacade(requireActivity(), ThirdLoginCallback())
            facade.refreshLoginToken(UserManager.getInstance().currentUser.toLoginModel(), PackageInfo.getAppType())
        }
    }

    private fun updateTitleMargin() {
        // A zero offset leaves the layout's margin untouched.
        if (titleView != null && titleOffset != 0) {
            val params = titleView!!.layoutParams as ViewGroup.MarginLayoutParams
            val tag = titleView!!.tag
            if (tag == null) {
                // remember the original top margin so repeated offsets don't accumulate
                titleView!!.tag = params.topMargin
            }
            // topMargin = original + offset + 28dp. For example, an original of 40px, an offset of
            // 100 and 28dp at 3x density (84px) give 224px.
            params.topMargin = titleView!!.tag as Int + titleOffset + DisplayUtils.dp2px(requireActivity(), 28f)
            titleView!!.layoutParams = params
        }
    }

    /**
     * Source name attached to every tracked event; the default source is split by the VIP flag.
     */
    private fun buildSourceName(): String {
        return when (fromType) {
            FROM_DNA -> "dna_test"
            FROM_MONEY_TREE -> "moneytree"
            FROM_BOLLYWOOD -> "bollywood"
            FROM_CROWN_OR_MUSE -> "crown"
            FROM_STICKER_NORMAL_PACK -> "sticker_normal"
            else -> if (isVip) "vip launch" else "normal"
        }
    }

    private fun requestPermissionWithRationale(message: String,
                                               permission: String,
                                               requestCode: Int) {
        val dialog = DialogHelper.showAlertBaseDialog(requireActivity(),
                getString(R.string.sc_dialog_request_permission_title),
                message,
                getString(R.string.sc_dialog_request_permission_button_deny),
                getString(R.string.sc_dialog_request_permission_button_allow),
                EmptyPermissionDialogListener,
                DialogInterface.OnClickListener { _, _ -> requestPermissions(arrayOf(permission), requestCode) })
        // Non-cancellable, so the user has to press deny or allow.
        dialog.setCancelable(false)
    }

    companion object {
        private const val KEY_FROM = "from"
        private const val EXTRA_STICKER_ID = "sticker_id"

        private const val FROM_NORMAL = 0
        private const val FROM_DNA = 1
        private const val FROM_MONEY_TREE = 2
        private const val FROM_BOLLYWOOD = 3
        private const val FROM_CROWN_OR_MUSE = 4
        private const val FROM_STICKER_NORMAL_PACK = 5

        private const val CODE_FROM_NORMAL = 0
        private const val CODE_FROM_DNA = 1
        private const val CODE_FROM_MONEY_TREE = 2
        private const val CODE_FROM_BOLLYWOOD_CROWN = 3

        private const val LOGIN_TOKEN_INVALID = 301

        private const val PICK_IMAGE_REQUEST = 4098
        private const val REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 8193
        private const val REQUEST_PERMISSION_CAMERA_SNAP = 8194

        /**
         * Factory that stores the source in arguments, where onCreate and the visibility callbacks
         * read it.
         */
        fun create(from:Int):SelfieNameFragment{
            val fragment=SelfieNameFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_FROM, from)
            fragment.arguments = bundle
            return fragment
        }
    }
}
