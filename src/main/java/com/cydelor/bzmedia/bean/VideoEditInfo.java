package com.cydelor.bzmedia.bean;

/** An effect that can be applied while editing, known by its name. */
public class VideoEditInfo {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
