/*
 * Reads the asset fcmakeup/config.json as text and maps it with Gson onto a FacialMakeupBean. Any
 * IOException is printed and null is returned, so callers must handle null.
 */
package com.cydelor.resource;

import android.content.Context;

import com.google.gson.Gson;
import com.cydelor.justshot.menu.FacialMakeupBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FacialMakeupConfigLoader {
    public static FacialMakeupBean loadFacialMakeupBean(Context context) {

        try {
            InputStream is = context.getAssets().open("fcmakeup/config.json");
            InputStreamReader reader = new InputStreamReader(is);
            char[] buffer = new char[512];
            int c = 0;
            StringBuilder sb = new StringBuilder();
            // Appends only the c characters read in each 512-char pass, because the tail of the
            // buffer may hold stale data; read returns -1 at end of stream.
            while ((c = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, c);
            }
            String json = sb.toString();
            reader.close();
            return new Gson().fromJson(json, FacialMakeupBean.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
