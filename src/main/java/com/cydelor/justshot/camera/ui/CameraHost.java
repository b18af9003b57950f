package com.cydelor.justshot.camera.ui;

import com.cydelor.justshot.menu.CameraMenu;
import com.cydelor.mediabridgelib.bean.Filter;

/** What the filter menu presenter needs of the camera: its state, its menu and the filter. */
public interface CameraHost {
    CameraScreenState getCameraState();

    CameraMenu getCameraMenu();

    ShotController getShotController();

    void setFilter(Filter filter);

    default void applyFilter(Filter filter) {
        setFilter(filter);
    }

    /** Strength of the current filter, 0..1. */
    default void setFilterAlpha(float alpha) {
        getShotController().applyFilterStrength(null, alpha);
    }
}
