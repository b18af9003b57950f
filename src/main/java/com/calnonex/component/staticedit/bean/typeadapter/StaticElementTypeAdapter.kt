/*
 * Ties the IStaticElement interface to the concrete StaticElement bean by passing StaticElement's
 * class object to the SubclassAdapter constructor.
 */
package com.calnonex.component.staticedit.bean.typeadapter

import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.utils.json.SubclassAdapter
import com.calnonex.component.staticedit.bean.StaticElement

class StaticElementTypeAdapter : SubclassAdapter<IStaticElement, StaticElement>(StaticElement::class.java)
