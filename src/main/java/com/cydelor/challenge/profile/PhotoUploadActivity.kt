/*
 * Previews one local image, lets the user choose public or private, uploads it and returns the
 * saved photo to the caller. start() passes the image path and sticker id as extras. setLayout
 * reads them, and it must run before initViews, whose Glide load and setupWindow listeners use
 * imagePath. ProgressManager reports upload progress keyed by that path into the shared
 * UploadProgressDialog. The repository callback then moves the dialog to 99 and then 100, reports
 * failures or finishes with RESULT_OK, and onDestroy removes the progress listener.
 */
package com.cydelor.challenge.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cydelor.challenge.R
import com.cydelor.challenge.api.UserInfoRepository
import com.cydelor.challenge.transfer.ProgressListener
import com.cydelor.challenge.transfer.ProgressManager
import com.cydelor.challenge.base.BaseActivity
import com.cydelor.challenge.base.BaseActivityInfo
import com.cydelor.challenge.bean.PhotoList
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.util.ActivityUtils
import com.cydelor.challenge.util.DialogHelper
import com.cydelor.challenge.widget.dialog.UploadProgressDialog
import com.cydelor.common.utils.LogUtils

/**
 * Upload the image
 *
 */
class PhotoUploadActivity : BaseActivity<BaseActivityInfo>() {
    private lateinit var titleBarLayout: View
    private lateinit var ivBack: ImageView
    private lateinit var ivPhoto: ImageView
    private lateinit var tvPrivacy: TextView
    private lateinit var switchPrivacy: Switch
    private lateinit var ivUpload: ImageView
    private lateinit var photoUploadDialog: UploadProgressDialog

    private lateinit var imagePath: String
    private var uploadedUrl: String? = null
    private var isPublic = true
    /**
     * This flag is set on the first back press, so the confirm dialog is shown at most once. Later
     * presses go straight to the default back handling.
     */
    private var quitDialogShown = false
    private var stickerId: String? = ""
    private var isFirstImageMissing = false // true when the current user has no first image yet

    private fun setupWindow() {
        ivBack.setOnClickListener {
            // Back clicks are ignored while isDeviceSupported is true.
            if (isDeviceSupported) {
                return@setOnClickListener
            }
            onBackPressed()
        }

        // With no first image yet, the switch cannot be toggled and stays in its initial public
        // state. Tapping its container only shows a toast.
        if (isFirstImageMissing) {
            switchPrivacy.isClickable = false
            findViewById<View>(R.id.rl_switch_container)!!.setOnClickListener {
                showLongToast(R.string.snap_tips_delete_last_public_photo)
            }
        }
        // The lambda parameter shadows the field, hence this.isPublic. initData then updates the
        // privacy label to match.
        switchPrivacy.setOnCheckedChangeListener { _, isPublic ->
            this.isPublic = isPublic
            initData()
        }
        ivUpload.setOnClickListener {
            // The upload goes ahead only when isDeviceSupported is false and hasNoNotch() is true.
            // resetScreenOrientation checks hasNoNotch() again before uploading.
            if (isDeviceSupported || !hasNoNotch()) {
                return@setOnClickListener
            }
            resetScreenOrientation()
        }
        // Progress for this image path drives the dialog. A value of 100 is skipped here, so the
        // bar reaches 100 only when onFeedSaved runs.
        ProgressManager.registerUploadListener(imagePath, object : ProgressListener {
            override fun onProgress(isComplete: Boolean, percentage: Int, bytesRead: Long, contentLength: Long) {
                LogUtils.logDebug("PhotoUpload", "isComplete = $isComplete, percentage = $percentage")
                if (percentage == 100) {
                    return
                }
                photoUploadDialog.setProgress(percentage)
            }
        })
    }

