/*
 * Shows the join page of a sticker challenge, logs analytics for the page and its buttons, and on
 * "join" either hands a fixed sticker id back to its caller or opens the camera sticker screen.
 * setLayout reads the for-result flag, and initViews binds the views, places the title bar and
 * then calls resetScreenOrientation to attach the click listeners. A tap on join without camera
 * permission goes through a dialog and the system request, and onRequestPermissionsResult repeats
 * the same branch as the tap. The title bar's top margin starts at 24dp and becomes the notch
 * height once onCutoutResult reports a notch.
 */
package com.cydelor.challenge.sticker

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cydelor.challenge.ChallengeLauncher
import com.cydelor.challenge.R
import com.cydelor.challenge.base.BaseActivity
import com.cydelor.challenge.base.BaseActivityInfo
import com.cydelor.challenge.util.ActivityUtils
import com.cydelor.challenge.util.DialogHelper
import com.cydelor.challenge.util.PermissionUtils
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.DisplayUtils

/**
 * @description Bollywood贴纸活动页
 **/
class StickerBollywoodActivity : BaseActivity<BaseActivityInfo>() {

    companion object {
        /**
         * Sent both to the camera sticker screen and, as the "sticker_id" extra, back to a caller
         * that asked for a result.
         */
        private const val STICKER_ID = 1826
        private const val CAMERA_REQ_CODE = 4099
        private const val TO_PHOTO_REQUEST_CODE = 8194
    }

    private lateinit var titleBar: View
    private lateinit var mIvBack: ImageView
    private lateinit var mIvTitle: ImageView
    private lateinit var mIvTitleAnimation: ImageView
    private lateinit var mBtnGo: TextView
    /**
     * Read in setLayout; true makes join return RESULT_OK to the caller instead of opening the
     * camera.
     */
    private var forResult = false
    /**
     * One map shared by both listeners; each tap clears it first so it holds only that tap's
     * "type" and "click" keys.
     */
    private val eventParams = HashMap<String, String>()

    override fun initData() {
    }

    /**
     * Returns true when ClickUtils reports a fast double click, and the join listener then stops
     * early.
     */
    private fun setupWindow(): Boolean {
        return ClickUtils.isFastDoubleClick()
    }

    /**
     * Attaches the back and join listeners, so it must run after initViews has bound mIvBack and
     * mBtnGo.
     */
    private fun resetScreenOrientation() {
        mIvBack.setOnClickListener {
            eventParams.clear()
            eventParams["type"] = "bollywood"
            eventParams["click"] = "back"
            ChallengeLauncher.trackEventWithMap("activity_join_page_click", eventParams)
            onBackPressed()
        }

        mBtnGo.setOnClickListener {
            eventParams.clear()
            eventParams["type"] = "bollywood"
            eventParams["click"] = "join"
            ChallengeLauncher.trackEventWithMap("activity_join_page_click", eventParams)

            // The event is tracked before this guard, so a tap dropped as a double click is still
            // logged.
            if (setupWindow()) return@setOnClickListener
            // The dialog's allow button requests CAMERA with TO_PHOTO_REQUEST_CODE, the code
            // onRequestPermissionsResult waits for.
            if (!PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
                showPermissionDialog(getString(R.string.sc_request_permission_photos), Manifest.permission.CAMERA, TO_PHOTO_REQUEST_CODE)
                return@setOnClickListener
            }

            if (forResult) {
                setStickerResult()
                finish()
            } else {
                isWindowTranslucent()
            }
        }
    }

    /**
     * Opens the camera sticker screen with CAMERA_REQ_CODE, which onActivityResult matches to
     * close this page.
     */
    private fun isWindowTranslucent() {
        ChallengeLauncher.openCameraSticker(this, STICKER_ID, CAMERA_REQ_CODE)
    }

    private fun setStickerResult() {
        val data = Intent()
        data.putExtra("sticker_id", STICKER_ID)
        setResult(Activity.RESULT_OK, data)
    }

    override fun setLayout() {
        setContentView(R.layout.sc_activity_sticker_bollywood)
        // Read after setContentView; a missing extra gives false, so the camera path is the
        // default.
        forResult = intent.getBooleanExtra("extra_for_result", false)
    }

    override fun initViews() {
        titleBar = findViewById<View>(R.id.layout_title_bar)!!
        mIvBack = findViewById<ImageView>(R.id.iv_title_bar_left)!!
        mIvTitle = findViewById<ImageView>(R.id.iv_title)!!
        mIvTitleAnimation = findViewById<ImageView>(R.id.iv_title_animation)!!
        mBtnGo = findViewById<TextView>(R.id.tv_continue)!!

        // fix title bar
        val lp = titleBar.layoutParams as ViewGroup.MarginLayoutParams
        // 24dp margin until onCutoutResult supplies a notch height.
        lp.topMargin = DisplayUtils.dp2px(this, 24f)
        titleBar.layoutParams = lp

        mIvBack.visibility = View.VISIBLE
        mIvBack.setImageResource(R.drawable.sc_selector_title_bar_icon_back_white)
        ActivityUtils.setViewSizeByRatio(this, mIvTitle, 272, 120)
        ActivityUtils.setViewSizeByRatio(this, mIvTitleAnimation, 280, 160)
        resetScreenOrientation()
    }

    private fun showPermissionDialog(msg: String, permission: String, requestCode: Int) {
        // The dialog cannot be cancelled, so the user has to pick; deny does nothing and leaves
        // the page as it is.
        DialogHelper.showAlertBaseDialog(
            this,
            getString(R.string.sc_dialog_request_permission_title),
            msg,
            getString(R.string.sc_dialog_request_permission_button_deny),
            getString(R.string.sc_dialog_request_permission_button_allow),
            DialogInterface.OnClickListener { _, _ -> },
            DialogInterface.OnClickListener { _, _ -> PermissionUtils.requestPermission(this, permission, requestCode) }
        ).setCancelable(false)
    }

    override fun onCutoutResult(hasCutout: Boolean, rectNotch: Rect?, screenSize: Rect?) {
        super.onCutoutResult(hasCutout, rectNotch, screenSize)
        // With no notch rect the 24dp margin stays; with an 80px-tall notch the margin becomes
        // 80px.
        rectNotch?.let {
            val lp = titleBar.layoutParams as ViewGroup.MarginLayoutParams
            lp.topMargin = it.height()
            titleBar.layoutParams = lp
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a camera result that is not RESULT_OK, leaves the page open.
        if (requestCode == CAMERA_REQ_CODE && resultCode == Activity.RESULT_OK)
            finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a grant for TO_PHOTO_REQUEST_CODE goes on, to the camera or back to the caller. A denial or an empty
        // result leaves the page open, and the user has to tap again.
        if (requestCode == TO_PHOTO_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (forResult) {
                setStickerResult()
                finish()
            } else {
                isWindowTranslucent()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the camera or the permission dialog logs the
        // show event again.
        ChallengeLauncher.trackEventWithParams("activity_join_page_show", "type", "bollywood")
    }

}
