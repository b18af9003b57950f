/*
 * Shows one user's photos in a paged vertical list and lets the viewer add photos and act on
 * existing ones through an options dialog. onViewCreated binds the views, then runs initView,
 * initRecyclerView and setListeners in that order: the presenter and the footer-wrapped adapter
 * must exist before the list is attached and the first page is requested. The presenter's
 * mPhotoList is the shared model. The PhotoListView callbacks change it in place, push it into
 * photoAdapter, then refresh footerAdapter. A picked image is re-saved as a JPEG and handed to
 * PhotoUploadActivity, and the photo it returns is inserted at the top of the list.
 */
package com.cydelor.challenge.profile

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.challenge.ChallengeLauncher
import com.cydelor.challenge.R
import com.cydelor.challenge.base.ActivityNavigator
import com.cydelor.challenge.base.BaseFragment
import com.cydelor.challenge.bean.PhotoList
import com.cydelor.challenge.config.UserManager
import com.cydelor.challenge.push.im.emoji.NetworkImagePreviewActivity
import com.cydelor.challenge.util.ActivityUtils
import com.cydelor.challenge.util.DialogHelper
import com.cydelor.challenge.util.FileUtils
import com.cydelor.challenge.util.ImageFileHelper
import com.cydelor.challenge.util.PackageInfo
import com.cydelor.challenge.util.PermissionUtils
import com.cydelor.challenge.util.ToastUtils
import com.cydelor.challenge.widget.recyclerview.FooterWrapperAdapter
import com.cydelor.common.utils.CollectionUtils
import com.cydelor.common.utils.DisplayUtils
import com.cydelor.common.utils.NetworkUtils
import com.cydelor.common.utils.StringUtils
import com.cydelor.common.utils.bitmap.BitmapUtils
import com.cydelor.login.LoginFacade
import com.cydelor.login.server.LoginResultModel
import com.cydelor.login.thirdLogin.ThirdLoginListener
import com.cydelor.login.thirdLogin.UserInfoFromThirdPart

/**
 * Implements PhotoListView so the presenter can drive this screen. A host can attach a
 * FragmentListener to learn when the list becomes empty and when it can scroll.
 */
class UserPhotoFragment : BaseFragment(), PhotoListView {

