package com.calnonex.component.base.component.static_edit

import android.os.Parcelable

/** One side of a constraint: a fraction of the parent plus a constant. */
interface IStaticConstraintDetail : Parcelable {
    var constant: Float
    var percentage: Float
}
