/*
 * Ties the IStaticConstraintDetail interface to the concrete StaticConstraintDetail class from the
 * base component package, passing that class object to the SubclassAdapter constructor.
 */
package com.calnonex.component.staticedit.bean.typeadapter

import com.calnonex.component.base.component.StaticConstraintDetail
import com.calnonex.component.base.component.static_edit.IStaticConstraintDetail
import com.calnonex.component.base.utils.json.SubclassAdapter

class StaticConstraintDetailTypeAdapter : SubclassAdapter<IStaticConstraintDetail, StaticConstraintDetail>(StaticConstraintDetail::class.java)
