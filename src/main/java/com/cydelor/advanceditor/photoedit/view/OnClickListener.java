package com.cydelor.advanceditor.photoedit.view;

import android.view.View;

/** The click listener of the photo editing panels. */
public interface OnClickListener extends View.OnClickListener {
}
