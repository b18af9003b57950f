/*
 * Lets the user pick a replacement avatar from a grid and hands the chosen path back to the
 * calling screen. The caller opens it through start with the current avatar path. setLayout then
 * reads that path and the cached avatar list, and initViews builds a four-column grid over that
 * same list, shows a preview, wires the clicks and asks the server for a fresh list. imagePath
 * (the starting avatar) and selectedPath (the current choice) are compared to decide whether
 * anything changed. Saving returns RESULT_OK with the new path only then, and going back after a
 * change asks for confirmation first.
 */
package com.cydelor.challenge.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cydelor.challenge.R
import com.cydelor.challenge.api.ApiFactory
import com.cydelor.challenge.base.ApiCallback
import com.cydelor.challenge.base.BaseActivity
import com.cydelor.challenge.base.BaseActivityInfo
import com.cydelor.challenge.config.ChallengeConfig
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.server.response.BaseResponseModel
import com.cydelor.challenge.util.ActivityUtils
import com.cydelor.challenge.util.DialogHelper
import com.cydelor.challenge.widget.recyclerview.GridSpacingItemDecoration
import com.cydelor.challenge.widget.recyclerview.OnItemClickListener
import com.cydelor.common.utils.DisplayUtils
import com.cydelor.common.utils.JsonUtils

/**
 * 替换头像
 */
class AvatarEditActivity : BaseActivity<BaseActivityInfo>(), View.OnClickListener {

    companion object {
        /**
         * The "imagePath" extra written here is read back in setLayout, and the same key carries
         * the chosen path in the result Intent.
         */
        fun start(activity: Activity, avatarUrl: String, requestCode: Int) {
            val start = Intent(activity, AvatarEditActivity::class.java)
            start.putExtra("imagePath", avatarUrl)
            activity.startActivityForResult(start, requestCode)
        }
    }

    /**
     * The adapter keeps this same list instance, so the server refresh changes it in place with
     * clear and addAll instead of assigning a new list.
     */
    private lateinit var mAvatarList: ArrayList<String>
    private lateinit var mAdapter: AvatarAdapter
    private lateinit var mLayoutTitleBar: View
    private lateinit var mIvBack: ImageView
    private lateinit var mTvTitle: TextView
    private lateinit var mTvSave: TextView
    private lateinit var mLayoutAvatarAlert: View
    private lateinit var mIvAvatar: ImageView
    private lateinit var mViewDivider: View
    private lateinit var mRecyclerView: RecyclerView

    /**
     * Avatar path given by the caller; it stays fixed for the whole screen and is the baseline for
     * change detection.
     */
    private var imagePath: String? = null
    /**
     * Current choice; it starts equal to imagePath and is replaced on each grid tap.
     */
    private var selectedPath: String? = null

    override fun initViews() {
        mLayoutTitleBar = findViewById<View>(R.id.ll_title_bar)!!
        mIvBack = findViewById<ImageView>(R.id.iv_title_bar_left)!!
        mTvTitle = findViewById<TextView>(R.id.tv_title_bar_center)!!
        mTvSave = findViewById<TextView>(R.id.tv_title_bar_right)!!
        mLayoutAvatarAlert = findViewById<View>(R.id.ll_avatar_modify_alert)!!
        mIvAvatar = findViewById<ImageView>(R.id.iv_avatar)!!
        mViewDivider = findViewById<View>(R.id.view_divider_line)!!
        mRecyclerView = findViewById<RecyclerView>(R.id.rcv_avatar)!!

        // The status bar padding is applied only when isMarshmallowOrLater is true; notch devices
        // get extra padding later through onCutoutResult.
        if (isMarshmallowOrLater()) {
            applyStatusBarPadding(mLayoutTitleBar)
        }
        mIvBack.setImageResource(R.drawable.sc_selector_title_bar_icon_close)
        mTvTitle.setText(R.string.snap_title_edit_avatar)
        mTvSave.setText(R.string.profile_edit_save)

        // mAvatarList must already be filled by setLayout, or this lateinit read throws.
        mAdapter = AvatarAdapter(this, mAvatarList)
        // The span count of 4 must match the first argument of GridSpacingItemDecoration, or the
        // 8dp gaps are worked out for the wrong number of columns.
        val layoutManager = GridLayoutManager(this, 4)
        val itemDecoration = GridSpacingItemDecoration(4, DisplayUtils.dp2px(this, 8f), false, false)
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.addItemDecoration(itemDecoration)
        mRecyclerView.adapter = mAdapter

        // Skips the Glide load when the activity is already destroyed, because Glide.with needs a
        // live activity.
        if (!ActivityUtils.isActivityDestroyed(this)) {
            Glide.with(this).load(selectedPath)
                    .apply(RequestOptions()
                            .placeholder(R.drawable.sc_image_default_place_hold_432)
                            .error(R.drawable.sc_image_default_place_hold_432))
                    .into(mIvAvatar)
        }

        // The alert state is set from the cached list here and set again after the server list
        // arrives, because the outcome depends on the list contents.
        updateAvatarAlert()
        resetScreenOrientation()
        isWindowTranslucent()
    }

    @Suppress("UNCHECKED_CAST")
    override fun setLayout() {
        setContentView(R.layout.sc_activity_avatar_edit)

        imagePath = intent.getStringExtra("imagePath")
        selectedPath = imagePath
        // Init full Avatar list
        val avatarList = ChallengeConfig.getChatAvatarListData(this)
        // An empty cached string means no list was ever stored, so the grid starts empty instead
        // of parsing it.
        mAvatarList = if (avatarList.isEmpty())
            ArrayList()
        else
            JsonUtils.parseArray(avatarList, String::class.java) as ArrayList<String>
    }

