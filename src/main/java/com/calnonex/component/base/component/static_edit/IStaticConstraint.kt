package com.calnonex.component.base.component.static_edit

import android.os.Parcelable

/** Where an element sits in its parent, side by side; a missing side is unconstrained. */
interface IStaticConstraint : Parcelable {
    var left: IStaticConstraintDetail?
    var right: IStaticConstraintDetail?
    var top: IStaticConstraintDetail?
    var bottom: IStaticConstraintDetail?
}
