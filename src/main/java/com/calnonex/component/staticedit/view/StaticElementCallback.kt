/*
 * Callbacks for element views: a touch event returns a ComponentCallback, and a path string is
 * reported on selection, change, replacement or removal.
 */
package com.calnonex.component.staticedit.view

import android.view.MotionEvent
import com.calnonex.component.base.component.ComponentCallback

interface StaticElementCallback {

    fun onTouchEvent(event: MotionEvent): ComponentCallback

    fun onPathSelected(path: String)

    fun onPathChanged(path: String)

    fun onPathReplaced(oldPath: String, newPath: String)

    fun onPathRemoved(path: String)

}
