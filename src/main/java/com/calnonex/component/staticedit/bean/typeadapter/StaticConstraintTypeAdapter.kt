/*
 * Ties the IStaticConstraint interface to the concrete StaticConstraint class from the base
 * component package, passing its class object to the SubclassAdapter constructor.
 */
package com.calnonex.component.staticedit.bean.typeadapter

import com.calnonex.component.base.component.StaticConstraint
import com.calnonex.component.base.component.static_edit.IStaticConstraint
import com.calnonex.component.base.utils.json.SubclassAdapter

class StaticConstraintTypeAdapter : SubclassAdapter<IStaticConstraint, StaticConstraint>(StaticConstraint::class.java)
