/*
 * Replaces the FileOutputStream and FileInputStream constructors in Lottie code, tagged
 * "com.airbnb.lottie". Each opens the file first, so FileNotFoundException is thrown before any
 * tracking call. The output wrapper returns the stream produced by trackFileOutputStream. The
 * input wrapper reports its stream but returns the original.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public class LottieFilesBridge {

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("LottieFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/LottieFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        FileOutputStream outputStream = new FileOutputStream(file);

        return CreativeInfoManager.trackFileOutputStream("com.airbnb.lottie", file.getPath(), outputStream);
    }

    public static FileInputStream fileInputStreamCtor(String location) throws FileNotFoundException {
        Logger.d("LottieFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/LottieFilesBridge;->fileInputStreamCtor(Ljava/lang/String;)Ljava/io/FileInputStream;");
        FileInputStream inputStream = new FileInputStream(location);

        // The return value, if any, is not used, so the caller always reads from the
        // FileInputStream opened just above.
        CreativeInfoManager.trackFileInputStream("com.airbnb.lottie", inputStream, location);
        return inputStream;
    }

}
