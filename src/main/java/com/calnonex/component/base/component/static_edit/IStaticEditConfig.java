package com.calnonex.component.base.component.static_edit;

import android.content.Context;
import android.view.ViewGroup;

/** How a static edit view is set up: the template, canvas, process mode and colours. */
public interface IStaticEditConfig {
    Context getContext();

    /** Folder that holds the template's files. */
    String getRootPath();

    boolean isFromMyStory();

    String getTemplateId();

    String getRoute();

    boolean getCanTouch();

    float getViewWith();

    float getViewHeight();

    boolean isAutoProcess();

    ProcessMode getProcessMode();

    ViewGroup getOnePixelFrame();

    boolean isResetStaticRootView();

    int getTCategory();

    int getLogoGroupIndex();

    boolean getShowLogo();

    int getTextGroupIndex();

    int getLogoScale();

    int getSeqImageLimit();

    boolean getUseCloudSegment();

    String getUserid();

    Integer getMaskColor();

    float getPreviewScaleWith();

    float getPreviewScaleHeight();

    String getSegmentHost();

    String getSourceRootPath();

    float getPaintSize();

    int getPaintColor();

    int getCoverColor();

    int getKsize();

    /** Level of the remote resource packages this template asks for. */
    int getPackageLevel();

    /** True when the template's files are stored encrypted. */
    boolean isDecryt();

    /** File the story made from this template is saved in. */
    String getStaticEditStoryPath();

    void setStaticEditStoryPath(String path);
}
