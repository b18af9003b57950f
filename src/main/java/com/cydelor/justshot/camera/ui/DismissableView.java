/*
 * Package-private view type that adds only a dismiss call to BaseView.
 */
package com.cydelor.justshot.camera.ui;

import com.cydelor.justshot.ui.base.BaseView;

interface DismissableView extends BaseView {

    void dismiss();
}
