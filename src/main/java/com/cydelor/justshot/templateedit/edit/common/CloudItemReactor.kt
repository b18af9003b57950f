/*
 * Keeps one source bitmap and the latest processed result for an editing item, and produces
 * results on coroutines. setUp decodes the source from a path and, when a config path is given,
 * also decodes an effect image at the source's size and hands it to the callback. react runs
 * inside the caller's scope: it reads a downloaded file or runs the replaceable cloudHandler on
 * the IO dispatcher, then checks the outcome. A new result is saved under the cache dir, recorded
 * in editPaths and swapped in, and the previous result is recycled. react returns early until
 * setUp has set sourceBitmap, and destroy deletes every recorded file and recycles both bitmaps.
 */
package com.cydelor.justshot.templateedit.edit.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode
import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.lanrovo.component.cloudalgo.filter.CloudFilter
import com.cydelor.advanceditor.editbase.util.CommonUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.bitmap.BitmapUtil
import com.cydelor.justshot.templateedit.bean.CloudBean
import com.cydelor.justshot.templateedit.utils.TemplateEditUtils
import com.cydelor.mediabridgelib.util.BZFileUtil
import com.cydelor.util.FileUtils
import com.calnonex.component.base.utils.BitmapLoader
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import sweetsnap.lite.snapchat.R

class CloudItemReactor(private val context: Context, private val listener: CloudItemCallback?) {

    private var sourceBitmap: Bitmap? = null
    private var resultBitmap: Bitmap? = null

    /**
     * The default handler passes the source bitmap and the bean's style to
     * CloudFilter.processStyle with the "algo/v1/pic/style" path; setCloudHandler replaces it.
     */
    private var cloudHandler: (Bitmap, CloudBean) -> CloudResult? = { bitmap, cloudBean ->
        CloudFilter.processStyle(
            context,
            bitmap,
            cloudBean.style,
            "algo/v1/pic/style"
        )
    }
    private var keyGenerator: ((CloudBean) -> String?) = { cloudBean -> cloudBean.style }
    /**
     * Holds the latest async job so that its cancelled state can be read after await.
     */
    private var pendingResult: Deferred<CloudResult?>? = null

    /**
     * Key for style, value for local file path.
     */
    private val editPaths: HashMap<String, String> = HashMap()

    /**
     * Returns this so the setters can be chained.
     */
    fun setCloudHandler(handler: (Bitmap, CloudBean) -> CloudResult?): CloudItemReactor {
        this.cloudHandler = handler
        return this
    }

    fun setKeyGenerator(generator: ((CloudBean) -> String)): CloudItemReactor {
        this.keyGenerator = generator
        return this
    }

    fun setUp(
        type: Int,
        uiScope: CoroutineScope,
        key: String?,
        path: String?,
        config: String?,
        callback: ((Bitmap?) -> Unit)?
    ) {
        // width and height are vars so the IO block can hand the decoded bounds back to the later
        // effect decode.
        uiScope.launch {
            var width = 0
            var height = 0
            val bm = withContext(Dispatchers.IO) {
                // The same width and height are requested for both decodes, so the effect comes
                // out at the source's size.
                val sizeRect: Rect = BitmapUtil.decodeBounds(path)
                width = sizeRect.width()
                height = sizeRect.height()
                BitmapUtil.decodeBitmap(path, width, height)
            }
            if (bm != null) {
                LogUtil.debug(TAG, "Load resource, source bitmap size=($width,$height)")
            }
            sourceBitmap = bm
            // Without a config only the source is loaded; the callback is not called and
            // resultBitmap keeps its old value.
            val config = config ?: return@launch
            val effectBm = withContext(Dispatchers.IO) {
                var effectBm = BitmapUtil.decodeBitmap(config, width, height)
                if (sourceBitmap != null && effectBm != null) {
                    LogUtil.debug(TAG, "doMatrixGanStyle resource, effectBm size=(${effectBm.width},${effectBm.height})")
                    // Only type 10 rescales the effect to the source through scaleBitmapToSource;
                    // other types keep the decoded size.
                    if (type == 10) {
                        effectBm = TemplateEditUtils.scaleBitmapToSource(sourceBitmap!!, effectBm)
                    }
                }
                effectBm
            }
            if (effectBm != null) {
                LogUtil.debug(TAG, "doMatrixGanStyle resource, bitmap size=(${effectBm!!.width},${effectBm!!.height})")
                // The config path is recorded under the key so that destroy deletes it too.
                key?.let { k ->
                    editPaths.put(k, config)
                }
                callback?.invoke(effectBm)
            }
            resultBitmap = effectBm
        }
    }