    override fun initData() {}

    override fun onCutoutResult(hasNotch: Boolean, cutout: Rect?, screen: Rect?) {
        super.onCutoutResult(hasNotch, cutout, screen)
        // Adds the cutout height as top padding so the title bar sits below the notch.
        if (cutout != null) {
            setTopPadding(mLayoutTitleBar, cutout.height())
        }
    }

    private fun setupWindow(): Boolean {
        // Returns true only when a choice exists and its path does not contain the original. For
        // example, imagePath "a.png" with selectedPath "b.png" gives true, while both set to
        // "a.png" gives false, so nothing is reported as changed.
        return selectedPath != null && selectedPath?.contains(imagePath!!) == false
    }

    private fun resetScreenOrientation() {
        mIvBack.setOnClickListener(this)
        mTvSave.setOnClickListener(this)
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // A tap on the cell that is already selected does nothing, so the preview is not
                // reloaded.
                if (mAdapter.getSelectedPosition() == position) return
                mAdapter.setSelectedPosition(position)
                mAdapter.notifyDataSetChanged()
                // The path comes from the shared list, so after a server refresh the positions
                // point at the new entries.
                selectedPath = mAvatarList[position]
                Glide.with(this@AvatarEditActivity).load(selectedPath).into(mIvAvatar)
            }
        })
    }

    /**
     * 刷新头像列表
     */
    private fun isWindowTranslucent() {
        // The request runs only when hasNoNotch() is true; otherwise the cached list stays as is.
        if (!hasNoNotch()) return
        val uid = UserManager.getInstance().getCurrentUser().uid
        ApiFactory.createApiService().getHeadImageList(uid, UserManager.signUrl("/user/feed/local/head/img"))
                .enqueue(object : ApiCallback<BaseResponseModel<List<String>>>() {
                    override fun onSuccess(response: BaseResponseModel<List<String>>) {
                        // A null or empty reply leaves both the cache and the shown list
                        // untouched.
                        if (response.data.isNullOrEmpty()) return
                        ChallengeConfig.setChatAvatarListData(this@AvatarEditActivity, JsonUtils.toJson(response.data))
                        // The cache is written first, and the list is then swapped in place so the
                        // adapter sees the new items on the next notify.
                        mAvatarList.clear()
                        mAvatarList.addAll(response.data)
                        mAdapter.notifyDataSetChanged()
                        updateAvatarAlert()
                    }

                    // Failures and other response codes are ignored, so the cached list stays in
                    // use.
                    override fun onFail(errorCode: Int, errorMsg: String) {
                    }

                    override fun onOtherCode(response: BaseResponseModel<List<String>>) {
                    }
                })
    }

    override fun onBackPressed() {
        // Asks for confirmation only when the choice differs from the original; with no change,
        // back closes at once.
        if (setupWindow()) {
            DialogHelper.showConfirmCallbackDialog(this,
                    getString(R.string.dialog_quit_with_save),
                    getString(R.string.sc_dialog_feedback_are_you_sure_leave_without_button_yes),
                    getString(R.string.sc_dialog_feedback_are_you_sure_leave_without_button_no),
                    object : DialogHelper.ConfirmCancelListener {
                        // finish is called without setResult, so the caller gets the default
                        // cancelled result and the new choice is dropped.
                        override fun onConfirm() {
                            finish()
                        }

                        override fun onCancel() {}
                    }).show()
            return
        }
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The back icon goes through the same path as the system back key, confirmation
            // included.
            R.id.iv_title_bar_left -> onBackPressed()

            R.id.tv_title_bar_right -> finishWithResult()

        }
    }

    private fun finishWithResult() {
        // Returns RESULT_OK only when the choice differs from the original, so the caller never
        // gets a result for an unchanged avatar.
        if (setupWindow()) {
            // Finish activity with avatar path as result data for {onActivityResult}
            val data = Intent()
            data.putExtra("imagePath", selectedPath)
            setResult(Activity.RESULT_OK, data)
            finish()
            return
        }
        // With no change, the screen closes with the default cancelled result.
        finish()
    }

    private fun updateAvatarAlert() {
        // With no original path, there is nothing to compare against, so the alert and divider are
        // hidden and the grid gets an 8dp top gap.
        if (imagePath == null) {
            // No avatar path, hide alert
            mLayoutAvatarAlert.visibility = View.GONE
            mViewDivider.visibility = View.GONE
            // Adjust Recycler view margin
            val params = mRecyclerView.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = DisplayUtils.dp2px(this, 8f)
            mRecyclerView.layoutParams = params
            return
        }

        // The alert shows only when the list has items and none equals the original path. An empty
        // list falls through to the selection step below, where indexOf returns -1.
        if (mAvatarList.isNotEmpty() && !mAvatarList.contains(imagePath!!)) {
            // Should show alert
            mLayoutAvatarAlert.visibility = View.VISIBLE
            mViewDivider.visibility = View.VISIBLE
            // Adjust Recycler view margin
            val params = mRecyclerView.layoutParams as ViewGroup.MarginLayoutParams
            // With the alert and divider visible above it, the grid needs no extra top gap.
            params.topMargin = 0
            mRecyclerView.layoutParams = params
            return
        }

        // Select the current avatar in the list
        mAdapter.setSelectedPosition(mAvatarList.indexOf(imagePath!!))
        // The full refresh redraws every cell so that any earlier selection mark is cleared.
        mAdapter.notifyDataSetChanged()
        mLayoutAvatarAlert.visibility = View.GONE
        mViewDivider.visibility = View.GONE
        // Adjust Recycler view margin
        val params = mRecyclerView.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = DisplayUtils.dp2px(this, 8f)
        mRecyclerView.layoutParams = params
    }
}
