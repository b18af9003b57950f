/*
 * Static helpers for the template folder in the app's private files directory: finding it,
 * deleting its entries, and naming one template's subfolder from a download URL and a timestamp
 * string.
 */
package com.cydelor.justshot.template.util;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.network.UrlUtils;
import com.cydelor.util.FileUtils;

import java.io.File;

public class TemplateFileUtils {
    public static void clearDirectory(String path) {
        // Empty or missing paths are ignored; each child path is path plus name with no separator
        // added, so path must already end with one.
        if (!TextUtils.isEmpty(path) && FileUtils.exists(path)){
            File file = new File(path);
            String[] children = file.list();
            if (children != null) {
                for (String s : children) {
                    FileUtils.delete(path + s);
                }
            }
        }
    }


    public static String getTemplateDirectory(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/st/template";
    }

    /**
     * 返回模板文件夹，时间戳_templateName格式
     */
    public static String buildTemplatePath(Context context, String templateTime, String downUrl){
        if(TextUtils.isEmpty(downUrl)){
            return null;
        }

        downUrl = UrlUtils.normalize(downUrl);
        String fullTemplateName = downUrl.substring(downUrl.lastIndexOf("/")+1);

        int lastIndex = fullTemplateName.indexOf("_UF");
        // Example: a URL ending in abc_UF12.zip gives name abc and, with templateTime 1700, the
        // folder .../st/template/1700_abc; no _UF (index -1) or _UF at index 0 returns null.
        if(lastIndex <= 0 || TextUtils.isEmpty(fullTemplateName)){
            return null;
        }

        String name = fullTemplateName.substring(0, lastIndex);
        String templateFileName = templateTime + "_" + name;

        String parentPath = TemplateFileUtils.getTemplateDirectory(context);
        return parentPath + File.separator + templateFileName;
    }

}
