package com.calnonex.component.base.component.edit.param;

/** The edit state of a layer as the Bokeh edit reads and writes it. */
public interface BokehEditParams extends EditParamBase {
    String getActionType();
    String getActionPath();
    boolean getNeedDetect();
    boolean getNeedCache();
    String getEffectPath();
}
