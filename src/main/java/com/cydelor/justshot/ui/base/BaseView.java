package com.cydelor.justshot.ui.base;

import android.os.Bundle;

/**
 * Life cycle of a camera screen part: started and stopped with the screen, told of resume and
 * pause, and given the instance state to save and restore.
 */
public interface BaseView {
    void start();

    void stop();

    void onResume();

    void onPause();

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);
}
