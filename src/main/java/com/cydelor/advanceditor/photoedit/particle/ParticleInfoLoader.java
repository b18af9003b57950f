package com.cydelor.advanceditor.photoedit.particle;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.codecsdk.base.util.FileUtil;
import com.cydelor.justshot.AppPreferences;
import com.cydelor.justshot.bean.ParticleInfoWarp;
import com.cydelor.justshot.bean.PhotoParticleBean;
import com.cydelor.particlelib.bean.ImageParticleAttribute;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the particle effects held on the device: each folder of the particle root
 * (ParticleResourceManager's, files/particle by default) with a Scene/config.json naming at least
 * one image that exists. Sorted by name. It also turns ParticleResourceManager's effects into the
 * panel's.
 */
public final class ParticleInfoLoader {
    private ParticleInfoLoader() {
    }

    public static File particleRoot(Context context) {
        String root = AppPreferences.countryTag;
        return TextUtils.isEmpty(root) ? new File(context.getFilesDir(), "particle") : new File(root);
    }

    public static List<ParticleImageEditInfo> loadParticles(Context context) {
        List<ParticleImageEditInfo> list = new ArrayList<>();
        File[] dirs = particleRoot(context).listFiles(File::isDirectory);
        if (dirs == null) {
            return list;
        }
        Arrays.sort(dirs);
        for (File dir : dirs) {
            File scene = new File(dir, "Scene");
            PhotoParticleBean bean;
            try {
                String json = new String(Files.readAllBytes(new File(scene, "config.json").toPath()), StandardCharsets.UTF_8);
                bean = new Gson().fromJson(json, PhotoParticleBean.class);
            } catch (IOException | JsonParseException e) {
                continue;
            }
            if (bean == null || bean.getParticleAttribute() == null) {
                continue;
            }
            List<String> images = new ArrayList<>();
            for (ImageParticleAttribute attribute : bean.getParticleAttribute()) {
                File image = new File(scene, String.valueOf(attribute.getImageName()));
                if (image.isFile()) {
                    images.add(image.getPath());
                }
            }
            if (!images.isEmpty()) {
                list.add(new ParticleImageEditInfo(dir.getName(), images));
            }
        }
        return list;
    }

    /**
     * ParticleResourceManager's effects (bundled, cached, the server's) as the panel lists them. A
     * bundled effect's images are copied out of the assets beside its config; one of the server's
     * that is not on the device yet has none.
     */
    public static List<ParticleImageEditInfo> fromResources(Context context, List<ParticleInfoWarp> infos) {
        List<ParticleImageEditInfo> list = new ArrayList<>();
        for (ParticleInfoWarp info : infos) {
            List<String> images = new ArrayList<>();
            PhotoParticleBean bean = info.getPhotoParticleBean();
            for (ImageParticleAttribute attribute : bean == null || bean.getParticleAttribute() == null
                    ? new ArrayList<ImageParticleAttribute>() : bean.getParticleAttribute()) {
                String image = String.valueOf(attribute.getImageName());
                images.add(new File(image).isAbsolute() ? image : FileUtil.copyFileIfNeeded(context,
                        "file:///android_asset/" + new File(info.getParticleConfig()).getParent() + "/" + image));
            }
            list.add(new ParticleImageEditInfo(info.getName(), images));
        }
        return list;
    }
}
