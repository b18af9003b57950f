/*
 * Drives the Google User Messaging Platform consent flow for an AdMob app id. loadAdmobAppId takes
 * the id from the config's appIds or, failing that, from manifest meta-data, and the request and
 * show paths return early while that id is empty. On its first call, showConsent requests a
 * consent info update and loads the form, then shows it on the main thread. Later calls show it
 * directly once that request has finished. The flags formShown and formRequested make the request
 * and the display each happen at most once.
 */
package com.cydelor.plutussdk.manager

import android.app.Activity
import android.content.pm.PackageManager
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.common.AdChannelType

// 请求UMP的同意信息，并在需要时展示授权弹窗
class AdGoogleUMPManager(private val context: AdContext) {
    /**
     * Taken from the app context at construction and shared by every method, so each status check
     * reads the latest result of requestConsentInfoUpdate.
     */
    private val consentInfo: ConsentInformation = UserMessagingPlatform.getConsentInformation(context.context)
    private var consentForm: ConsentForm? = null
    private var formShown = false
    @Volatile
    private var canShowForm = false
    private var formRequested = false // 避免多次展示

    private var admobAppId = "" // 在第一次调用时，加载记录

    private fun hasAdmobAppId(): Boolean {
        return admobAppId != ""
    }

    // 展示授权的UI弹窗
    private fun showForm(activity: Activity) {
        if (formRequested) {    // 只允许展示一次UI
            return
        }
        formRequested = true

        // Only REQUIRED shows the form. If the form failed to load, consentForm is null and
        // nothing shows, but formRequested is already true, so showForm never tries again.
        if (consentInfo.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
            LogUtil.e(TAG, "[UMP] consentForm status is REQUIRED, need show")
            consentForm?.show(activity) { err ->
                onFormClosed(err)
            }
        } else if (consentInfo.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
            LogUtil.e(TAG,  "[UMP] consentForm status is OBTAINED, no need show")
        } else {
            LogUtil.e(TAG,  "[UMP] consentForm show error, status: ${consentInfo.consentStatus}")
        }
    }

    private fun onFormClosed(err: FormError?) {
        LogUtil.d(TAG, "[UMP] consentForm show finish status: ${consentInfo.consentStatus}, err:${err}")
        if (consentInfo.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
            LogUtil.e(TAG,"[UMP] dismissed, ${err}")
        }
    }

    /**
     * @param activity: 上下文
     * @param onSuccess: 更新UMP, 并加载最新的Form, 成功后调用
     * @param onError: 更新或加载失败的回调
     */
    private fun requestConsentUpdate(
        activity: Activity,
        onSuccess: () -> Unit,
        onError: (Int, String) -> Unit
    ) {
        // This returns with no callback, so neither onSuccess nor onError runs and canShowForm
        // stays false.
        if (!hasAdmobAppId()) { // 缺AdmobId不会执行
            return
        }
        val params = ConsentRequestParameters.Builder()
            .setAdMobAppId(admobAppId)
            .setTagForUnderAgeOfConsent(false).build()

        LogUtil.d(TAG, "[UMP] start requestConsentInfoUpdate")
        consentInfo.requestConsentInfoUpdate(
            activity, params,
            {
                LogUtil.d(TAG,
                    "[UMP] success requestConsentInfoUpdate, isConsentFormAvailable: ${consentInfo.isConsentFormAvailable}"
                )
                // The form is loaded only when UMP reports one; otherwise the caller gets code -1.
                if (consentInfo.isConsentFormAvailable) {
                    UserMessagingPlatform.loadConsentForm(
                        context.context,
                        {
                            LogUtil.d(TAG, "[UMP] success loadConsentForm")
                            // The form is stored before onSuccess, so the showForm call it
                            // triggers finds it.
                            consentForm = it
                            onSuccess()
                        },
                        {
                            LogUtil.d(TAG, "[UMP] error loadConsentForm")
                            onError(it.errorCode, it.message)
                        }
                    )
                } else {
                    onError(-1, "consentForm is not Available")
                }
            },
            {
                LogUtil.e(TAG,  "[UMP] error requestConsentInfoUpdate")
                onError(it.errorCode, it.message)
            }
        )
    }

    fun loadAdmobAppId(info: AdConfig) {
        // The first id found wins, and repeat calls keep it unchanged.
        if (hasAdmobAppId()) {
            LogUtil.e(TAG,  "[UMP] admobAppKeyId is exist: $admobAppId")
            return
        }
        // For example, if two entries match AdChannelType.Admob.value, the first one is taken and
        // the loop breaks.
        for (item in info.appIds) {
            if (item.channelType == AdChannelType.Admob.value) {
                admobAppId = item.appId
                LogUtil.d(TAG,  "[UMP] find admobAppKeyId: $admobAppId")
                break
            }
        }

        // The manifest value is used only when appIds has no id. A missing key leaves the id empty.
        if (!hasAdmobAppId()) {
            val appInfo = context.context.packageManager.getApplicationInfo(
                context.context.packageName, PackageManager.GET_META_DATA
            )
            admobAppId = appInfo.metaData?.getString("com.google.android.gms.ads.APPLICATION_ID") ?: ""
        }
    }

    fun showConsent(activity: Activity) {
        if (!hasAdmobAppId()) {
            LogUtil.e(TAG,  "[UMP] show error, no admobAppKeyId")
            return
        }

        // formShown is set before the asynchronous request, so a second call made during it
        // neither requests again nor shows, because canShowForm is still false.
        if (!formShown) {
            formShown = true
            // 先请求，成功后再展示
            requestConsentUpdate(
                activity,
                onSuccess = {
                    canShowForm = true
                    context.launchOnMain {
                        // If the activity is going away, showForm is skipped and formRequested
                        // stays false, so a later showConsent with a live activity can still show
                        // the form.
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            showForm(activity)  // 是已加载并完成了updata的Form
                        }
                    }
                },
                onError = { code, err ->
                    canShowForm = true
                    LogUtil.e(TAG,  "[UMP] show error, code:$code, msg:$err")
                }
            )
        } else if (canShowForm) {
            // This runs only after the first request has succeeded or failed. showForm's own
            // formRequested check stops a second display.
            showForm(activity)
        }
    }

    companion object {
        private const val TAG = "[Plutus]AdGoogleUMPManager"
    }
}
