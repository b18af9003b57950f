/*
 * Presents an AdChlMintegral.NativeAd at MREC size by hosting its adViewGroup in an AdUnitView,
 * which is then placed into the RootView given at show time. Setup runs once, at construction: it
 * detaches the native view from any former parent, attaches it to the container and calls
 * ad.setResumed(true). showAd reports ShowFailed when no RootView is supplied. Otherwise it emits
 * Shown if the ad was already shown. destroyOnMain clears the ad listener and detaches both views,
 * and onPrepare forces the Closed status.
 */
package com.cydelor.plutussdk.channel.unitImpl

import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.MainThread
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdShowParam
import com.cydelor.plutussdk.channel.AdUnitView
import com.cydelor.plutussdk.channel.chlImpl.AdChlMintegral
import com.cydelor.plutussdk.common.AdUnitError

/**
 * Mintegral原生广告 -> MREC大小广告
 */
class AdUMintegralNAMrec(
    context: AdContext,
    param: AdLoadParam,
    ad: AdChlMintegral.NativeAd
) : AdUMintegral<AdChlMintegral.NativeAd>(context, param, ad) {

    companion object {
        private const val TAG = "[Plutus]AdUMintegralNAMrec"
    }

    //---------------------面板UI
    private val unitView = AdUnitView(context.context)

    init {
        // setupView relies on unitView already existing, which holds because the property is
        // declared before this block.
        setupView()
    }

    //---------------------成员方法
    private fun setupView() {
        (ad.adViewGroup?.parent as ViewGroup?)?.removeView(ad.adViewGroup)
        // adViewGroup has just been removed from any previous parent, since addView refuses a
        // child that already has one; the safe calls make that step a no-op when it has no parent.
        val lp = RelativeLayout.LayoutParams(ad.viewWidth, ad.viewHeight)
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // The native view keeps ad.viewWidth x ad.viewHeight and is centered horizontally in unitView.
        unitView.addView(ad.adViewGroup, lp)
        // Called once, at construction, right after the view is attached, rather than when the ad
        // is shown.
        ad.setResumed(true)
    }

    /**
     * [Invoked on Main]
     */
    override fun destroyOnMain() {
        // Removing unitView from its parent also leaves the root given at show time empty, since
        // showAd cleared the root's other children.
        context.launchOnMain {
            ad.clearListener()
            unitView.removeAllViews()
            (unitView.parent as ViewGroup?)?.removeView(unitView)
        }
    }

    /**
     * [Invoked on Main]
     */
    @MainThread
    override fun showAd(param: AdShowParam) {
        //1.展示广告左右需要传入rootView
        val parentView = param.get("RootView") as ViewGroup?
        if (parentView == null) {
            // A missing RootView gives ShowFailed with error code 1000. The method returns before
            // any view is changed.
            status = Status.ShowFailed
            error = AdUnitError(1000, adType.value + "-" + channelType.value + " show failure: parentView null")
            LogUtil.e(TAG, "$error")
            notifyStatusChanged()
            return
        }

        //2.展示广告UI
        parentView.removeAllViews()
        (unitView.parent as ViewGroup?)?.removeView(unitView)
        // The root's children are removed and unitView is taken off any earlier parent, because
        // addView throws for a child that still has a parent. The container then fills the root's
        // width, wraps its height and is centred.
        val lpRoot = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lpRoot.addRule(RelativeLayout.CENTER_IN_PARENT)
        parentView.addView(unitView, lpRoot)

        //3.展示位置Debug
        ad.adViewGroup.post {
            // Read in a posted task, so the logged sizes come after attaching rather than at that
            // instant.
            LogUtil.d(TAG, "adViewSize: ${ad.adViewGroup.width}x${ad.adViewGroup.height},unitViewSize:${unitView.width}x${unitView.height},rootViewSize:${parentView.width}x${parentView.height}")
        }

        //4.主动通知展示完成
        if (peekStatus == Status.Shown || ad.adShown) {
            // Shown is re-sent when the unit was already Shown or ad.adShown is true; otherwise it
            // depends on a later callback from the ad listener.
            status = Status.Shown
            notifyStatusChanged()
        }

        //5.参数用完立即释放
        param.putValue("RootView", null)
    }

    override fun onPrepare() {
        super.onPrepare()
        //未处于关闭状态时补偿关闭
        if (peekStatus != Status.Closed && !isDestroyed()) {
            // Skipped when the unit is destroyed or already Closed, so Closed is never notified
            // twice in a row from here.
            status = Status.Closed
            notifyStatusChanged()
        }
    }
}
