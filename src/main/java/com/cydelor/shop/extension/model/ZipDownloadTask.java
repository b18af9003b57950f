/*
 * Download task that always fetches a package's zip beside its resource path, extracts it into
 * that path's parent folder, deletes the archive and reports ZipUtil's result.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.cydelor.advanceditor.editbase.base.ResourceDownloadCallback;
import com.cydelor.advanceditor.editbase.util.ZipUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;
import java.io.IOException;

public class ZipDownloadTask extends DownloadResourceTask {
    @Override
    protected boolean downloadResource(ShopResourcePackageV2 pShopResourcePackageV2) {
        String fullPath = ResourcePathUtil.getResourcePath(pShopResourcePackageV2);
        File tempFolder = new File(fullPath);
        if (!tempFolder.exists()) {
            tempFolder.mkdirs();
        }
        // Example: resource path "/d/pkg" gives archive "/d/pkg.zip", extracted into "/d/". The
        // folder made above already exists before extraction starts.
        String tempZipFullPath = fullPath + ".zip";
        if (downloadFile(pShopResourcePackageV2.getPackageurl(), tempZipFullPath, true)) {
            try {
                boolean iUnzipRet = ZipUtil.unzip(this.context, tempZipFullPath, fullPath.substring(0, fullPath.lastIndexOf("/")) + "/", null);
                File tempZipFullPathFile = new File(tempZipFullPath);
                if (tempZipFullPathFile.exists()) {
                    tempZipFullPathFile.delete();
                }
                // A failed download or an IOException from ZipUtil returns false. The archive is
                // deleted only after ZipUtil returns without throwing.
                return iUnzipRet;
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return false;
    }

    public ZipDownloadTask(Context f_context, ResourceDownloadCallback f_callback) {
        super(f_context, f_callback);
    }
}
