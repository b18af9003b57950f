package com.calnonex.component.base.component.edit.param;

/** The edit state of a layer as the Filter edit reads and writes it. */
public interface FilterEditParams extends EditParamBase {
    void setActionType(String type);
    void setActionPath(String path);
    void setIfParse(boolean ifParse);
    void setIfFace(boolean ifFace);
    void setAlignment(String alignment);
    void setTitle(String title);
    void setCaption(String caption);
    void applyVisibility(boolean visible);
}
