/*
 * Shows an AdChlMintegral.BannerAd inside an AdUnitView container. The banner view is attached to
 * the container once, at construction. showAd then moves the container into the RootView supplied
 * in the show parameters. Without a RootView the unit reports ShowFailed. destroyOnMain detaches
 * the banner and the container, and onPrepare forces the Closed status.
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

open class AdUMintegralBA(
    context: AdContext,
    param: AdLoadParam,
    ad: AdChlMintegral.BannerAd
) : AdUMintegral<AdChlMintegral.BannerAd>(context, param, ad) {

    companion object {
        private const val TAG = "[Plutus]AdUMintegralBA"
    }

    //---------------------面板UI
    private val unitView = AdUnitView(context.context)

    init {
        // unitView is declared above this block, so it is already created when setupView runs;
        // moving the init block above the property would hand setupView a null view.
        setupView()
    }

    //---------------------构造
    private fun setupView() {
        // Banner keeps its own ad.viewWidth x ad.viewHeight and is centered horizontally inside unitView.
        val lp = RelativeLayout.LayoutParams(ad.viewWidth, ad.viewHeight)
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
        unitView.addView(ad.bannerView, lp)
    }

    //---------------------成员方法
    /**
     * [Invoked on Main]
     */
    @MainThread
    override fun destroyOnMain() {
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
            // With no RootView the unit fails with code 1000 and a message built as
            // adType-channelType plus the reason. It returns before any view is touched, so the
            // RootView entry is never cleared on this path.
            status = Status.ShowFailed
            error = AdUnitError(1000, adType.value + "-" + channelType.value + " show failure: parentView null")
            LogUtil.e(TAG, "$error")
            notifyStatusChanged()
            return
        }

        //2.展示广告UI
        parentView.removeAllViews()
        (unitView.parent as ViewGroup?)?.removeView(unitView)
        // The root is emptied and unitView is taken off any earlier parent first, because
        // ViewGroup.addView rejects a child that still has a parent. The container spans the
        // root's width, wraps its height and is centred.
        val lpRoot = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lpRoot.addRule(RelativeLayout.CENTER_IN_PARENT)
        parentView.addView(unitView, lpRoot)

        //3.展示位置Debug
        ad.bannerView.post {
            // Posted to the banner's queue, so the sizes are read later rather than at the moment
            // of attaching.
            LogUtil.d(TAG, "adViewSize: ${ad.bannerView.width}x${ad.bannerView.height},unitViewSize:${unitView.width}x${unitView.height},rootViewSize:${parentView.width}x${parentView.height}")
        }

        //4.主动通知展示完成
        if (peekStatus == Status.Shown || ad.bannerShown) {
            // Shown is emitted here only if the unit was already Shown or ad.bannerShown is true;
            // otherwise Shown can only arrive later through the ad listener set in the base init.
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
            // A unit that is not destroyed and not yet Closed moves to Closed with a notification;
            // one already Closed gets no second notification.
            status = Status.Closed
            notifyStatusChanged()
        }
    }
}
