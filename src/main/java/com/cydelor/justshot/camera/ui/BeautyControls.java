/*
 * Camera module view contract for beauty settings: it applies an intensity, a filter and an
 * enabled state, and it sets a facial shape level that can also be read back.
 */
package com.cydelor.justshot.camera.ui;

import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.cydelor.mediabridgelib.bean.Filter;

public interface BeautyControls extends CameraModuleView {

    /**
     * set intensity
     *
     * @param intensity intensity
     */
    void setIntensity(float intensity);

    /** set shape level */
    void setShapeLevel(FacialShapeLevel level);

    FacialShapeLevel getShapeLevel();

    void setFilter(Filter filter);

    void setEnabled(boolean enabled);
}
