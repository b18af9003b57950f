/*
 * A marker interface that extends ComponentBase and adds no members.
 */
package com.calnonex.component.base.component.splitcolors

import com.calnonex.component.base.ComponentBase

interface ISplitColorsBase : ComponentBase {

}