    private fun resetScreenOrientation() {
        if (hasNoNotch()) {
            photoUploadDialog.show()
            // The visibility argument is 1 for public and 0 for private. Each callback returns
            // early once the activity is finishing, so neither the dialog nor the result is
            // touched after finish.
            UserInfoRepository.uploadFile(imagePath, stickerId, if (isPublic) 1 else 0, 0, object: UserInfoRepository.UploadCallback {
                override fun onUploaded(url: String?) {
                    if (isFinishing) {
                        return
                    }
                    url?.let { uploadedUrl = it }
                    // Shows the dialog again if it is not showing when the file upload reports
                    // back.
                    if (!photoUploadDialog.isShowing) {
                        photoUploadDialog.show()
                    }
                    // Holds the bar at 99 between file upload and feed save, only when
                    // getProgress() returns 0.
                    if (photoUploadDialog.getProgress() == 0) {
                        photoUploadDialog.setProgress(99)
                    }
                }

                override fun onFeedSaved(photo: PhotoList.Photo?) {
                    if (isFinishing) {
                        return
                    }
                    photoUploadDialog.setProgress(100)
                    photoUploadDialog.dismiss()
                    showLongToast(R.string.snap_upload_success)
                    // The activity that started this one receives the saved photo under the
                    // "photo" extra, which may be null.
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra("photo", photo)
                    })
                    finish()
                }

                override fun onFailure(code: Int, message: String?) {
                    if (isFinishing) {
                        return
                    }
                    // Every branch dismisses the dialog. Code 101 reports a missing picture, 102
                    // and 103 report an upload failure, and 104 and any other code report a
                    // network error.
                    when (code) {
                        101 -> {
                            photoUploadDialog.dismiss()
                            showLongToast(R.string.sc_toast_feedback_pictures_do_not_exist)
                        }
                        102 -> {
                            photoUploadDialog.dismiss()
                            showLongToast(R.string.sc_toast_feedback_upload_failed)
                        }
                        103 -> {
                            photoUploadDialog.dismiss()
                            showLongToast(R.string.sc_toast_feedback_upload_failed)
                        }
                        104 -> {
                            photoUploadDialog.dismiss()
                            showLongToast(R.string.sc_toast_network_error)
                        }
                        else -> {
                            photoUploadDialog.dismiss()
                            showLongToast(R.string.sc_toast_network_error)
                        }
                    }
                }
            })
        }
    }

    private fun setTitleBarTopMargin(statusBarHeight: Int) {
        // The cast requires the title bar's parent to supply margin layout params.
        val layoutParams = titleBarLayout.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = statusBarHeight
        titleBarLayout.layoutParams = layoutParams
    }

    override fun setLayout() {
        setContentView(R.layout.sc_activity_photo_upload)
        // A missing extra becomes an empty path, which is then also the key for the progress
        // listener.
        imagePath = intent.getStringExtra("imagePath") ?: ""
        stickerId = intent.getStringExtra("sticker_id")
    }

    override fun initViews() {
        titleBarLayout = findViewById<View>(R.id.layout_title_bar)!!
        ivBack = findViewById<ImageView>(R.id.iv_title_bar_left)!!
        ivPhoto = findViewById<ImageView>(R.id.iv_photo)!!
        tvPrivacy = findViewById<TextView>(R.id.tv_privacy)!!
        switchPrivacy = findViewById<Switch>(R.id.switch_privacy)!!
        ivUpload = findViewById<ImageView>(R.id.iv_upload)!!

        photoUploadDialog = UploadProgressDialog(this@PhotoUploadActivity)

        setTitleBarTopMargin(ActivityUtils.getStatusBarHeight(this))
        ivBack.visibility = View.VISIBLE
        ivBack.setImageResource(R.drawable.sc_selector_title_bar_icon_back_white)
        Glide.with(this).load(imagePath).into(ivPhoto)
        switchPrivacy.isChecked = isPublic
        // This is read before setupWindow, which uses it to decide whether the switch is locked.
        isFirstImageMissing = UserManager.getInstance().currentUser?.firstImage.isNullOrEmpty()
        setupWindow()
    }

    override fun initData() {
        if (isPublic) {
            tvPrivacy.text = getString(R.string.snap_public)
        } else {
            tvPrivacy.text = getString(R.string.snap_privaty)
        }
    }

    override fun onCutoutResult(hasCutout: Boolean, topRect: Rect?, bottomRect: Rect?) {
        super.onCutoutResult(hasCutout, topRect, bottomRect)
        // When a top cutout rectangle is reported, its height replaces the status-bar height set
        // in initViews.
        if (topRect != null) {
            setTitleBarTopMargin(topRect.height())
        }
    }

    override fun onDestroy() {
        // This must use the same imagePath key that was passed to registerUploadListener. The
        // isInitialized check covers an activity destroyed before initViews created the dialog.
        ProgressManager.removeUploadListener(imagePath)
        if (::photoUploadDialog.isInitialized) {
            photoUploadDialog.dismiss()
        }
        super.onDestroy()
    }

    override fun onBackPressed() {
        if (!quitDialogShown) {
            quitDialogShown = true
            // Confirm finishes the activity, while cancel leaves it open, and the next back press
            // then exits through the default handling.
            DialogHelper.showConfirmCallbackDialog(
                    this,
                    getString(R.string.dialog_quit_with_save),
                    getString(R.string.sc_dialog_feedback_are_you_sure_leave_without_button_yes),
                    getString(R.string.sc_dialog_feedback_are_you_sure_leave_without_button_no),
                    object : DialogHelper.ConfirmCancelListener {
                        override fun onConfirm() {
                            finish()
                        }

                        override fun onCancel() {
                        }
                    }
            ).show()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        fun start(activity: Activity, imagePath: String, stickerId: String?, requestCode: Int) {
            val intent = Intent(activity,
                PhotoUploadActivity::class.java
            )
            // These extra keys must match the ones read in setLayout.
            intent.putExtra("imagePath", imagePath)
            intent.putExtra("sticker_id", stickerId)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
