/*
 * Opens, decodes and copies bundled resources through a static Context that setContext must set
 * first. A path that starts with "/" is read from the file system, and any other path is read from
 * the app's assets. With ciphertext set, every byte is inverted while the whole file is read into
 * memory. openInputStream is the common entry point that the string, filter-map and bitmap
 * decoders use. Decoded bitmaps go into a static cache keyed by a long; each key holds a one-entry
 * map from path to bitmap, which the release methods recycle and remove.
 */
package com.cydelor.render;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.render.util.FileCopier;
import com.cydelor.render.util.PathHasher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResProvider {
    private static final String TAG = "ResProvider";
    /**
     * Holds the application context set by setContext. Every method that uses it except
     * getFinalPath dereferences it without a null check, so they fail if setContext has not been
     * called.
     */
    private static Context mContext;
    /**
     * Each key maps to a map with exactly one path. Decoding again under the same key replaces the
     * earlier entry instead of adding to it.
     */
    private static Map<Long, Map<String, Bitmap>> mResourceBmpCache = new HashMap<>();

    /**
     * An asset counts as present only if it can be opened; the stream is closed straight away.
     */
    public static boolean checkFileExist(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        if (filePath.startsWith("/")) {
            File file = new File(filePath);
            return file.exists();
        }
        AssetManager assetManager = mContext.getAssets();
        InputStream in = null;

        try {
            in = assetManager.open(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    public static Bitmap decodeBitmap(String imgPath) {
        return decodeBitmap(imgPath, false, 0L);
    }

    /**
     * Always reads the inverted-byte asset "filter/filtermap.json" and returns its text, or null
     * when it cannot be opened or read.
     */
    public static String decodeFilterMap() {
        if (TextUtils.isEmpty("filter/filtermap.json")) {
            return null;
        }
        InputStream in = null;

        try {
            in = openInputStream(mContext, "filter/filtermap.json", true);
            if (in != null) {
                StringBuilder out = new StringBuilder();
                InputStreamReader reader = new InputStreamReader(in);
                char[] buffer = new char[1024];
                int read = 0;
                while ((read = reader.read(buffer)) > 0) {
                    out.append(buffer, 0, read);
                }

                String str = out.toString();
                str = removeHeadBOM(str);
                if (!TextUtils.isEmpty(str) && (str.contains("//") || str.contains("/*"))) {
                    str = removeJsonComment(str);
                }

                // The logged length is taken before the BOM and comments are removed.
                LogUtils.debug(TAG, "json length: " + out.length() + " str: " + str);
                return str;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Reads the whole file as text with the reader's default charset. Only paths ending in ".json"
     * get BOM and comment removal, so an empty .json file yields null, while any other empty file
     * yields "".
     */
    public static String decodeString(String filePath, boolean ciphertext) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        InputStream in = null;

        try {
            in = openInputStream(mContext, filePath, ciphertext);
            if (in != null) {
                StringBuilder out = new StringBuilder();
                InputStreamReader reader = new InputStreamReader(in);
                char[] buffer = new char[1024];
                int read = 0;
                while ((read = reader.read(buffer)) > 0) {
                    out.append(buffer, 0, read);
                }

                String str = out.toString();
                if (filePath.endsWith(".json")) {
                    str = removeHeadBOM(str);
                    if (!TextUtils.isEmpty(str) && (str.contains("//") || str.contains("/*"))) {
                        str = removeJsonComment(str);
                    }
                }

                LogUtils.debug(TAG, "json length: " + out.length() + " str: " + str);
                return str;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Copies the image to filesDir/temp_<current millis>.png and returns that path, whatever
     * format the source has. On any failure it returns name unchanged.
     */
    public static synchronized String getFinalImagePath(String name, int width, int height,
                                                        int cornerradius) {
        try {
            InputStream oInputStream = null;
            if (name.startsWith("/")) {
                oInputStream = new FileInputStream(name);
            } else {
                oInputStream = mContext.getAssets().open(name);
            }
            StringBuilder outPath = new StringBuilder();
            outPath.append(mContext.getFilesDir().getAbsolutePath());
            outPath.append("/temp_");
            outPath.append(System.currentTimeMillis());
            outPath.append(".png");
            String tempPath = outPath.toString();
            FileCopier.copy(oInputStream, tempPath);
            return tempPath;
        } catch (Exception e) {
            Log.e(TAG, "getFinalIamgePath: ", e);
        }

        return name;
    }

    /**
     * Returns name unchanged when there is no context, when name is blank or "null", or when it is
     * already absolute. Otherwise the asset is copied once to
     * filesDir/<PathHasher.hash(name)><extension>, for example "filter/a.png" becomes
     * <filesDir>/<hash>.png, and later calls return the existing copy.
     */
    public static String getFinalPath(String name) {
        if (mContext == null || isEmpty(name)) {
            return name;
        }

        if (name.startsWith("/")) {
            return name;
        }

        try {
            StringBuilder outPath = new StringBuilder();
            outPath.append(mContext.getFilesDir().getAbsolutePath());
            outPath.append("/");
            outPath.append(PathHasher.hash(name));
            // A name without "." makes lastIndexOf return -1 and substring throw. The Throwable
            // catch turns that into a return of the original name.
            outPath.append(name.substring(name.lastIndexOf("."), name.length()));
            File file = new File(outPath.toString());
            if (file.exists()) {
                return outPath.toString();
            }

            FileCopier.copy(mContext.getAssets().open(name), outPath.toString());
            return outPath.toString();
        } catch (Throwable e) {
            Log.e(TAG, "getFinalPath: ", e);
        }

        return name;
    }

    /**
     * Treats null, whitespace-only text and "null" in any letter case as empty.
     */
    private static boolean isEmpty(String str) {
        return str == null || "".equalsIgnoreCase(str.trim()) || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * Returns null for an empty path, for a missing absolute file, or when an asset cannot be
     * opened (the IOException leaves in as null). The caller owns and must close the stream.
     */
    public static InputStream openInputStream(Context ctx, String filePath, boolean ciphertext) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        InputStream in = null;
        try {
            if (filePath.startsWith("/")) {
                File file = new File(filePath);
                // A missing file returns null here instead of letting FileInputStream throw
                // FileNotFoundException.
                if (file.exists()) {
                    in = new FileInputStream(filePath);
                } else {
                    return null;
                }
            } else {
                in = ctx.getAssets().open(filePath);
            }
            if (ciphertext) {
                // encrypted resources store every byte bitwise inverted
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int nRead;
                byte[] data = new byte[1024];
                while ((nRead = in.read(data)) != -1) {
                    for (int i = 0; i < nRead; i++) {
                        // Bitwise NOT flips all eight bits, so a stored 0xFF becomes 0x00 and 0x0F
                        // becomes 0xF0.
                        data[i] = (byte) ~data[i];
                    }
                    buffer.write(data, 0, nRead);
                }
                // The source is closed here and replaced by an in-memory copy of the restored
                // bytes.
                in.close();
                in = new ByteArrayInputStream(buffer.toByteArray());
                buffer.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.error(TAG, e);
        }

        return in;
    }

    /**
     * Never returns null: a failed decode is replaced by a 1x1 ARGB_8888 bitmap, which is cached
     * under cacheKey as well so it can be released like a real one.
     */
    public Bitmap decodeStickerBitmap(String filePath, boolean ciphertext, long cacheKey) {
        Bitmap bitmap = decodeBitmap(filePath, ciphertext, cacheKey);
        if (bitmap == null) {
            LogUtils.warn(TAG, "bitmap null! path : " + filePath);
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Map<String, Bitmap> bmpMap = new HashMap<>();
        bmpMap.put(filePath, bitmap);
        mResourceBmpCache.put(cacheKey, bmpMap);
        return bitmap;
    }

    /**
     * Does nothing when the key is unknown, when the path is not the one stored under it, or when
     * the bitmap is already recycled. Otherwise it recycles the bitmap and then removes it from
     * the key's map.
     */
    public static void releaseResourceBitmap(String filePath, long cacheKey) {
        if (mResourceBmpCache.get(cacheKey) == null) {
            return;
        }
        Bitmap bitmap = mResourceBmpCache.get(cacheKey).get(filePath);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            mResourceBmpCache.get(cacheKey).remove(filePath);
        }
    }

    public void releaseStickerBitmap(String filePath, long cacheKey) {
        releaseResourceBitmap(filePath, cacheKey);
    }

    /**
     * Character 65279 is U+FEFF, the byte order mark, which the JSON parser would otherwise
     * reject. An empty input returns null.
     */
    private static String removeHeadBOM(String originJSON) {
        if (TextUtils.isEmpty(originJSON)) {
            return null;
        }

        char c = originJSON.charAt(0);
        if (c == 65279) {
            return originJSON.substring(1);
        }

        return originJSON;
    }

    /**
     * The text is parsed as an object only when its first character is "{", so leading whitespace
     * sends an object to the JSONArray path, where it fails and null is returned. Re-serializing
     * drops any comments the parser skipped, and the result is compact.
     */
    private static String removeJsonComment(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        try {
            if (str.startsWith("{")) {
                JSONObject json = new JSONObject(str);
                return json.toString();
            }

            JSONArray json = new JSONArray(str);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void setContext(Context ctx) {
        // Only the application context is kept, so the static field does not hold on to a
        // shorter-lived component.
        mContext = ctx.getApplicationContext();
    }

    /**
     * Decodes at full size (inSampleSize 1) in ARGB_8888. A successful result is cached under
     * cacheKey and replaces whatever that key held. On failure it returns null and leaves the
     * cache unchanged.
     */
    public static Bitmap decodeBitmap(String filePath, boolean ciphertext, long cacheKey) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        InputStream in = openInputStream(mContext, filePath, ciphertext);

        if (in == null) {
            return null;
        }

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = 1;
        option.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, option);
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            Map<String, Bitmap> bmpMap;
            bmpMap = new HashMap<>();
            bmpMap.put(filePath, bitmap);
            mResourceBmpCache.put(cacheKey, bmpMap);
        }

        return bitmap;
    }
}
