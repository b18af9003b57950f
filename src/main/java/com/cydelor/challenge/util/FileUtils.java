/*
 * File helpers. They delete a single file or a whole directory tree, turn a document, content or
 * file Uri into a filesystem path, and compute a file's MD5 as lowercase hex. getPathFromUri
 * branches on the kind of Uri and leaves the provider queries to UriPathUtils. For one fixed
 * photo-provider authority, it decodes the image, inserts a copy into the media store and resolves
 * the path of that copy. computeMd5 opens the file and hands the stream to digest, which always
 * closes it.
 */
package com.cydelor.challenge.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.cydelor.common.utils.UriPathUtils;
import com.cydelor.common.utils.bitmap.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

    static {
        new FileListener() {};
    }

    public interface FileListener {
    }

    /**
     * 删除单个文件
     *
     * @param filePath $filePath的文件，成功时返回true，失败返回false
     * @return boolean
     */
    public static boolean deleteFile(String filePath) {
        Boolean flag = false;
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }


    /**
     * 删除文件夹以及目录下的文件
     *
     * @param filePath 被删除目录的文件路径
     * @return boolean  目录删除成功返回true，失败返回false
     */
    public static boolean deleteDirectory(String filePath) {
        Boolean flag = false;
        //如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        flag = true;
        File[] files = dirFile.listFiles();
        //遍历删除文件夹下的所有文件(包括子目录)
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                //删除子文件
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            } else {
                //删除子目录
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        //删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get a file Path of Uri
     *
     * @param contentUri the Uri to resolve
     */
    @SuppressLint("NewApi")
    public static String getPathFromUri(Activity ctx, Uri contentUri) {
        if (null == contentUri) {
            return null;
        }
        boolean shouldUseContentScheme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(ctx, contentUri);
        if (shouldUseContentScheme) {
            if (UriPathUtils.isExternalStorageDocument(contentUri)) {
                String docId = DocumentsContract.getDocumentId(contentUri);
                String[] split = docId.split(":");
                String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (UriPathUtils.isDownloadsDocument(contentUri)) {  // DownloadsProvider
                // A download document id must parse as a long, or the method returns null.
                String id = DocumentsContract.getDocumentId(contentUri);
                Uri contentUri0;
                try {
                    contentUri0 = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (NumberFormatException e) {
                    return null;
                }
                String path = UriPathUtils.queryPath(ctx, contentUri0, null, null);

                return path;
            } else {
                // A media id such as "image:42" queries the image table with _id = 42. Types other
                // than image, video and audio leave mediaUri null.
                if (UriPathUtils.isMediaDocument(contentUri)) {  // MediaProvider
                    String docId = DocumentsContract.getDocumentId(contentUri);
                    String[] split = docId.split(":");
                    String type = split[0];

                    Uri mediaUri = null;
                    if ("image".equals(type)) {
                        mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    String selection = "_id=?";
                    String[] selectionArgs = new String[]{split[1]};

                    return UriPathUtils.queryPath(ctx, mediaUri, selection, selectionArgs);
                }
            }

        } else if ("content".equalsIgnoreCase(contentUri.getScheme())) {
            if (UriPathUtils.hasPathAsLastSegment(contentUri)) {
                return contentUri.getLastPathSegment();
            }
            if (FileUtils.isGooglePhotosUri(contentUri)) {
                return resolveImageUriPath(ctx, contentUri);
            }
            return UriPathUtils.queryPath(ctx, contentUri, null, null);
        } else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
            return contentUri.getPath();
        }
        return null;
    }

    /**
     * Decodes the image with bounds of 960 by 960 and inserts the bitmap into the media store
     * under the title "Title". It returns that new entry's path, or the raw inserted string if
     * that string is not a content Uri. A failed decode or insert gives null.
     */
    private static String resolveImageUriPath(Context ctx, Uri contentUri) {
        Bitmap convertedBitmap = BitmapUtils.decodeBitmap(contentUri, ctx, 960, 960);
        if (convertedBitmap == null) {
            return null;
        }
        String inserted = MediaStore.Images.Media.insertImage(ctx.getContentResolver(), convertedBitmap, "Title", null);
        if (inserted == null) {
            return null;
        }
        Uri resolvedUri = Uri.parse(inserted);
        if ("content".equalsIgnoreCase(resolvedUri.getScheme())) {
            return UriPathUtils.queryPath(ctx, resolvedUri, null, null);
        }
        return resolvedUri.toString();
    }

    /**
     * Google Photos.
     *
     * @param uri The Uri to check.
     * @return Whether the Uri authority is Google Photos.
     */
    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority());
    }

    /**
     * Calculate MD5 code for file
     */
    public static String computeMd5(File file) {

        if (null == file || !file.exists()) {
            return null;
        }

        FileInputStream in;

        try {
            in = new FileInputStream(file);
            String digest = digest(in, "MD5");

            return digest;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the stream in 1 KiB chunks into the digester. A read error or an unknown algorithm
     * gives null. The finally block closes the stream in every case.
     */
    private static String digest(FileInputStream in, String algorithm) {
        try {
            MessageDigest digester = MessageDigest.getInstance(algorithm);
            byte[] bytes = new byte[1024];
            int byteCount;
            while ((byteCount = in.read(bytes)) != -1) {
                digester.update(bytes, 0, byteCount);
            }
            byte[] digest = digester.digest();
            return toHex(digest);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * b & 0xFF stops negative bytes from sign-extending, and single digits are zero-padded.
     * Example: byte 0x0A becomes "0a", and byte -1 becomes "ff".
     */
    private static String toHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : bytes) {
            String aByte = Integer.toHexString(b & 0xFF);
            if (aByte.length() == 1) {
                stringBuilder.append("0");
            }
            stringBuilder.append(aByte);
        }
        return stringBuilder.toString();
    }
}
