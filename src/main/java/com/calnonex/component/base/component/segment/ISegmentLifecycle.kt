/*
 * Extends ComponentBase with only two calls of its own: prepare and release.
 */
package com.calnonex.component.base.component.segment

import com.calnonex.component.base.ComponentBase

interface ISegmentLifecycle : ComponentBase {

    fun prepare()

    fun release()
}
