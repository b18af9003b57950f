/*
 * Fetches a package's zip archive and extracts it, choosing one of three paths. With unzipToTemp
 * set, the archive is downloaded beside the temp path, and afterwards the folder at the resource
 * path is renamed to that temp path. Otherwise, a package whose ResourcePathUtil type is 2 is not
 * downloaded: handleExisting runs and its temp folder is renamed into place. Every other package
 * is downloaded beside its resource path and extracted into the parent folder. In both downloading
 * paths the zip is deleted after extraction.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.cydelor.advanceditor.editbase.base.ResourceDownloadCallback;
import com.cydelor.advanceditor.editbase.util.ZipUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;
import java.io.IOException;

public class UnzipDownloadTask extends DownloadResourceTask {
    private boolean unzipToTemp = false;

    public UnzipDownloadTask(Context f_context, ResourceDownloadCallback f_callback) {
        super(f_context, f_callback);
    }

    protected boolean downloadViaTemp(ShopResourcePackageV2 pShopResourcePackageV2) {
        String tempPath = ResourcePathUtil.getTempPath(pShopResourcePackageV2);
        File tempFolder = new File(tempPath);
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }
        // Example: temp path "/d/pkg" gives archive "/d/pkg.zip", which is extracted into "/d/",
        // the parent, not into the folder made above.
        String tempZipFullPath = tempPath + ".zip";
        if (downloadFile(pShopResourcePackageV2.getPackageurl(), tempZipFullPath, true)) {
            try {
                boolean iUnzipRet = ZipUtil.unzip(this.context, tempZipFullPath, tempPath.substring(0, tempPath.lastIndexOf("/")) + "/", null);
                File packageFolder = new File(ResourcePathUtil.getResourcePath(pShopResourcePackageV2));
                if (packageFolder.exists()) {
                    packageFolder.renameTo(new File(tempPath));
                }
                File tempZipFullPathFile = new File(tempZipFullPath);
                if (tempZipFullPathFile.exists()) {
                    tempZipFullPathFile.delete();
                }
                // The result is ZipUtil's; an IOException from it, or a failed download, gives
                // false.
                return iUnzipRet;
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected boolean downloadResource(ShopResourcePackageV2 pShopResourcePackageV2) {
        if (this.unzipToTemp) {
            return downloadViaTemp(pShopResourcePackageV2);
        }
        int type = ResourcePathUtil.getResourceType(pShopResourcePackageV2);
        if (type == 2) {
            // Type 2 skips the download: handleExisting runs, then the temp folder is renamed to
            // the resource path and true is returned.
            handleExisting();
            String tempPath = ResourcePathUtil.getTempPath(pShopResourcePackageV2);
            String fullPath = ResourcePathUtil.getResourcePath(pShopResourcePackageV2);
            File tempFolder = new File(tempPath);
            tempFolder.renameTo(new File(fullPath));
            return true;
        }
        String fullPath2 = ResourcePathUtil.getResourcePath(pShopResourcePackageV2);
        File tempFolder2 = new File(fullPath2);
        if (!tempFolder2.exists()) {
            tempFolder2.mkdirs();
        }
        String tempZipFullPath2 = fullPath2 + ".zip";
        if (downloadFile(pShopResourcePackageV2.getPackageurl(), tempZipFullPath2, true)) {
            try {
                // Same layout as downloadViaTemp but rooted at the resource path: "/d/pkg"
                // downloads to "/d/pkg.zip" and extracts into "/d/".
                boolean iUnzipRet = ZipUtil.unzip(this.context, tempZipFullPath2, fullPath2.substring(0, fullPath2.lastIndexOf("/")) + "/", null);
                File tempZipFullPathFile = new File(tempZipFullPath2);
                // The archive is deleted whether ZipUtil reports success or failure, but it stays
                // if ZipUtil throws.
                if (tempZipFullPathFile.exists()) {
                    tempZipFullPathFile.delete();
                }
                return iUnzipRet;
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return false;
    }
}
