/*
 * Holds the settings one screen hands to a static edit. The constructor fixes every value that is
 * read back only through IStaticEditConfig. A smaller group stays writable through setters after
 * construction: mask colour, preview scale, segment host, source root, paint, cover, ksize,
 * package level, decryt and the story path. Each getter returns its field exactly as stored, with
 * no checks, defaults or copies, so a value set later is what the next read sees.
 */
package com.calnonex.component.staticedit.bean;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.calnonex.component.base.ComponentConstants;
import com.calnonex.component.base.component.static_edit.IStaticEditConfig;
import com.calnonex.component.base.component.static_edit.ProcessMode;

/** The settings a screen gives the static edit component, in the order the screens pass them. */
public class StaticEditConfig implements IStaticEditConfig {
    /**
     * The Context is kept for as long as this config is referenced, so whichever Context a screen
     * passes lives at least that long.
     */
    private final Context context;
    private final String rootPath;
    private final boolean fromMyStory;
    private final String templateId;
    private final String route;
    private final boolean canTouch;
    /**
     * viewWith and viewHeight are stored exactly as passed; no preview scale is applied to them
     * here, since previewScaleWith and previewScaleHeight are kept separately.
     */
    private final float viewWith;
    private final float viewHeight;
    private final boolean autoProcess;
    private final ProcessMode processMode;
    private final ViewGroup onePixelFrame;
    private final boolean resetStaticRootView;
    /**
     * packageLevel starts at 1 and decryt at false, because the constructor takes neither; any
     * read made before setPackageLevel or setDecryt sees these defaults.
     */
    private int packageLevel = 1;
    private boolean decryt;
    private final int tCategory;
    private final int logoGroupIndex;
    private final boolean showLogo;
    private final int textGroupIndex;
    private final int logoScale;
    private final int seqImageLimit;
    private final boolean useCloudSegment;
    private final String userid;

    /**
     * Boxed Integer rather than int, so setMaskColor can store null and getMaskColor will return
     * it; it starts from the shared ComponentConstants default.
     */
    private Integer maskColor = ComponentConstants.DEFAULT_MASK_COLOR;
    /**
     * Both preview scales start at 1f and change only together, through setPreviewScale.
     */
    private float previewScaleWith = 1f;
    private float previewScaleHeight = 1f;
    private String segmentHost = "";
    /**
     * Not final, unlike rootPath: it starts equal to rootPath in the constructor and can be
     * pointed elsewhere later without touching the template root.
     */
    private String sourceRootPath;
    private float paintSize = 40f;
    private int paintColor = Color.WHITE;
    /**
     * ARGB black with alpha 0x99, which is 153 of 255, about 60% opaque.
     */
    private int coverColor = Color.parseColor("#99000000");
    /**
     * Starts at 0 until setKsize is called; nothing in this class reads it.
     */
    private int ksize = 0;
    /**
     * The only value here the interface itself can set, through setStaticEditStoryPath; it starts
     * empty.
     */
    private String staticEditStoryPath = "";

    public StaticEditConfig(Context context, String rootPath, boolean fromMyStory, String templateId,
                            String route, boolean canTouch, float viewWith, float viewHeight,
                            boolean autoProcess, ProcessMode processMode, ViewGroup onePixelFrame,
                            boolean resetStaticRootView, int tCategory, int logoGroupIndex,
                            boolean showLogo, int textGroupIndex, int logoScale, int seqImageLimit,
                            boolean useCloudSegment, String userid) {
        this.context = context;
        this.rootPath = rootPath;
        this.fromMyStory = fromMyStory;
        this.templateId = templateId;
        this.route = route;
        this.canTouch = canTouch;
        this.viewWith = viewWith;
        this.viewHeight = viewHeight;
        this.autoProcess = autoProcess;
        this.processMode = processMode;
        this.onePixelFrame = onePixelFrame;
        this.resetStaticRootView = resetStaticRootView;
        this.tCategory = tCategory;
        this.logoGroupIndex = logoGroupIndex;
        this.showLogo = showLogo;
        this.textGroupIndex = textGroupIndex;
        this.logoScale = logoScale;
        this.seqImageLimit = seqImageLimit;
        this.useCloudSegment = useCloudSegment;
        this.userid = userid;
        // This makes getSourceRootPath return the template root until setSourceRootPath replaces
        // it.
        this.sourceRootPath = rootPath;
    }

    @Override public Context getContext() { return context; }
    @Override public String getRootPath() { return rootPath; }
    @Override public boolean isFromMyStory() { return fromMyStory; }
    @Override public String getTemplateId() { return templateId; }
    @Override public String getRoute() { return route; }
    @Override public boolean getCanTouch() { return canTouch; }
    @Override public float getViewWith() { return viewWith; }
    @Override public float getViewHeight() { return viewHeight; }
    @Override public boolean isAutoProcess() { return autoProcess; }
    @Override public ProcessMode getProcessMode() { return processMode; }
    @Override public ViewGroup getOnePixelFrame() { return onePixelFrame; }
    @Override public boolean isResetStaticRootView() { return resetStaticRootView; }
    @Override public int getTCategory() { return tCategory; }
    @Override public int getLogoGroupIndex() { return logoGroupIndex; }
    @Override public boolean getShowLogo() { return showLogo; }
    @Override public int getTextGroupIndex() { return textGroupIndex; }
    @Override public int getLogoScale() { return logoScale; }
    @Override public int getSeqImageLimit() { return seqImageLimit; }
    @Override public boolean getUseCloudSegment() { return useCloudSegment; }
    @Override public String getUserid() { return userid; }
    @Override public Integer getMaskColor() { return maskColor; }
    @Override public float getPreviewScaleWith() { return previewScaleWith; }
    @Override public float getPreviewScaleHeight() { return previewScaleHeight; }
    @Override public String getSegmentHost() { return segmentHost; }
    @Override public String getSourceRootPath() { return sourceRootPath; }
    @Override public float getPaintSize() { return paintSize; }
    @Override public int getPaintColor() { return paintColor; }
    @Override public int getCoverColor() { return coverColor; }
    @Override public int getKsize() { return ksize; }

    public void setMaskColor(Integer maskColor) { this.maskColor = maskColor; }
    /**
     * Width and height are set in one call, so the two scales never come from different calls.
     */
    public void setPreviewScale(float width, float height) { previewScaleWith = width; previewScaleHeight = height; }
    public void setSegmentHost(String segmentHost) { this.segmentHost = segmentHost; }
    public void setSourceRootPath(String sourceRootPath) { this.sourceRootPath = sourceRootPath; }
    public void setPaintSize(float paintSize) { this.paintSize = paintSize; }
    public void setPaintColor(int paintColor) { this.paintColor = paintColor; }
    public void setCoverColor(int coverColor) { this.coverColor = coverColor; }
    public void setKsize(int ksize) { this.ksize = ksize; }
    @Override public int getPackageLevel() { return packageLevel; }
    @Override public boolean isDecryt() { return decryt; }
    public void setPackageLevel(int packageLevel) { this.packageLevel = packageLevel; }
    public void setDecryt(boolean decryt) { this.decryt = decryt; }
    @Override public String getStaticEditStoryPath() { return staticEditStoryPath; }
    /**
     * Overrides an interface setter, so code holding only an IStaticEditConfig can record where
     * the story was saved.
     */
    @Override public void setStaticEditStoryPath(String path) { staticEditStoryPath = path; }
}
