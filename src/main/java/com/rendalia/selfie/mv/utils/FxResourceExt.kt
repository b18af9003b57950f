/*
 * Helpers built around the proxy cache server that SnapMediaProxy returns for a context. They
 * register progress listeners on a url, map urls to proxy urls, check whether a url is cached and
 * shut the server down. Independent helpers check for local files, rewrite urls and merge resource
 * groups.
 */
package com.rendalia.selfie.mv.utils

import android.content.Context
import android.os.Build
import android.util.Log
import com.cydelor.justshot.fxcapture.template.http.model.ResourceRepo
import com.cydelor.network.UrlUtils
import com.cydelor.proxy.SnapMediaProxy
import java.io.File

fun String.withCdnSuffix(context: Context) : String {
    return UrlUtils.addCDNSuffix(context, this)
}

fun String.addProxyListener(
    context: Context,
    listener: (String, Int) -> Unit = ProxyListenerNoOp
) : String {
    // The callback discards the cached source file and forwards only url and percentage; the
    // receiver is returned unchanged so the call can be chained.
    SnapMediaProxy.getHttpProxyCacheServer(context).registerCacheListener({ sourceFile, url, percentageCached ->
        notifyProxyListener(listener, sourceFile, url, percentageCached)
    }, this)
    return this
}

private fun notifyProxyListener(
    listener: (String, Int) -> Unit, sourceFile: File, url: String,
    completePercentage: Int
) {
    listener.invoke(url, completePercentage)
}

fun String.getProxyUrl(context: Context): String {
    return SnapMediaProxy.getHttpProxyCacheServer(context).getProxyUrl(this)
}

fun isFileDownloaded(path: String?) : Boolean{
    // A null path yields false without touching the file system.
    return path?.let {
        val file = File(path)
        if (file.exists()) {
            Log.d("isTemplateExist", "The resource has been downloaded.")
            true
        } else {
            false
        }
    }?: false
}

fun isUrlCached(context: Context, url: String) : Boolean {
    return SnapMediaProxy.getHttpProxyCacheServer(context).isCached(url)
}

// Upgrades plain-http mp4 urls to https on API levels above 19.
fun String.toHttpsUrl() : String {
    return if (!startsWith("http://", true) || !contains("mp4", true) || Build.VERSION.SDK_INT <= 19) {
        this
    } else {
        replace("http://","https://", true)
    }
}

fun clearProxyCache(context: Context) {
    SnapMediaProxy.getHttpProxyCacheServer(context).shutdown()
}

// Sorts the groups in place by descending priority and collects all their resources.
fun mergeResourceBeans(infos: MutableList<ResourceRepo.GroupInfo>): List<ResourceRepo.ResourceBean> {
    if (infos.size > 1) {
        infos.sortByDescending { it.priority }
    }
    return infos.flatMap { it.resourceList }
}
