/*
 * Provides a stateless IResComponent with a no-argument constructor, so an instance can be passed
 * wherever that resource interface is required.
 */
package com.calnonex.component.base.empty_component

import android.content.Context
import android.util.Pair
import com.calnonex.component.base.component.res.IDownloadCallback
import com.calnonex.component.base.component.res.IMultiDownloadCallback
import com.calnonex.component.base.component.res.IResComponent
import com.calnonex.component.base.component.res.IResConfig
import com.calnonex.component.base.component.res.LocalResource
import com.calnonex.component.base.component.res.ResourceGroup
import com.calnonex.component.base.component.res.news.Category

class EmptyResComponent : IResComponent {

    override fun init(context: Context, host: String) {
        TODO("Not yet implemented")
    }

    override fun getConfig(): IResConfig {
        TODO("Not yet implemented")
    }

    override fun init(context: Context, host: String, config: IResConfig) {
        TODO("Not yet implemented")
    }

    override fun setLocalRootPath(rootPath: String) {
        TODO("Not yet implemented")
    }

    override fun setDownloadRootPath(rootPath: String) {
        TODO("Not yet implemented")
    }

    override fun getLocalResource(resType: Int, resName: String): LocalResource {
        TODO("Not yet implemented")
    }

    override fun getLocalResPath(context: Context, resType: Int, resName: String): String {
        TODO("Not yet implemented")
    }

    override fun getLocalResourceList(resType: Int): MutableList<LocalResource> {
        TODO("Not yet implemented")
    }

    override fun registerLocalResource(context: Context, resType: Int, rootPath: String) {
        TODO("Not yet implemented")
    }

    override fun getLocalResGroupJsonPath(resType: Int, fileName: String): String {
        TODO("Not yet implemented")
    }

    override fun requestMultieRemoteRes(
        context: Context,
        resType: Int,
        resourceMap: MutableMap<String, Pair<Int, String>>,
        callback: IMultiDownloadCallback?
    ) {
        TODO("Not yet implemented")
    }

    override fun isUpdateRes(
        context: Context,
        downloadUrl: String,
        resType: Int,
        resName: String
    ): Boolean {
        TODO("Not yet implemented")
    }

    override fun getRemoteResPath(context: Context, resType: Int, resName: String): String {
        TODO("Not yet implemented")
    }

    override fun getRemoteFontPath(context: Context, resType: Int, fontName: String): String? {
        TODO("Not yet implemented")
    }

    override fun getRemoteResCategoryGroupList(
        context: Context,
        resTypeId: Int,
        serType: Int,
        error: ((String) -> Unit)?,
        success: ((MutableList<Category>) -> Unit)?,
    ) {
        TODO("Not yet implemented")
    }

    override fun getRemoteResGroupList(
        context: Context,
        resTypeIds: ArrayList<Int>,
        serType: Int,
        country: String,
        error: ((String) -> Unit)?,
        success: ((MutableList<ResourceGroup>) -> Unit)?,
    ) {
        TODO("Not yet implemented")
    }

    override fun downloadRes(
        url: String,
        context: Context,
        resName: String,
        resType: Int,
        callback: IDownloadCallback?
    ) {
        TODO("Not yet implemented")
    }

    override fun downloadResLimited(
        url: String,
        context: Context,
        resName: String,
        resType: Int,
        callback: IDownloadCallback?
    ) {
        TODO("Not yet implemented")
    }


    override fun getRemoteResGroupList(
        context: Context,
        resTypeId: Int,
        type: Int,
        country: String,
        error: ((String) -> Unit)?,
        success: ((MutableList<ResourceGroup>) -> Unit)?
    ) {
        TODO("Not yet implemented")
    }

    override fun getRemoteResGroupList(resTypeId: Int): MutableList<String> {
        TODO("Not yet implemented")
    }

    override fun requestRemoteRes(
        context: Context,
        resName: String,
        resType: Int,
        dataType: Int,
        subDir: String?,
        callback: IDownloadCallback?
    ) {
        TODO("Not yet implemented")
    }
}
