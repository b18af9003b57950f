/*
 * Decodes pictures from a file path or a content uri at a reduced, power-of-two sample size, reads
 * their bounds without decoding pixels, turns bitmaps, saves them as PNG or JPEG and fetches
 * picture bytes over HTTP. The sampled decoders read bounds first, feed them to sampleSize and
 * then decode, returning null when the bounds are empty, the stream fails or memory runs out. The
 * many decode and load names are aliases of decodeSampledBitmap or of decodeBitmap(Uri, ...).
 */
package com.cydelor.common.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Decoding pictures no larger than asked (power-of-two sampling), bounds, rotation, saving and
 * downloading. A picture that cannot be read gives null.
 */
public class BitmapUtils {

    /** The largest power of two that keeps the decoded picture at least maxWidth x maxHeight. */
    public static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        // E.g. 4000x3000 with max 1000x1000: halving to 2000x1500 still covers the box, so sample
        // becomes 2; a further halving gives 1000x750, whose height falls short, so 2 is returned
        // and the decode is 2000x1500.
        int sample = 1;
        // A zero or negative limit means no reduction.
        if (maxWidth <= 0 || maxHeight <= 0) {
            return sample;
        }
        // Both sides must stay at or above their limit, so the result is never smaller than asked;
        // a picture already smaller gets 1.
        while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }

    public static Rect decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // BitmapFactory sets outWidth and outHeight to -1 when it cannot read the data; clamping
        // turns that into an empty 0x0 rect, which callers treat as unreadable.
        return new Rect(0, 0, Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    public static Rect decodeBounds(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return new Rect(0, 0, Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    public static Bitmap decodeSampledBitmap(String path, int maxWidth, int maxHeight) {
        if (path == null) {
            return null;
        }
        Rect bounds = decodeBounds(path);
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the sample size is set, so the bitmap is at least maxWidth x maxHeight, and callers
        // wanting an exact size must scale it further.
        options.inSampleSize = sampleSize(bounds.width(), bounds.height(), maxWidth, maxHeight);
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeSampled(String path, int maxWidth, int maxHeight) {
        return decodeSampledBitmap(path, maxWidth, maxHeight);
    }

    public static Bitmap decodeScaledBitmap(String path, int maxWidth, int maxHeight) {
        return decodeSampledBitmap(path, maxWidth, maxHeight);
    }

    public static Bitmap loadScaledBitmap(String path, int maxWidth, int maxHeight) {
        return decodeSampledBitmap(path, maxWidth, maxHeight);
    }

    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) {
        return decodeSampledBitmap(path, maxWidth, maxHeight);
    }

    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** Decodes a content:// or file:// picture no larger than asked. */
    public static Bitmap decodeBitmap(Uri uri, Context context, int maxWidth, int maxHeight) {
        if (uri == null || context == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The stream is opened twice because the bounds pass consumes it, and an input stream
            // cannot be rewound for the real decode.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, decode);
            }
        } catch (IOException | SecurityException | OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeUri(Uri uri, Context context, int maxWidth, int maxHeight) {
        return decodeBitmap(uri, context, maxWidth, maxHeight);
    }

    public static Bitmap loadScaledBitmap(Uri uri, Context context, int maxWidth, int maxHeight) {
        return decodeBitmap(uri, context, maxWidth, maxHeight);
    }

    /** The picture turned clockwise by degrees; the same bitmap when degrees is 0. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // Any multiple of 360, including 0 and -360, returns the input untouched.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source is recycled once a new bitmap exists, so callers must use only the returned
        // bitmap afterward.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        return rotate(bitmap, degrees);
    }

    /** Saves as PNG when the path ends with .png, else as JPEG (quality 95). */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The check ignores case, so .PNG also saves as PNG, while .webp or any other extension
        // still gets JPEG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 95, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** The body of a GET on url; null on any failure or a status other than 200. */
    public static byte[] downloadBytes(String url) {
        // A new client is built on each call; execute() blocks the calling thread until the whole
        // body is read into memory.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            // Any status other than 200, even another 2xx, gives null.
            if (response.code() != 200 || body == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = body.byteStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
