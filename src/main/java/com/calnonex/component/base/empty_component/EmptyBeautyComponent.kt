/*
 * A concrete BeautyPixelComponent with no members of its own. It compiles only if that interface
 * leaves nothing abstract, so it keeps whatever the interface defines.
 */
package com.calnonex.component.base.empty_component

import com.calnonex.component.base.component.beauty.BeautyPixelComponent

class EmptyBeautyComponent : BeautyPixelComponent
