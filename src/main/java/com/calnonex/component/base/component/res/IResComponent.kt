/*
 * Declares how callers find resources on the device and fetch remote ones from the host passed to
 * init, optionally with an IResConfig that gives the host and the local and download root folders.
 * Results come back through IDownloadCallback, IMultiDownloadCallback or the nullable error and
 * success lambdas. As a BaseComponent, reading bmpPool throws until a shared pool has been set.
 */
package com.calnonex.component.base.component.res

import android.content.Context
import android.util.Pair
import com.calnonex.component.base.BaseComponent
import com.calnonex.component.base.component.res.news.Category

/** Finds resources on the device and downloads remote ones. */
interface IResComponent : BaseComponent {
    fun init(context: Context, host: String)
    fun init(context: Context, host: String, config: IResConfig)
    fun getConfig(): IResConfig
    fun setLocalRootPath(rootPath: String)
    fun setDownloadRootPath(rootPath: String)
    fun getLocalResource(resType: Int, resName: String): LocalResource?
    fun getLocalResPath(context: Context, resType: Int, resName: String): String?
    fun getLocalResourceList(resType: Int): MutableList<LocalResource>
    fun registerLocalResource(context: Context, resType: Int, rootPath: String)
    fun getLocalResGroupJsonPath(resType: Int, fileName: String): String
    /**
     * Each map key names a resource and maps to an android.util.Pair of an Int and a String; the
     * multi-download callback reports progress per resource name and a list of states at the end.
     */
    fun requestMultieRemoteRes(
        context: Context,
        resType: Int,
        resourceMap: MutableMap<String, Pair<Int, String>>,
        callback: IMultiDownloadCallback?
    )
    fun isUpdateRes(context: Context, downloadUrl: String, resType: Int, resName: String): Boolean
    fun getRemoteResPath(context: Context, resType: Int, resName: String): String?
    fun getRemoteFontPath(context: Context, resType: Int, fontName: String): String?
    fun getRemoteResCategoryGroupList(
        context: Context,
        resTypeId: Int,
        serType: Int,
        error: ((String) -> Unit)?,
        success: ((MutableList<Category>) -> Unit)?,
    )
    /**
     * The three getRemoteResGroupList overloads differ by their parameters: this one takes a list
     * of type ids, the next takes a single id, and the last takes only an id and returns a list of
     * strings directly, with no callbacks.
     */
    fun getRemoteResGroupList(
        context: Context,
        resTypeIds: ArrayList<Int>,
        serType: Int,
        country: String,
        error: ((String) -> Unit)?,
        success: ((MutableList<ResourceGroup>) -> Unit)?,
    )
    fun getRemoteResGroupList(
        context: Context,
        resTypeId: Int,
        type: Int,
        country: String,
        error: ((String) -> Unit)?,
        success: ((MutableList<ResourceGroup>) -> Unit)?
    )
    fun getRemoteResGroupList(resTypeId: Int): MutableList<String>
    /**
     * downloadRes and downloadResLimited take the same parameters; the callback may be null.
     */
    fun downloadRes(url: String, context: Context, resName: String, resType: Int, callback: IDownloadCallback?)
    fun downloadResLimited(url: String, context: Context, resName: String, resType: Int, callback: IDownloadCallback?)
    fun requestRemoteRes(
        context: Context,
        resName: String,
        resType: Int,
        dataType: Int,
        subDir: String?,
        callback: IDownloadCallback?
    )
}
