package com.cydelor.challenge.widget.picker.listener;

import android.view.View;

/** Gets the picker's custom layout once it is inflated, to wire its own buttons. */
public interface OnDayFormatListener {
    void customLayout(View v);
}
