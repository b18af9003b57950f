package com.cydelor.justshot.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The camera's shutter: a tap takes the shot; while a video records it shows so. */
public class RecordButton extends TextView {
    private boolean recording;

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
        setSelected(recording);
    }
}
