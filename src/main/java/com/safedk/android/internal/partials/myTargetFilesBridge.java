/*
 * Wraps construction of FileOutputStream and FileInputStream for the "com.my.target" tag. Each
 * constructor runs first, so a FileNotFoundException reaches the caller before anything is
 * tracked, and only then is the new stream reported to CreativeInfoManager. The output path hands
 * back whatever trackFileOutputStream returns, while the input path reports the stream and returns
 * the original object.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class myTargetFilesBridge {



    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("myTargetFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/myTargetFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");


        FileOutputStream fileOutputStream = new FileOutputStream(file); //partial_bypass - regular function constructor.
        // getPath gives the pathname as the File was built, so a relative path is reported still
        // relative.
        return CreativeInfoManager.trackFileOutputStream("com.my.target", file.getPath(), fileOutputStream);
}

    public static FileInputStream fileInputStreamCtor(String path) throws FileNotFoundException {

        Logger.d("myTargetFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/myTargetFilesBridge;->fileInputStreamCtor(Ljava/lang/String;)Ljava/io/FileInputStream;");

        FileInputStream fileInputStream = new FileInputStream(path); //partial_bypass - regular function constructor.
        // Let CreativeInfoManager know this file is about to be read by the com.my.target sdk.
        CreativeInfoManager.trackFileInputStream("com.my.target", fileInputStream, path);

        // Unlike fileOutputStreamCtor, the caller gets the unwrapped stream, and nothing from the
        // tracking call is returned.
        return fileInputStream;
    }
}
