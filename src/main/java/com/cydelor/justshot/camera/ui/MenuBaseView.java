package com.cydelor.justshot.camera.ui;

import com.cydelor.justshot.ui.base.BaseView;

/**
 * Package-private marker interface extending BaseView with no members of its own.
 */
interface MenuBaseView extends BaseView {
}
