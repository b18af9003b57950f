/*
 * Groups the encoder's file helpers with its OpenGL texture helpers. The file helpers copy, create
 * and delete files, and read an image's size without decoding its pixels. The texture helpers
 * allocate an RGB 2D texture and then fill it with pixel data. createTexture2D must run first, on
 * a thread with a current GL context, and updateTexture then overwrites that texture's storage.
 * Both report GL errors through GlUtil.checkGlError.
 */
package com.cydelor.faceanimtool.encoder

import android.graphics.BitmapFactory
import android.graphics.Rect
import android.opengl.GLES20
import com.cydelor.opengllib.util.GlUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.Buffer

object FileTextureHelper {
    /**
     * Returns 0 on success and -1 on any exception; a null path also ends in the catch, since the
     * stream constructor throws.
     */
    fun copyFile(srcFile: String?, dstFile: String?): Int {
        var inStream: FileInputStream? = null
        var outStream: FileOutputStream? = null
        try {
            inStream = FileInputStream(srcFile)
            outStream = FileOutputStream(dstFile)
            val buffer = ByteArray(1024)
            var count = 0
            // read returns -1 at end of stream, so the loop stops there without writing it.
            while ((inStream.read(buffer).also { count = it }) > 0) {
                outStream.write(buffer, 0, count)
            }
            inStream.close()
            outStream.close()
        } catch (e: Exception) {
            // Each close is wrapped on its own, so a failing close cannot hide the -1 result or
            // skip the other stream.
            runCatching { inStream?.close() }
            runCatching { outStream?.close() }
            return -1
        }
        return 0
    }

    fun createFile(filePath: String): File {
        val file = File(filePath)
        try {
            // The mkdirs result is ignored, and createNewFile leaves an existing file untouched.
            if (file.parentFile != null && !file.parentFile.exists()) {
                file.parentFile?.mkdirs()
            }
            file.createNewFile()
        } catch (e: IOException) {
            // The File is still returned after an IOException, so callers must check exists
            // themselves.
            e.printStackTrace()
        }
        return file
    }

    private fun deleteFile(file: File?): Boolean {
        if (file == null) return false
        if (!file.exists()) return true
        // A directory yields false because isFile fails; a missing file counts as already deleted.
        return file.isFile && file.delete()
    }

    fun deletePath(path: String): Unit {
        // The Boolean from deleteFile is discarded, so callers cannot tell whether deletion
        // happened.
        deleteFile(File(path))
    }

    fun readImageBounds(path: String): Rect {
        val outRect = Rect()
        val opt = BitmapFactory.Options()
        opt.inJustDecodeBounds = true
        // Only the bounds are filled, and decodeFile returns no bitmap; on a failed decode
        // BitmapFactory sets both sizes to -1.
        BitmapFactory.decodeFile(path, opt)
        outRect.right = opt.outWidth
        outRect.bottom = opt.outHeight
        // left and top stay 0, so for a 1920x1080 image this yields Rect(0, 0, 1920, 1080).
        return outRect
    }

    fun createTexture2D(width: Int, height: Int): Int {
        //生成纹理
        val texture = IntArray(1)
        GLES20.glGenTextures(1, texture, 0)
        val textureTarget = GLES20.GL_TEXTURE_2D
        val textureId = texture[0]
        //初始化纹理
        GLES20.glBindTexture(textureTarget, textureId)
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GlUtil.checkGlError("glBindTexture$textureId")
        //如果创建之初没有载入图片，图片纹理则只分配显存空间，等待后续传入 像素数据
        GLES20.glTexImage2D(
            textureTarget,
            0,
            GLES20.GL_RGB,
            width,
            height,
            0,
            GLES20.GL_RGB,
            GLES20.GL_UNSIGNED_BYTE,
            null
        )
        //解绑
        GLES20.glBindTexture(textureTarget, 0)
        // Passing null data only reserves width*height RGB storage, three bytes per pixel, for
        // updateTexture to fill.
        GlUtil.checkGlError("glTexImage2D")
        return textureId;
    }

    fun updateTexture(textureId: Int, width: Int, height: Int, data: Buffer) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        // Writes from offset (0, 0), so width and height must not exceed the allocated size. With
        // the default unpack alignment of 4, a 640x480 update needs 921600 bytes.
        GLES20.glTexSubImage2D(
            GLES20.GL_TEXTURE_2D,
            0,
            0,
            0,
            width,
            height,
            GLES20.GL_RGB,
            GLES20.GL_UNSIGNED_BYTE,
            data
        )
        // The texture stays bound after this call, unlike createTexture2D, which unbinds it.
        GlUtil.checkGlError("glTexSubImage2D")
    }
}
