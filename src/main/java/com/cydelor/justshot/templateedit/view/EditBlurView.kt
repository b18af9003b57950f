/*
 * Overlay layout that gates a locked template. Its ad button unlocks through VIP status, an
 * already unlocked bean, a free chance or a rewarded ad, and its subscribe button opens the
 * subscription screen. The view listens to an AdTemplateTask that is created only when the view is
 * hosted in a FragmentActivity. When an ad is shown, the view marks the current CloudBean and the
 * batch from setCloudBeans as unlocked, and onNext forwards to ConfirmCallback.onConfirm. While
 * attached it is registered on EventBus, so a VIP subscription event also confirms. Callers set
 * the bean, the batch and the free flag, then call showWithMask to make the view visible.
 */
package com.cydelor.justshot.templateedit.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.cydelor.AppConfig
import com.cydelor.justshot.subscribe.SubscribeActivity
import com.cydelor.justshot.subscribe.SubscribeEvent
import com.cydelor.justshot.templateedit.ad.AdTemplateTask
import com.cydelor.justshot.templateedit.bean.CloudBean
import com.cydelor.onevent.OneEventTracker

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import sweetsnap.lite.snapchat.R

class EditBlurView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), AdTemplateTask.AdTemplateTaskListener,
    View.OnClickListener {

    companion object {
        private val TAG = EditBlurView::class.simpleName
    }

    private var adTask: AdTemplateTask? = null
    private var cloudBean: CloudBean? = null
    /**
     * Used by isAdReady only when no cloudBean is set.
     */
    private var free: Boolean = false

    private var cloudBeans: List<CloudBean>? = null
    var callBack: ConfirmCallback? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.edit_blur_view, this)
        when (context) {
            is FragmentActivity -> {
                // Built only when the context is a FragmentActivity; with any other context adTask
                // stays null and the ad branches return without doing anything.
                adTask = AdTemplateTask(context, "36", "6")
                adTask?.listener = this
            }
        }
        findViewById<ImageView>(R.id.ad_btn_bg)!!.setOnClickListener(this::onAdButtonClick)
        findViewById<TextView>(R.id.sub_btn)!!.setOnClickListener(this::onSubscribeClick)
    }

    // Unlocks directly for VIPs, unlocked beans or a free chance; otherwise shows a rewarded ad
    private fun onAdButtonClick(view: View) {
        if (AppConfig.getInstance().isVip()) {
            callBack?.onConfirm()
            return
        }
        // A null bean is handled the same way as a free one.
        if (cloudBean == null || cloudBean!!.isFree) {
            if (AppConfig.getInstance().hasFreeChance()) {
                callBack?.onConfirm()
                // The free chance is spent after onConfirm has already been called.
                AppConfig.getInstance().useFreeChance()
                return
            } else {
                // Returns when there is no task or an ad is already showing, so repeated taps do
                // not request a second ad.
                if (adTask == null || adTask!!.adShowing) {
                    return
                }
                OneEventTracker.onEvent(context, "ad_template_unlock_rv")
                // The result comes back later through onAdShown and onNext.
                adTask?.showAdOrNext(-1)
            }
        } else {
            // A bean that is not free but has neither an ad lock nor a VIP lock is ignored on
            // click.
            if (!cloudBean!!.isAdLock() && !cloudBean!!.isVipLock()) {
                return
            }
            if (cloudBean!!.isUnlock) {
                callBack?.onConfirm()
                return
            }

            if (AppConfig.getInstance().hasFreeChance()) {
                callBack?.onConfirm()
                AppConfig.getInstance().useFreeChance()
                return
            } else {
                if (adTask == null || adTask!!.adShowing) {
                    return
                }
                OneEventTracker.onEvent(context, "ad_template_unlock_rv")
                adTask?.showAdOrNext(-1)
            }
        }
    }


    private fun onSubscribeClick(view: View) {
        SubscribeActivity.launch(context, 0)
    }

    override fun isAdReady(): Boolean {
        // Returns the bean's isFree when a bean is set; otherwise it returns the free flag.
        return cloudBean?.run { this.isFree } ?: free
    }

    override fun onAdShown(type: Int) {
        if (type == 2) {
            OneEventTracker.onEvent(context, "ad_template_unlock_rv_show")
        }
        // Any shown ad type unlocks the current bean and every bean from setCloudBeans. Type 2
        // only adds a tracking event. VIP-locked beans also get isNeedRefresh = false.
        cloudBean?.isUnlock = true
        if (cloudBean != null && cloudBean!!.isVipLock()) {
            cloudBean!!.isNeedRefresh = false
        }
        if (cloudBeans != null) {
            for (mCloudBean: CloudBean in cloudBeans!!) {
                mCloudBean.isUnlock = true
                if (mCloudBean.isVipLock()) {
                    mCloudBean.isNeedRefresh = false
                }
            }
        }
    }

    override fun onNext() {
        callBack?.onConfirm()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
        // Setting a click listener makes the view clickable, so taps on the overlay stop here
        // instead of reaching views behind it.
        setOnClickListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pairs with the registration in onAttachedToWindow, so a detached view no longer receives
        // subscription events.
        EventBus.getDefault().unregister(this)
        setOnClickListener(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscribePaySuccess(action: SubscribeEvent) {
        //传入的参数不能为null,否则抛异常
        if ("subscribe_vip_true" == action.key) {
            callBack?.onConfirm()
        }
    }

    /**
     * With no bean set, the view reports itself as locked.
     */
    fun isLocked(): Boolean {
        cloudBean?.run {
            return !isUnlock
        }
        return true
    }

    fun showWithMask(showBlurMask: Boolean) {
        // The background is set on every call; when showBlurMask is false, both mask images keep
        // whatever visibility they already had.
        setBackgroundResource(R.color.snap_color_D9F7F8F7)
        if (showBlurMask) {
            // Tall screens (width / height <= 0.5) use the long mask
            if (AppConfig.getInstance().screenWidth.toFloat() / AppConfig.getInstance().screenHeight <= 0.5) {
                // For example, 1080x2400 gives 0.45 and picks the long mask, while 1080x1920 gives
                // 0.5625 and picks the normal one.
                findViewById<ImageView>(R.id.blur_mask_long)!!.visibility = VISIBLE
                findViewById<ImageView>(R.id.blur_mask)!!.visibility = GONE
            } else {
                findViewById<ImageView>(R.id.blur_mask_long)!!.visibility = GONE
                findViewById<ImageView>(R.id.blur_mask)!!.visibility = VISIBLE
            }
        }
        visibility = VISIBLE
    }

    fun setCloudBean(cloudBean: CloudBean?) {
        this.cloudBean = cloudBean
    }

    fun setCloudBeans(cloudBeans: List<CloudBean>) {
        // Only the list reference is stored, so onAdShown changes the caller's CloudBean objects
        // directly.
        this.cloudBeans = cloudBeans
    }

    fun setFree(free: Boolean) {
        this.free = free
    }

    override fun onClick(v: View?) {

    }

    /**
     * Called on each unlock path: VIP status, an unlocked bean, a free chance, onNext from the ad
     * task and a VIP subscription event.
     */
    interface ConfirmCallback {
        fun onConfirm()
    }
}
