/*
 * Builds a home header with a banner carousel of TemplateItem entries plus camera, edit and
 * subscribe buttons. Each tap is routed to a HomeNavigator screen or to the subscribe screen.
 * Construction inflates the layout, wires the buttons and banner, and shows the empty placeholder
 * until setData supplies items. OnBannerClick shows an interstitial first unless the item's
 * toolTab is CAMERA_EDIT, and handleBannerClickEvent then picks the destination from toolTab. When
 * registered as a LifecycleObserver, the annotated methods forward start, stop and destroy to the
 * banner.
 */
package com.cydelor.justshot.home.view

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.melnetor.gallery.util.ClickThrottle
import com.cydelor.AppConfig
import com.cydelor.justshot.base.BaseActivity
import com.cydelor.justshot.home.HomeNavigator
import com.cydelor.justshot.home.adapter.HomeBannerAdapter
import com.cydelor.justshot.home.banner.Banner
import com.cydelor.justshot.home.banner.BannerAdapter
import com.cydelor.justshot.home.banner.CircleIndicator
import com.cydelor.justshot.home.banner.OnBannerListener
import com.cydelor.justshot.home.banner.OnPageChangeListener
import com.cydelor.justshot.home.manager.InterstitialAdManager
import com.cydelor.justshot.subscribe.SubscribeActivity
import com.cydelor.justshot.template.bean.TemplateItem
import com.cydelor.onevent.OneEventLogger
import com.cydelor.util.AppPrefs

import sweetsnap.lite.snapchat.R

class HomeBannerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr),
    View.OnClickListener,
    OnBannerListener<TemplateItem>,
    LifecycleObserver {

    private lateinit var mBannerView: Banner<TemplateItem>
    private lateinit var mBannerAdapter: BannerAdapter<TemplateItem>

    private lateinit var mEmpty: ImageView
    private var mData: List<TemplateItem>? = null

    private lateinit var mCamera: ConstraintLayout
    private lateinit var mEdit: ConstraintLayout
    private lateinit var sub_btn: TextView

    private lateinit var mLogoView: ImageView

    /**
     * Order matters: initView and initBanner must assign the lateinit views before showLoading
     * reads mEmpty.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.home_banner_view, this)
        initView()
        initBanner()
        showLoading()
    }

    /**
     * Unwraps one ContextWrapper layer when the context is not itself a BaseActivity, and the cast
     * to BaseActivity is unchecked. Returns null for a finishing or destroyed activity, so callers
     * skip navigation.
     */
    private fun getCurrentActivity(): BaseActivity? {
        if (context == null) return null
        val cur = if (context !is BaseActivity && context is ContextWrapper) {
            (context as ContextWrapper).baseContext
        } else context
        return (cur as BaseActivity).takeIf { !it.isFinishing && !it.isDestroyed }
    }

    /**
     * A null item is ignored. When extraObject or its toolTab is null, the template edit camera
     * opens instead. A toolTab matching none of the constants falls into the empty else branch.
     */
    private fun handleBannerClickEvent(item: TemplateItem?, position: Int) {
        item ?: return
        item.extraObject?.toolTab?.let {
            when (it) {
                FX -> {
                    getCurrentActivity()?.let { HomeNavigator.openFxTemplate(it) }//去到FX页面
                }
                CAMERA_EDIT -> {
                    getCurrentActivity()?.let { activity ->
                        item.extraObject!!.stickerId?.let {
                            // Before the camera opens, saves the item's sticker id and copies the
                            // current sticker state into the last-state preference. Without a
                            // stickerId the stored preferences stay as they are.
                            AppPrefs.setCameraStickerId(it.toInt())
                            AppPrefs.setLastCameraStickerState(AppPrefs.getCameraStickerState())
                        }
                        HomeNavigator.openCamera(activity)
                    }
                }
                CUTOUT_EDIT -> {
                    getCurrentActivity()?.let { HomeNavigator.openTemplateAlbum(it, item) }//去相册
                }
                BEAUTY_EDIT -> {
                    getCurrentActivity()?.let {
                        HomeNavigator.pickPhotoForEditor(it, BEAUTY_EDIT_MODE, item)
                    }
                }
                ENHANCE_EDIT -> {
                    // Unlike the other branches, this passes the view's context directly and does
                    // not check the activity state.
                    HomeNavigator.openGalleryWithTemplate(context, item)//去相册
                }
                PICTURE_EDIT -> {
                    getCurrentActivity()?.let {
                        HomeNavigator.pickPhotoForEditor(it, PICTURE_EDIT_MODE, item)
                    }
                }
                else -> {
                }
            }
        } ?: run {
            getCurrentActivity()?.let { HomeNavigator.openTemplateEditCamera(it, item) }
        }

    }

    private fun initBanner() {
        mBannerView = findViewById(R.id.banner)!!
        mEmpty = findViewById(R.id.empty)!!
        mBannerAdapter = HomeBannerAdapter()
        mBannerView.setAdapter(mBannerAdapter)
        mBannerView.setOnBannerListener(this)
        mBannerView.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            // Clears the Glide request on a banner image when its holder leaves the window, so
            // that page stops loading into the ImageView.
            override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder?) {
                holder ?: return
                if (holder is BannerAdapter.BannerImageHolder) {
                    Glide.with(context).clear(holder.imageView)
                }
            }
        })
    }

    private fun initView() {
        mCamera = findViewById(R.id.camera)!!
        mEdit = findViewById(R.id.edit)!!
        sub_btn = findViewById(R.id.sub_btn)!!
        mCamera.setOnClickListener(this)
        mEdit.setOnClickListener(this)
        sub_btn.setOnClickListener(this)
        mLogoView = findViewById(R.id.iv_snap)!!

        mLogoView.visibility = GONE

    }


    private fun jumpCamera() {
        getCurrentActivity()?.let {
           HomeNavigator.openCamera(it)
        }
    }

    /**
     * Navigation runs inside the interstitial callback, so the activity is looked up again after
     * the ad instead of before it.
     */
    private fun jumpGalleryByEdit(fromType: Int, item: TemplateItem?) {
        InterstitialAdManager.getInstance().showJumpToSecondPageInterstitial({
            getCurrentActivity()?.let {
                HomeNavigator.pickPhotoForEditor(it, fromType, item)
            }
        }, 1)
    }


    private fun jumpSubscribe() {
        OneEventLogger.onEvent(context, "home_3dayfree_click")
        OneEventLogger.onEventWithValue(context, "home_module_click", "3dayfree")
        // Records the time of this jump in epoch milliseconds under sp_key_last_jump_to_sub.
        AppConfig.getInstance().saveLong("sp_key_last_jump_to_sub", System.currentTimeMillis())
        getCurrentActivity()?.let {
            val intent = Intent(it, SubscribeActivity::class.java).apply {
                putExtra("key_first_launch", false)
                putExtra("key_from_activity", "homePage")
            }
            it.startForResult(intent)
        }
    }

    override fun onClick(v: View?) {
        v ?: return
        // One throttle check guards all three buttons, so a dropped tap logs no analytics and does
        // not navigate.
        if (!ClickThrottle.canClick()) return
        when (v.id) {
            R.id.camera -> {
                OneEventLogger.onEvent(context, "home_ToolCamera_click")
                OneEventLogger.onEventWithValue(context, "home_module_click", "toolCamera")
                jumpCamera()
            }
            R.id.edit -> {
                OneEventLogger.onEvent(context, "home_PicEdit_click")
                OneEventLogger.onEventWithValue(context, "home_module_click", "PicEdit")
                jumpGalleryByEdit(PICTURE_EDIT_MODE, null)
            }
            R.id.sub_btn -> {
                jumpSubscribe()
            }
        }
    }


    @Suppress("DEPRECATION")
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Each lifecycle callback checks the lateinit first, so the banner call is skipped if
        // mBannerView was never assigned.
        if (::mBannerView.isInitialized) {
            mBannerView.onDestroy()
        }
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Runs on every detach from the window, separately from the lifecycle callbacks, and is
        // not guarded like them.
        mBannerAdapter.removeAllViewHolders()
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        if (::mBannerView.isInitialized) {
            mBannerView.onStart()
        }
    }

    @Suppress("DEPRECATION")
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        if (::mBannerView.isInitialized) {
            mBannerView.onStop()
        }
    }

    /**
     * Replaces the subscribe button's text with the VIP string and removes its listener, so later
     * taps on it do nothing.
     */
    fun refreshSub() {
        sub_btn.text = context.getString(R.string.str_home_vip_sub_tv)
        sub_btn.setOnClickListener(null)
    }

    /**
     * An empty list is stored, but the placeholder stays visible and the banner is not touched. A
     * single item starts at position 0 with no loop, auto-play or indicator. Two or more items
     * start at position 1 with infinite auto-looping and a CircleIndicator.
     */
    fun setData(data: List<TemplateItem>) {
        this.mData = data
        if (data.isEmpty()) {
            return
        }
        mEmpty.visibility = View.GONE
        if (data.size == 1) {
            mBannerView.setStartPosition(0)
            mBannerView.setInfiniteLoop(false)
            mBannerView.isAutoLoop(false)
            mBannerView.setIndicator(null)
        } else {
            mBannerView.setStartPosition(1)
            mBannerView.setInfiniteLoop(true)
            mBannerView.isAutoLoop(true)
            mBannerView.setIndicator(CircleIndicator(context))
        }
        mBannerView.setDatas(data)
    }


    /**
     * Only shows the placeholder; setData is what hides it again once items arrive.
     */
    fun showLoading() {
        mEmpty.visibility = View.VISIBLE
    }


    override fun OnBannerClick(data: TemplateItem?, position: Int) {
        OneEventLogger.onEvent(context, "home_TopBanner_click")
        OneEventLogger.onEventWithValue(context, "home_module_click", "TopBanner")
        val type = data?.extraObject?.toolTab
        // Camera banners skip the interstitial. Every other type, including a null toolTab, waits
        // for the ad callback before navigating.
        if (TextUtils.equals(type,CAMERA_EDIT)) {//直接去拍摄
            handleBannerClickEvent(data, position)
        } else {
            InterstitialAdManager.getInstance().showJumpToSecondPageInterstitial({
                handleBannerClickEvent(data, position)
            }, 8)
        }
    }

    /**
     * The string constants are the toolTab values matched in handleBannerClickEvent. The two MODE
     * values are passed to pickPhotoForEditor as fromType.
     */
    companion object {
        const val TAG = "HomeBannerView"

        const val FX = "FX"

        const val BEAUTY_EDIT = "BeautyEdit"
        private const val BEAUTY_EDIT_MODE = 2

        const val PICTURE_EDIT = "PictureEdit"
        private const val PICTURE_EDIT_MODE = 1

        // 进入gallery加模板的模式
        const val ENHANCE_EDIT = "EnhanceEdit"

        //抠图模式
        const val CUTOUT_EDIT = "CutoutEdit"

        const val CAMERA_EDIT = "CameraEdit"


    }
}
