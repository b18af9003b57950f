package com.cydelor.beautyedit.makeup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.advanceditor.editbase.util.DownloadUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The bundled makeups (assets/makeup_v2, by name) and the downloads of shop ones, one per link at a
 * time; a download reports on the main thread.
 */
public class MakeupTemplateManager {
    private final Set<String> tasks = new HashSet<>();

    public MakeupTemplateManager(Context context) {
    }

    public List<MakeupTemplate> loadLocalTemplates(Context context) {
        List<MakeupTemplate> templates = new ArrayList<>();
        try {
            String[] entries = context.getAssets().list("makeup_v2");
            if (entries != null) {
                // Some asset managers list the files under the folder rather than its folders.
                Set<String> names = new TreeSet<>();
                for (String entry : entries) {
                    names.add(entry.split("/")[0]);
                }
                for (String name : names) {
                    MakeupTemplate template = new MakeupTemplate(context, "makeup_v2/" + name);
                    if (template.isValid()) {
                        templates.add(template);
                    }
                }
            }
        } catch (IOException e) {
            return templates;
        }
        return templates;
    }

    /** Fetches the shop makeup into its folder on a worker thread; a link already being fetched is not fetched twice. */
    public void download(MakeupTemplate template, DownloadUtil.DownloadListener listener) {
        String link = ((ShopMakeupTemplate) template).getPackageUrl();
        synchronized (tasks) {
            if (!tasks.add(link)) {
                return;
            }
        }
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> DownloadUtil.download(link, new File(template.getPath()), new DownloadUtil.DownloadListener() {
            @Override
            public void onSuccess() {
                main.post(listener::onSuccess);
            }

            @Override
            public void onFailure(String url) {
                main.post(() -> listener.onFailure(url));
            }

            @Override
            public void onProgress(int percent) {
                main.post(() -> listener.onProgress(percent));
            }
        })).start();
    }

    public void removeTask(String link) {
        synchronized (tasks) {
            tasks.remove(link);
        }
    }
}
