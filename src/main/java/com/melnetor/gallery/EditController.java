package com.melnetor.gallery;

import com.melnetor.gallery.data.PhotoInfo;

import java.util.List;

/** The edit state of a photo grid: the style and the items marked in edit mode. */
public interface EditController {
    boolean isSingleStyle();

    void addEditItem(PhotoInfo info);

    void removeEditItem(PhotoInfo info);

    boolean isEditItem(PhotoInfo item);

    boolean isSelectable();

    boolean isCheckboxVisible();

    boolean toggleEditMode();

    List<PhotoInfo> getEditList();

    Style getStyle();
}
