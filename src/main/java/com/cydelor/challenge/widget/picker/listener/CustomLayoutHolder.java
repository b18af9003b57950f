package com.cydelor.challenge.widget.picker.listener;

import android.view.View;

public interface CustomLayoutHolder {
    void customLayout(View v);
}
