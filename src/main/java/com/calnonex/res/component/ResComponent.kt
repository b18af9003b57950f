package com.calnonex.res.component

import android.content.Context
import android.util.Pair
import com.calnonex.component.base.component.res.IDownloadCallback
import com.calnonex.component.base.component.res.IMultiDownloadCallback
import com.calnonex.component.base.component.res.IResComponent
import com.calnonex.component.base.component.res.LocalResource
import com.calnonex.component.base.component.res.ResourceDownloadState
import com.calnonex.component.base.empty_component.EmptyResComponent
import com.cydelor.justshot.template.request.TemplateSourceManager
import com.cydelor.network.UrlUtils
import java.io.File

/**
 * The app's resources: remote ones are fetched from the resource host into ResPathConfig's folder
 * (one folder per type) and found there by their stored state; no local resources are registered.
 */
class ResComponent : IResComponent by EmptyResComponent() {

    override fun getLocalResource(resType: Int, resName: String): LocalResource? = null

    override fun getLocalResPath(context: Context, resType: Int, resName: String): String? = null

    override fun getLocalResourceList(resType: Int): MutableList<LocalResource> = mutableListOf()

    /** The downloaded file or folder of the resource, or null until it has been downloaded and unpacked. */
    override fun getRemoteResPath(context: Context, resType: Int, resName: String): String? {
        val state = ResourceStateManager.getInstance().getResourceState(context, resName) ?: return null
        return state.path.takeIf { state.state == ResourceDownloadState.ZIP_SUCCESS && File(it).exists() }
    }

    /** The names of the downloaded resources of the type. */
    override fun getRemoteResGroupList(resTypeId: Int): MutableList<String> =
        File(ResPathConfig.getRootPath() + resTypeId).list()?.filterNot { it.endsWith(".download") }
            ?.toMutableList() ?: mutableListOf()

    /** True when the resource is not downloaded yet, or was downloaded from another URL. */
    override fun isUpdateRes(context: Context, downloadUrl: String, resType: Int, resName: String): Boolean {
        val state = ResourceStateManager.getInstance().getResourceState(context, resName) ?: return true
        return state.state != ResourceDownloadState.ZIP_SUCCESS || state.urlMd5 != md5(downloadUrl)
    }

    override fun requestRemoteRes(
        context: Context, resName: String, resType: Int, dataType: Int, subDir: String?,
        callback: IDownloadCallback?
    ) {
        TemplateSourceManager.getInstance().requestRemoteResource(context, UrlUtils.resHost, resName, resType, null, callback)
    }

    override fun requestMultieRemoteRes(
        context: Context, resType: Int, resourceMap: MutableMap<String, Pair<Int, String>>,
        callback: IMultiDownloadCallback?
    ) {
        TemplateSourceManager.getInstance().downloadResources(context, UrlUtils.resHost, resourceMap, callback)
    }
}
