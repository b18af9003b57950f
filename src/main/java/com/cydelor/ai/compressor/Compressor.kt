/*
 * Compresses an image by starting from cacheFile's result for it and passing that through each
 * step the config lists. The config is built fresh on every call by applying the caller's lambda,
 * which defaults to defaultConstraints, and all the work runs on the given dispatcher, IO by
 * default. If every step accepts its input at once, no decoding happens and the cached input is
 * returned.
 */
package com.cydelor.ai.compressor

import android.content.Context
import android.graphics.BitmapFactory
import com.cydelor.ai.compressor.constraint.CompressConfig
import com.cydelor.ai.compressor.constraint.defaultConstraints
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 图片压缩器.
 */
object Compressor {

    /**
     * 压缩图片.
     * @param context Context
     * @param imageFile File 原始图片文件
     * @param dispatcher CoroutineContext 支持自定义Dispatcher
     * @param compressionPatch Function1<CompressConfig, Unit> 压缩配置
     * @return File 压缩后的图片文件
     */
    suspend fun compress(
        context: Context,
        imageFile: File,
        dispatcher: CoroutineContext = Dispatchers.IO,
        compressionPatch: CompressConfig.() -> Unit = { defaultConstraints() }
    ): File = withContext(dispatcher) {
        val compressionRuleConfig: CompressConfig = CompressConfig().apply(compressionPatch)
        var input = cacheFile(context, imageFile)
        compressionRuleConfig.steps().forEach {
            // A step keeps calling transform until accepts returns true, so each later step sees
            // the output of the earlier ones.
            while (!it.accepts(input)) {
                // 原始图片无法解码时，直接使用原始图片文件
                if (BitmapFactory.decodeFile(imageFile.absolutePath) == null) {
                    return@withContext imageFile
                }
                input = it.transform(input)
            }
        }
        return@withContext input
    }
}
