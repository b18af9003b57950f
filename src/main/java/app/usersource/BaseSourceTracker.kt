/*
 * Shared base for link-based source trackers. Subclasses supply a source name. The helpers detect
 * a first install and turn a link's query parameters into a ChannelAttributionBean tagged with
 * that name.
 */
package app.usersource

import app.log.DebugGate
import app.log.Loggers
import android.content.Context
import android.net.Uri
import com.lanrovo.trafficsource.ChannelAttributionBean
import com.lanrovo.trafficsource.TrafficSourceSdk

abstract class BaseSourceTracker {

    abstract fun getSourceName(): String

    fun isFirstInstall(context: Context): Boolean {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // Equal times mean no update has replaced the first install. For example, 1000 and 1000
        // give true, while 1000 and 2000 give false.
        return packageInfo.firstInstallTime == packageInfo.lastUpdateTime
    }

    fun parseTargetUri(targetUri: Uri): ChannelAttributionBean {
        // A parameter is read only when its name is present, so a missing key yields null. For
        // ?channel_id=fb&res_id=7, the bean gets channel fb, campaign null, category null and
        // resId 7.
        val appLinkCategory = if (targetUri.queryParameterNames.contains("group_id")) targetUri.getQueryParameter(
            "group_id"
        ) else null
        val appLinkResId = if (targetUri.queryParameterNames.contains("res_id")) targetUri.getQueryParameter(
            "res_id"
        ) else null
        val campaign = if (targetUri.queryParameterNames.contains("campaign_id")) targetUri.getQueryParameter(
            "campaign_id"
        ) else null
        val channel = if (targetUri.queryParameterNames.contains("channel_id")) targetUri.getQueryParameter(
            "channel_id"
        ) else null
        val logger = if (DebugGate.isDebug(TrafficSourceSdk.config)) Loggers.debug else Loggers.release
        logger.log(getSourceName(), "channel = $channel, campaign = $campaign, appLinkCategory = $appLinkCategory, appLinkResId = $appLinkResId")
        return ChannelAttributionBean(channel, campaign, appLinkCategory, appLinkResId, getSourceName())
    }

}
