/*
 * Empty marker view interface extending BaseView; MainMenuPresenter implements it.
 */
package com.cydelor.justshot.camera.ui;

import com.cydelor.justshot.ui.base.BaseView;

public interface FilterView extends BaseView {
}
