package com.cydelor.stickersdk.bean;

import java.util.ArrayList;
import java.util.List;

/** A makeup folder's Config: its layers, each a slot type name, a file in the folder and a strength. */
public class MakeupConfig {
    private List<MakeupItem> items = new ArrayList<>();

    public List<MakeupItem> getItems() {
        return items;
    }

    public static class MakeupItem {
        private String type;
        private String path;
        private Double ratio;

        public String getType() {
            return type;
        }

        public String getPath() {
            return path;
        }

        public Double getRatio() {
            return ratio;
        }
    }
}
