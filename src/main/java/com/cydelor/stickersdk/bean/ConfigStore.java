package com.cydelor.stickersdk.bean;

/** One stored sticker config; elements link to it by name. */
public class ConfigStore {
    public String name;

    public ConfigStore(String name) {
        this.name = name;
    }
}
