package com.cydelor.advanceditor.editbase.stamp;

/** A stamp that shows the time the picture is edited, drawn over its background image. */
public class TimeStamp extends Stamp {
    public TimeStamp(String path) {
        super(path);
    }
}
