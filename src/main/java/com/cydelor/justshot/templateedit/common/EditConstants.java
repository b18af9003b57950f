package com.cydelor.justshot.templateedit.common;

/** Fixed values of the template edit screens. */
public final class EditConstants {
    /** Width over height of an edit page (3:4). */
    public static final float ASPECT_RATIO = 3f / 4f;

    private EditConstants() {
    }
}