    companion object {
        /**
         * Stores userId under "user_id". initView reads it back to set the presenter's target and
         * to decide multi-select mode. A null id is stored as null and reaches setTargetUid
         * unchanged.
         */
        fun newInstance(userId: String?): UserPhotoFragment {
            val fragment = UserPhotoFragment()
            val args = Bundle()
            args.putString("user_id", userId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Created in initView during onViewCreated, so touching it earlier throws
     * UninitializedPropertyAccessException. refresh checks isInitialized for this reason.
     */
    private lateinit var presenter: UserPhotoPresenter
    /**
     * Optional host callback. While it is null, empty-state and scroll events are dropped.
     */
    private var fragmentListener: FragmentListener? = null

    /**
     * This wrapper, not photoAdapter, is the adapter set on the RecyclerView. After every data
     * change it is the one that receives notifyDataSetChanged.
     */
    private var footerAdapter: FooterWrapperAdapter? = null
    /**
     * Built lazily by the first showPhotoOptions call and reused after that, so its listener is
     * registered only once.
     */
    private var photoOptionsDialog: PhotoMenuDialog? = null
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var photoAdapter: ProfilePhotoAdapter
    private lateinit var ivFooterLoading: ImageView
    /**
     * Loading row inside the footer. It is toggled together with tvFooterEnd and
     * tvFooterClickToMore so that only one of the three footer states is visible.
     */
    private lateinit var rlLoading: RelativeLayout


    private lateinit var tvFooterEnd: TextView
    private lateinit var tvFooterClickToMore: TextView
    private lateinit var footerView: View

    private lateinit var viewNetworkError: View
    private lateinit var viewNoPhoto: View
    private lateinit var rcPhotoList: RecyclerView
    private lateinit var tvRetry: TextView
    private lateinit var tvUploadPhoto: TextView
    private lateinit var tvNoPhotoTips: TextView
    private lateinit var pbLoading: ProgressBar

    /**
     * Starts empty and is handed to photoAdapter at construction. showPhotos replaces it only when
     * a page has items.
     */
    private var photos: List<PhotoList.Photo> = ArrayList()

    interface FragmentListener {
        fun onEmptyStateChanged(isEmpty: Boolean)
        fun onScrollableChanged(scrollable: Boolean)
    }

    /**
     * Builds the presenter, the footer view and the adapters. It must run before initRecyclerView,
     * which attaches footerAdapter and may call presenter.
     */
    private fun initView() {
        val userId = arguments?.getString("user_id")
        presenter = UserPhotoPresenter(UserManager.getInstance().appContext, this)
        presenter.setTargetUid(userId)

        // The footer row is inflated once here and added to footerAdapter at the end of this
        // method. The same view instance then shows the "more", loading and end states.
        footerView = LayoutInflater.from(context).inflate(R.layout.item_footer_in_photo_feed, null, false)
        tvFooterEnd = footerView.findViewById<TextView>(R.id.tv_end)!!
        tvFooterClickToMore = footerView.findViewById<TextView>(R.id.tv_click_to_more)!!
        ivFooterLoading = footerView.findViewById<ImageView>(R.id.iv_loading)!!
        rlLoading = footerView.findViewById<RelativeLayout>(R.id.rl_loading)!!
        // A manual page load. When offline it only shows a toast. Otherwise it swaps the footer to
        // a spinning loader before asking for the next page, and showPhotos resets the footer when
        // the page arrives.
        tvFooterClickToMore.setOnClickListener {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                ToastUtils.showShortToast(context!!, DisplayUtils.getString(context, R.string.toast_network_error_and_retry))
            } else {
                tvFooterClickToMore.visibility = View.GONE
                tvFooterEnd.visibility = View.GONE
                rlLoading.visibility = View.VISIBLE
                val anim = AnimationUtils.loadAnimation(context, R.anim.anim_loading_rotate)
                ivFooterLoading.setAnimation(anim)
                ivFooterLoading.startAnimation(anim)
                presenter.loadNextPage()
            }
        }
        photoAdapter = ProfilePhotoAdapter(UserManager.getInstance().appContext, photos)
        // Multi-select is on only when the viewed id equals the current user's uid. If both the id
        // and the current user are null, the comparison is also true.
        photoAdapter.setMultiSelectMode(userId == UserManager.getInstance().currentUser?.uid)
        footerAdapter = FooterWrapperAdapter(photoAdapter)
        footerAdapter!!.addFooter(footerView)
    }


    /**
     * On an offline start it shows a toast and calls showLoading, which here reveals the
     * network-error view and its retry button. Otherwise it requests the first page.
     */
    private fun initRecyclerView() {
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rcPhotoList.layoutManager = layoutManager
        rcPhotoList.adapter = footerAdapter
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showShortToast(context!!, DisplayUtils.getString(context, R.string.toast_network_error_and_retry))
            showLoading()
        } else {
            presenter.loadNextPage()
        }
    }

    private fun openGallery() {
        ActivityUtils.pickImageFromFragment(this, 4098)
    }

    private fun openCamera() {
        ChallengeLauncher.openCameraFromPhotoPublish(activity, 4099)
    }


    private fun setListeners() {
        rcPhotoList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var scrollingDown = false
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Keeps the direction of the latest scroll step. Only a downward step (dy > 0) can
                // trigger an automatic page load.
                scrollingDown = dy > 0
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When scrolling stops, the host is told whether the last visible adapter
                    // position is above 1, meaning at least the third row is on screen. The footer
                    // counts as a row. For example, with two photos plus the footer fully visible,
                    // position 2 gives true.
                    val lastVisibleItemPosition = getLayoutManager().findLastVisibleItemPosition()
                    fragmentListener?.onScrollableChanged(lastVisibleItemPosition > 1)
                }
                // Load the next page once the list has been scrolled down to its end.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollingDown
                        && rcPhotoList.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                        >= recyclerView.computeVerticalScrollRange() && presenter.mPhotoList != null
                        && presenter.mPhotoList!!.mCurrPage < presenter.mPhotoList!!.mTotalPage) {
                    // Reached only when scrolling has stopped, the last step went down, extent
                    // plus offset covers the whole range (for example 800 + 1200 >= 2000), a page
                    // is loaded, and mCurrPage is below mTotalPage. For example, page 2 of 3 loads
                    // more, while page 3 of 3 does not.
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        ToastUtils.showShortToast(context!!, DisplayUtils.getString(context, R.string.toast_network_error_and_retry))
                    } else {
                        tvFooterClickToMore.visibility = View.GONE
                        tvFooterEnd.visibility = View.GONE
                        rlLoading.visibility = View.VISIBLE
                        val anim = AnimationUtils.loadAnimation(context, R.anim.anim_loading_rotate)
                        ivFooterLoading.setAnimation(anim)
                        ivFooterLoading.startAnimation(anim)
                        presenter.loadNextPage()
                    }
                }
            }
        })
        // Retry hides the error view and asks for the next page. The list itself becomes visible
        // again only once showPhotos runs.
        tvRetry.setOnClickListener(View.OnClickListener {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                ToastUtils.showShortToast(context!!, DisplayUtils.getString(context, R.string.toast_network_error_and_retry))
                return@OnClickListener
            }
            viewNetworkError.visibility = View.GONE
            presenter.loadNextPage()
        })
        tvUploadPhoto.setOnClickListener {
            requestPickPhoto()
        }
        // Photo clicks open the full-size preview. A visibility action opens the options dialog
        // for that row.
        photoAdapter.setClickListener(object : ProfilePhotoAdapter.OnPhotoActionListener {
            override fun onPhotoClick(position: Int) {
                showImagePreview(photoAdapter.getData()?.get(position)!!.mUrl)
            }

            override fun onVisibilityChanged(position: Int, visible: Boolean) {
                showPhotoOptions(position, visible)
            }
        })
    }

    /**
     * Answers the view contract with the host activity's destroyed state. requireActivity throws
     * if the fragment is detached.
     */
    override fun isEmpty(): Boolean {
        return ActivityUtils.isActivityDestroyed(requireActivity())
    }

    /**
     * A snap-lite build uses the camera and needs CAMERA; other builds use the gallery and need
     * WRITE_EXTERNAL_STORAGE. Without the permission it shows the rationale dialog and returns,
     * and onRequestPermissionsResult opens the matching source once access is granted, using the
     * same request code.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    fun requestPickPhoto() {
        if (PackageInfo.isSnapLiteApp()) {
            if (!PermissionUtils.hasPermission(requireActivity(), Manifest.permission.CAMERA)) {
                showPermissionRationale(getString(R.string.sc_request_permission_photos),
                        Manifest.permission.CAMERA, 8194)
                return
            }
            openCamera()
        } else {
            if (!PermissionUtils.hasPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.sc_request_permission_photos),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, 8193)
                return
            }
            openGallery()
        }
    }

    fun getLayoutManager(): LinearLayoutManager {
        return layoutManager
    }

    /**
     * The isInitialized guard lets hosts call this before onViewCreated; it returns false until
     * the layout manager exists.
     */
    fun hasMultiplePhotos(): Boolean {
        return ::layoutManager.isInitialized && layoutManager.findLastVisibleItemPosition() > 1
    }

    fun scrollToTop() {
        rcPhotoList.scrollToPosition(0)
    }

    /**
     * The gallery result (4098) is resolved to a file path, decoded down-sampled, re-saved as a
     * JPEG and passed to PhotoUploadActivity with an empty sticker id. The upload result (4128)
     * carries the new photo under "photo".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 4098) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                val uri = intent.data
                val path = FileUtils.getPathFromUri(requireActivity(), uri)
                // A content URI that cannot be resolved to a file path ends here with a toast, and
                // no upload is started.
                if (path == null || path.isEmpty()) {
                    showLongToast(R.string.sc_toast_feedback_pictures_do_not_exist)
                    return
                }
                val bitmap = BitmapUtils.decodeSampledBitmap(path, 960, 960)
                val finalPath = ImageFileHelper.saveJpeg(bitmap)
                if (finalPath == null || finalPath.isEmpty()) {
                    showLongToast(R.string.sc_toast_feedback_pictures_do_not_exist)
                    return
                }
                PhotoUploadActivity.start(requireActivity(), finalPath, "", 4128)
            }
        } else if (requestCode == 4128 && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                val photo = intent.getSerializableExtra("photo")
                if (photo != null) {
                    // The new photo goes to index 0 so the newest upload is listed first. If
                    // mPhotoList or its list is null, the insert is skipped but the adapter is
                    // still refreshed.
                    presenter.mPhotoList?.mList?.add(0, photo as PhotoList.Photo)
                    photoAdapter.setPhotos(presenter.mPhotoList?.mList)
                    footerAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_profile_photo, container, false)
    }

    /**
     * Only the first grant result is read, because showPermissionRationale requests exactly one
     * permission. A denial or an empty result, such as a cancelled request, opens nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            8193 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery()
                }
            }
            8194 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera()
                }
            }
        }
    }


    /**
     * The views must be bound before initView, initRecyclerView and setListeners run, since all
     * three use these fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewNetworkError = view.findViewById<View>(R.id.view_network_error)!!
        viewNoPhoto = view.findViewById<View>(R.id.view_no_photo)!!
        rcPhotoList = view.findViewById<RecyclerView>(R.id.rc_photo_list)!!
        tvRetry = view.findViewById<TextView>(R.id.tv_retry)!!
        tvUploadPhoto = view.findViewById<TextView>(R.id.tv_upload_photo)!!
        tvNoPhotoTips = view.findViewById<TextView>(R.id.tv_no_photo_tips)!!
        pbLoading = view.findViewById<ProgressBar>(R.id.pb_loading)!!
        initView()
        initRecyclerView()
        setListeners()
    }

    /**
     * A blank URL opens nothing.
     */
    private fun showImagePreview(imageUrl: String) {
        if (!StringUtils.isEmpty(imageUrl)) {
            val info = NetworkImagePreviewActivity.ActivityBundleInfo()
            info.imageUrl = imageUrl
            ActivityNavigator.startActivityFromFragment(this, NetworkImagePreviewActivity::class.java, info)
        }
    }

    /**
     * Runs when the login token is rejected. Snap-lite builds revalidate in place and reload the
     * next page on success, while errors and cancels are ignored. Other builds open the login
     * screen with request code 1, and onActivityResult here does not match that code.
     */
    override fun refresh() {
        activity ?: return
        showMessage(DisplayUtils.getString(context, R.string.text_token_invalid))
        if (PackageInfo.isSnapLiteApp()) {
            LoginFacade.validateLoginToken(requireActivity(), object : ThirdLoginListener {
                override fun onLoginSuccess(loginResultModel: LoginResultModel?, isNewIdentifier: Boolean) {
                    UserManager.getInstance().onLogin(loginResultModel)
                    if (::presenter.isInitialized) {
                        presenter.loadNextPage()
                    }
                }

                override fun onError(errorMessage: Int, errorCode: String?) {}
                override fun cancel() {}
                override fun onUserInfo(userInfoFromThirdPart: UserInfoFromThirdPart?) {}
            }, PackageInfo.getAppType())
        } else {
            ChallengeLauncher.openLoginFromFragment(this, 1)
        }
    }

    /**
     * The value passed as photoId comes from the adapter's row position. The dialog's actions,
     * however, read photoAdapter.selectedPosition. If context is null the dialog stays null,
     * nothing shows, and the next call tries to build it again.
     */
    private fun showPhotoOptions(photoId: Int, visible: Boolean) {
        if (photoOptionsDialog == null) {
            photoOptionsDialog = context?.let { PhotoMenuDialog(it) }

            photoOptionsDialog?.setListener(object : PhotoMenuDialog.PhotoMenuListener {
                override fun onDelete() {
                    // Deletion needs a confirmation tap, and the second button does nothing. The
                    // photo is read at the moment of confirming, so selectedPosition must still
                    // point at it.
                    DialogHelper.showTwoButtonDialog(context,
                            getString(R.string.snap_tips_delete_confirm),
                            getString(R.string.sc_dialog_feedback_delete_picture_button_delete),
                            getString(R.string.sc_dialog_feedback_delete_picture_button_cancel),
                            DialogInterface.OnClickListener { _, _ ->
                                photoAdapter.getData()?.get(photoAdapter.selectedPosition)?.let {
                                    presenter.deletePhoto(it.mId)
                                }
                            },
                            DialogInterface.OnClickListener { _, _ -> }
                    )
                }

                override fun onAppeal() {
                    val photo = photoAdapter.getData()?.get(photoAdapter.selectedPosition)!!
                    presenter.appealPhoto(photo.mId)
                }

                // The boolean becomes 1 or 0 and is sent only if it differs from mIsVisible, so
                // choosing the current state makes no request. updateRange applies the change once
                // the presenter reports back.
                override fun onVisibilityChanged(isVisible: Boolean) {
                    val photo = photoAdapter.getData()?.get(photoAdapter.selectedPosition)!!
                    val visibility = if (isVisible) 1 else 0
                    if (visibility != photo.mIsVisible) {
                        val photo = photoAdapter.getData()?.get(photoAdapter.selectedPosition)!!
                        presenter.editPhotoVisible(photo.mId, visibility)
                    }
                }
            })
        }
        photoOptionsDialog?.showWithState(photoId, visible)
    }

    /**
     * Shows the appeal toast, sets mStatus to 4 on every photo whose mId equals the argument, and
     * then redraws the list.
     */
    override fun setProgress(uploadType: Int) {
        showToast(R.string.sc_toast_appeal_successfully)
        for (photo in presenter.mPhotoList!!.mList) {
            if (photo.mId == uploadType) {
                photo.mStatus = 4
            }
        }
        photoAdapter.setPhotos(presenter.mPhotoList?.mList)
        footerAdapter?.notifyDataSetChanged()
    }

    /**
     * An empty page shows the empty state, with the upload button only on the current user's own
     * profile. Otherwise it shows the list and sets the footer from the page counters: page 1 of 3
     * shows "click to more", and page 3 of 3 shows the end marker. The host is told whether the
     * page is empty in both cases.
     */
    override fun showPhotos(photoList: PhotoList) {
        if (CollectionUtils.isEmpty(photoList.mList)) {
            if (presenter.getTargetUid() == UserManager.getInstance().currentUser.uid) {
                tvNoPhotoTips.text = getString(R.string.snap_tips_photo_empty)
                tvUploadPhoto?.visibility = View.VISIBLE
            } else {
                tvNoPhotoTips.text = getString(R.string.snap_tips_other_photo_empty)
                tvUploadPhoto?.visibility = View.GONE
            }
            viewNetworkError.visibility = View.GONE
            viewNoPhoto?.visibility = View.VISIBLE
            rcPhotoList.visibility = View.GONE
        } else {
            photos = photoList.mList
            photoAdapter.setPhotos(photos)
            footerAdapter?.notifyDataSetChanged()
            viewNetworkError.visibility = View.GONE
            viewNoPhoto.visibility = View.GONE
            rcPhotoList.visibility = View.VISIBLE
            if (photoList.mTotalPage > photoList.mCurrPage) {
                tvFooterClickToMore.visibility = View.VISIBLE
                tvFooterEnd.visibility = View.GONE
                rlLoading.visibility = View.GONE
            } else {
                tvFooterEnd.visibility = View.VISIBLE
                tvFooterClickToMore.visibility = View.GONE
                rlLoading.visibility = View.GONE
            }
        }
        fragmentListener?.onEmptyStateChanged(CollectionUtils.isEmpty(photoList.mList))
    }

    /**
     * Applies a visibility change the server has confirmed to each photo with a matching id, then
     * redraws.
     */
    override fun updateRange(photoId: Int, visible: Int) {
        for (photo in presenter.mPhotoList!!.mList) {
            if (photo.mId == photoId) {
                photo.mIsVisible = visible
            }
        }
        photoAdapter.setPhotos(presenter.mPhotoList?.mList)
        footerAdapter?.notifyDataSetChanged()
    }

    /**
     * Shows the network-error view with its retry button and hides both the list and the empty
     * view.
     */
    override fun showLoading() {
        viewNetworkError.visibility = View.VISIBLE
        viewNoPhoto.visibility = View.GONE
        rcPhotoList.visibility = View.GONE
    }

    /**
     * If nothing is loaded yet, it fetches a page instead of inserting the photo. Otherwise it
     * inserts at the top and moves mCurrPage forward when the list outgrows the loaded pages. For
     * example, with a page size of 20 on page 1, a 21st item makes it page 2. It then redraws and
     * scrolls to the top.
     */
    fun addPhoto(photo: PhotoList.Photo) {
        if (presenter.mPhotoList == null) {
            presenter.loadNextPage()
        } else {
            presenter.mPhotoList!!.mList?.add(0, photo)
            if (presenter.mPhotoList!!.mList!!.size > presenter.mPhotoList!!.mPageSize * presenter.mPhotoList!!.mCurrPage) {
                presenter.mPhotoList!!.mCurrPage++
            }
            showPhotos(presenter.mPhotoList!!)
            rcPhotoList.scrollToPosition(0)
        }
    }

    /**
     * Same pipeline as the gallery branch of onActivityResult, except that it forwards the
     * "sticker_id" extra, which may be null, to PhotoUploadActivity.
     */
    fun uploadPickedPhoto(resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            val uri = intent.data
            val stickerId = intent.getStringExtra("sticker_id")
            val path = FileUtils.getPathFromUri(requireActivity(), uri)
            if (path == null || path.isEmpty()) {
                showLongToast(R.string.sc_toast_feedback_pictures_do_not_exist)
                return
            }
            val bitmap = BitmapUtils.decodeSampledBitmap(path, 960, 960)
            val finalPath = ImageFileHelper.saveJpeg(bitmap)
            if (finalPath == null || finalPath.isEmpty()) {
                showLongToast(R.string.sc_toast_feedback_pictures_do_not_exist)
                return
            }
            PhotoUploadActivity.start(requireActivity(), finalPath, stickerId, 4128)
        }
    }

    /**
     * The argument is not read. Outside immersive mode this shows pbLoading, and hideLoading hides
     * it again.
     */
    override fun setHasMore(hasMore: Boolean) {
        if (isImmersiveMode) {
            return
        }
        pbLoading.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        if (isImmersiveMode) {
            return
        }
        pbLoading.visibility = View.GONE
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. Deny does nothing. Allow
     * calls the fragment's own requestPermissions, so the result comes back to
     * onRequestPermissionsResult here.
     */
    private fun showPermissionRationale(message: String, permission: String, requestCode: Int) {
        DialogHelper.showAlertBaseDialog(requireActivity(),
                getString(R.string.sc_dialog_request_permission_title),
                message,
                getString(R.string.sc_dialog_request_permission_button_deny),
                getString(R.string.sc_dialog_request_permission_button_allow),
                DialogInterface.OnClickListener { _, _ -> },
                DialogInterface.OnClickListener { _, _ -> requestPermissions(arrayOf(permission), requestCode) })
                .setCancelable(false)
    }

    override fun showErrorCode(photoId: Int) {
        if (isImmersiveMode) {
            return
        }
        // Remove every photo with the given id; index counts the items already removed.
        var index = 0
        // The index range is fixed when the loop starts. For ids [5,7,5] and photoId 5: i=0
        // removes slot 0, leaving [7,5]; i=1 checks slot 0 (7) and keeps it; i=2 checks slot 1 (5)
        // and removes it, leaving [7].
        for (i in presenter.mPhotoList!!.mList.indices) {
            if (presenter.mPhotoList!!.mList[i - index].mId == photoId) {
                presenter.mPhotoList!!.mList.removeAt(i - index)
                index++
            }
        }
        // When nothing remains, the empty view is shown directly. This does not update the tip
        // text or notify fragmentListener.
        if (presenter.mPhotoList?.mList!!.size > 0) {
            photoAdapter.setPhotos(presenter.mPhotoList?.mList)
            footerAdapter?.notifyDataSetChanged()
        } else {
            viewNetworkError.visibility = View.GONE
            viewNoPhoto.visibility = View.VISIBLE
            rcPhotoList.visibility = View.GONE
        }
    }

    /**
     * Replaces any earlier listener. Setting it before the first page arrives lets the host
     * receive the initial empty-state event.
     */
    fun setFragmentListener(onFragmentEventListener: FragmentListener) {
        this.fragmentListener = onFragmentEventListener
    }

}
