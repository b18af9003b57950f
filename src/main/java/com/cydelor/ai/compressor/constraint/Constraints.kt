package com.cydelor.ai.compressor.constraint

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

private fun Bitmap.CompressFormat.extension() = when (this) {
    Bitmap.CompressFormat.PNG -> "png"
    Bitmap.CompressFormat.JPEG -> "jpg"
    else -> "webp"
}

private fun File.compressFormat() = when (extension.lowercase()) {
    "png" -> Bitmap.CompressFormat.PNG
    "webp" -> Bitmap.CompressFormat.WEBP
    else -> Bitmap.CompressFormat.JPEG
}

/** Writes the bitmap over the file (renamed to the format's extension); the old file goes. */
internal fun overWrite(imageFile: File, bitmap: Bitmap, format: Bitmap.CompressFormat = imageFile.compressFormat(), quality: Int = 100): File {
    val result = if (format == imageFile.compressFormat()) imageFile
    else File("${imageFile.absolutePath.substringBeforeLast(".")}.${format.extension()}")
    imageFile.delete()
    FileOutputStream(result).use { bitmap.compress(format, quality, it) }
    return result
}

private fun bounds(file: File): BitmapFactory.Options =
    BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(file.absolutePath, it) }

/** At most width x height pixels; larger pictures are scaled down keeping their aspect ratio. */
class ResolutionConstraint(private val width: Int, private val height: Int) : Constraint {
    override fun accepts(imageFile: File): Boolean {
        val o = bounds(imageFile)
        return o.outWidth <= width && o.outHeight <= height
    }

    override fun transform(imageFile: File): File {
        val o = bounds(imageFile)
        val scale = minOf(width.toFloat() / o.outWidth, height.toFloat() / o.outHeight)
        var sample = 1
        while (o.outWidth / (sample * 2) >= width || o.outHeight / (sample * 2) >= height) sample *= 2
        val decoded = BitmapFactory.decodeFile(imageFile.absolutePath, BitmapFactory.Options().apply { inSampleSize = sample })
        val w = maxOf(1, (o.outWidth * scale).toInt())
        val h = maxOf(1, (o.outHeight * scale).toInt())
        val scaled = Bitmap.createScaledBitmap(decoded, w, h, true)
        return overWrite(imageFile, scaled)
    }
}

/** The given file format. */
class FormatConstraint(private val format: Bitmap.CompressFormat) : Constraint {
    override fun accepts(imageFile: File) = imageFile.compressFormat() == format

    override fun transform(imageFile: File): File =
        overWrite(imageFile, BitmapFactory.decodeFile(imageFile.absolutePath), format)
}

/** At most maxFileSize bytes: the quality drops by stepSize per step, down to minQuality. */
class SizeConstraint(
    private val maxFileSize: Long,
    private val stepSize: Int = 10,
    private val maxIteration: Int = 10,
    private val minQuality: Int = 10
) : Constraint {
    private var iteration = 0

    override fun accepts(imageFile: File): Boolean =
        imageFile.length() <= maxFileSize || iteration >= maxIteration

    override fun transform(imageFile: File): File {
        iteration++
        val quality = (100 - iteration * stepSize).coerceAtLeast(minQuality)
        return overWrite(imageFile, BitmapFactory.decodeFile(imageFile.absolutePath), quality = quality)
    }
}

fun CompressConfig.resolution(width: Int, height: Int) = constraint(ResolutionConstraint(width, height))

fun CompressConfig.format(format: Bitmap.CompressFormat) = constraint(FormatConstraint(format))

fun CompressConfig.size(maxFileSize: Long) = constraint(SizeConstraint(maxFileSize))

/** 612 x 816, JPEG, at most 1 MiB. */
fun CompressConfig.defaultConstraints() {
    resolution(612, 816)
    format(Bitmap.CompressFormat.JPEG)
    size(1024 * 1024L)
}
