package com.cydelor.justshot.menu;

import com.cydelor.bean.MakeupTemplate;

import java.util.List;

/** The facial makeup config read from the bundled asset fcmakeup/config.json. */
public class FacialMakeupBean {
    /** The looks of each makeup slot (0 lipstick, 1 eyebrow, 2 blusher, 3 contour). */
    private List<List<MakeupTemplate>> templates;

    public List<MakeupTemplate> getTemplate(int type) {
        return templates.get(type);
    }
}
