/*
 * Replaces the FileOutputStream constructor in Smaato code: it opens the file, which can throw
 * FileNotFoundException before tracking, then returns the stream from trackFileOutputStream,
 * tagged "com.smaato" with the file's path.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public class SmaatoSOMASDKFilesBridge {

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("SmaatoSOMASDKFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/SmaatoSOMASDKFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        FileOutputStream outputStream = new FileOutputStream(file);

        return CreativeInfoManager.trackFileOutputStream("com.smaato", file.getPath(), outputStream);
    }

}
