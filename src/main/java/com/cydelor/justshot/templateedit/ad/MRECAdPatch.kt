/*
 * Shows a medium-rectangle ad from AdManager inside a card and keeps a clickable placeholder
 * visible until an ad is actually displayed. loadAd resets the view to the placeholder. For
 * non-VIP users with a ready scene, it renders the ad into the inner FrameLayout, then slides that
 * container into view and hides the placeholder. Leaving the window asks AdManager to load and
 * request the same scene, while loadAd itself only shows a scene that is already ready. Owners
 * call setUp to receive failure, shown and placeholder-click events.
 */
package com.cydelor.justshot.templateedit.ad

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import com.cydelor.AppConfig
import com.cydelor.ad.AdPlacement
import com.cydelor.base.ads.utils.AdLoadedCallback
import com.cydelor.base.ads.utils.AdManager
import com.cydelor.common.utils.LogUtil
import sweetsnap.lite.snapchat.R

class MRECAdPatch : CardView {
    private var listener: MRECAdPatchListener? = null
    private val emptyView: View
    private val rootView: FrameLayout
    /**
     * Resolved once per instance from the template MREC list placement; an empty id makes loadAd
     * skip the ad entirely.
     */
    private val scenesId = AdPlacement.getMrecAdScenesId(AdPlacement.AD_TEMPLATE_MREC_LIST)

    interface MRECAdPatchListener {
        fun onAdFailed() {}

        fun onAdShown() {}

        fun onAdLoaded() {}

        fun onClick() {}
    }

    /**
     * Every listener method has an empty default body, so subclasses override only the events they
     * need.
     */
    open class DefaultListener : MRECAdPatchListener

    /**
     * Each constructor repeats the inflate and lookups because emptyView and rootView are vals
     * that every constructor must assign.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.native_ad_patch, this, true)
        emptyView = findViewById<View>(R.id.layout_ad_empty)!!
        emptyView.setOnClickListener { view -> onEmptyClick(view) }
        rootView = findViewById<View>(R.id.ll_adrootview) as FrameLayout
    }

    private fun onEmptyClick(view: View) {
        listener?.onClick()
    }

    // Slides the ad container up from the bottom, then hides the placeholder
    private fun revealAd() {
        listener?.onAdShown()
        // Removing the click handler stops placeholder clicks from reaching onClick once the ad is
        // up.
        emptyView.setOnClickListener(null)
        this.rootView.setVisibility(0)
        // The animation uses RELATIVE_TO_SELF values: Y moves from 1.0 to 0.0 of the container's
        // own height, so it starts one full height below its place, and X stays at 0.
        val animation = TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 1.0f, 1, 0.0f)
        animation.setDuration(800)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                // INVISIBLE rather than GONE, so the placeholder keeps its layout space after the
                // slide finishes.
                emptyView.setVisibility(4)
            }

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationStart(animation: Animation) {}
        })
        rootView.startAnimation(animation)
    }

    fun loadAd() {
        // Both visibilities are reset first, so a reload after a shown ad returns to the
        // placeholder until the new ad appears. If the scene is not ready, nothing further happens
        // and no listener method is called.
        emptyView.setVisibility(0)
        rootView.setVisibility(8)
        LogUtil.debug("NativeAdPatch", "Load or reload Native Ad..." + this.scenesId)
        if (!AppConfig.getInstance().isVip() && !TextUtils.isEmpty(scenesId)) {
            if (AdManager.isSceneReady(scenesId)) {
                AdManager.showSceneInView(
                    scenesId,
                    object : AdLoadedCallback {
                        override fun onAdClosed() {}

                        override fun onAdShown() {
                            rootView.setVisibility(0)
                            revealAd()
                            AdPlacement.upDateMrecPosition()
                        }

                        override fun onAdFailed() {
                            listener?.onAdFailed()
                        }

                        override fun onRewarded() {}
                    },
                    this.rootView
                )
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // loadScene and requestScene run on every detach, VIP or not; requestScene is given no
        // callback.
        AdManager.loadScene(scenesId)
        AdManager.requestScene(scenesId, null)
    }

    fun setUp(listener: MRECAdPatchListener?) {
        this.listener = listener
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.native_ad_patch, this, true)
        emptyView = findViewById<View>(R.id.layout_ad_empty)!!
        emptyView.setOnClickListener { view -> onEmptyClick(view) }
        rootView = findViewById<View>(R.id.ll_adrootview) as FrameLayout
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.native_ad_patch, this, true)
        emptyView = findViewById<View>(R.id.layout_ad_empty)!!
        emptyView.setOnClickListener { view -> onEmptyClick(view) }
        rootView = findViewById<View>(R.id.ll_adrootview) as FrameLayout
    }

    fun reset() {}
}
