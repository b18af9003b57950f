/*
 * Reads a whole text file into one String, either from a raw resource id or from a path inside the
 * app's assets. Both methods read line by line and append '\n' after each line, so a non-empty
 * file always comes back ending in a newline and an empty one gives "". Any Throwable, such as a
 * missing resource or asset, is logged and turns into a null return, so callers must check for
 * null.
 */
package com.cydelor.particlelib.util;

import android.content.Context;
import com.cydelor.bzmedia.utils.BZLogUtil;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextResourceReader {
    private static final String TAG = "bz_TextResourceReader";

    public static String readStringFromResource(Context context, int textResId) {

        StringBuilder body = new StringBuilder();

        try {
            Resources res = context.getResources();
            // try-with-resources closes the reader chain in reverse order even when readLine
            // throws; the InputStreamReader decodes with the platform default charset.
            try (InputStream inputStream = res.openRawResource(textResId);
                 InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                 BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {

                String nextLine;

                // readLine strips "\r\n" or "\n", so line endings come back as '\n': a file
                // "a\r\nb" yields "a\nb\n".
                while ((nextLine = bufferedReader.readLine()) != null) {
                    body.append(nextLine);
                    body.append('\n');
                }
            }
        } catch (Throwable e) {
            BZLogUtil.e(TAG, e);
            return null;
        }

        return body.toString();
    }

    public static String readStringFromAssets(Context context, String filePath) {
        StringBuilder body = new StringBuilder();

        try {
            AssetManager assets = context.getAssets();
            // filePath is relative to the assets root; the reading loop is the same as for raw
            // resources.
            try (InputStream inputStream = assets.open(filePath);
                 InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                 BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {

                String nextLine;

                while ((nextLine = bufferedReader.readLine()) != null) {
                    body.append(nextLine);
                    body.append('\n');
                }
            }
        } catch (Throwable e) {
            BZLogUtil.e(TAG, e);
            return null;
        }

        return body.toString();
    }
}
