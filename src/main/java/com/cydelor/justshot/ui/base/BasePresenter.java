package com.cydelor.justshot.ui.base;

import android.os.Bundle;

/** A presenter: each life-cycle step does nothing unless the presenter overrides it. */
public abstract class BasePresenter implements BaseView {
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}