    fun destroy() {
        // Files are deleted in GlobalScope so the work does not depend on the caller's scope,
        // while the bitmaps are recycled at once.
        GlobalScope.launch {
            editPaths.values.forEach {
                FileUtils.deleteFile(it)
            }
        }
        resultBitmap?.recycle()
        sourceBitmap?.recycle()
        sourceBitmap = null
    }

    private fun buildCachePath(type: String) : String {
        // For example, type "style" gives <cacheDir>/style/<millis>.jpg; each save gets a new
        // timestamped name.
        return context.cacheDir.absolutePath + File.separator + type + File.separator + System.currentTimeMillis() + ".jpg"
    }

    private fun CoroutineScope.react(
        downloadPath: String?,
        key: String,
        item: CloudBean,
        type: String,
        callback: ((Bitmap?) -> Unit)? = null
    ) {
        launch {
            if (sourceBitmap == null) return@launch
            // Start and finish are reported only when cloudHandler runs, not when a local file is
            // loaded.
            if (downloadPath == null) {
                listener?.onCloudStart()
            }
            LogUtil.debug(TAG, "Editing process ${key}")
            pendingResult = async(Dispatchers.IO) {
                return@async if (downloadPath != null) {
                    // Load the effect image from the local path.
                    val bm = BitmapLoader.loadBitmap(context, downloadPath)
                    CloudResult(bm, true, null)
                } else {
                    cloudHandler(sourceBitmap!!, item)
                }
            }
            val result = pendingResult?.await()
            if (pendingResult?.isCancelled == true) {
                if (downloadPath == null) {
                    listener?.onCloudFinish()
                }
                return@launch
            }
            var bm = result?.bitmap
            LogUtil.debug(TAG, "Editing process result= $bm size=(${bm?.width},${bm?.height})")
            // Both error branches show a toast and leave resultBitmap unchanged; a result
            // identical to the source counts as a failure.
            if (result?.errorCode == CloudErrorCode.ERR_INVALID_INTERN_LOGIC) {
                CommonUtils.showToast(context, R.string.global_cartoon_face_error)
            } else if (bm == null || bm.isRecycled || bm == sourceBitmap) {
                showNetworkToast()
            } else {
                val oldBm = resultBitmap
                if (!editPaths.containsKey(key)) {
                    // The file is saved only when getDataDirLeftSpace() returns 10 or more. A
                    // failed or skipped save leaves the key absent, so a later call for the same
                    // key tries to save again.
                    if (BZFileUtil.getDataDirLeftSpace() >= 10) {
                        withContext(Dispatchers.IO) {
                            val cachePath = buildCachePath(type)
                            val file = File(cachePath).also {
                                TemplateEditUtils.ensureParentDirs(it)
                            }
                            val isSaveOk = BitmapLoader.saveBitmap(bm, file.absolutePath)
                            if (isSaveOk) {
                                editPaths.put(key, file.absolutePath)
                            }
                        }
                    }
                }
                // The callback gets the new bitmap before the old one is recycled, so callers must
                // not keep the old bitmap.
                resultBitmap = bm
                resultBitmap?.let { newBm ->
                    callback?.invoke(newBm)
                    if (oldBm != null && !oldBm.isRecycled) {
                        oldBm.recycle()
                    }
                }
            }

            // Matches the onCloudStart call made for runs without a downloadPath.
            if (downloadPath == null) {
                listener?.onCloudFinish()
            }
        }
    }


    private fun showNetworkToast() {
        CommonUtils.showToast(context, R.string.sns_msg_network_unavailable)
    }

    companion object {
        private const val TAG = "CloudItemReactor"
    }

}
