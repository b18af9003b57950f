package com.cydelor.advanceditor.editbase.stamp;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The category of the "time" folder: its images are time stamp backgrounds. */
public class TimeStampCategory extends StampCategory {
    public TimeStampCategory(Context context, String root) {
        super(context, root);
    }

    @Override
    public List<Stamp> getStamps() {
        List<Stamp> stamps = new ArrayList<>();
        for (Stamp stamp : super.getStamps()) {
            stamps.add(new TimeStamp(stamp.path));
        }
        return stamps;
    }
}
