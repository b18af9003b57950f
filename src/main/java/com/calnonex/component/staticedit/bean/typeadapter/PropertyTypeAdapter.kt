/*
 * Ties the IProperty interface to the concrete Property bean by passing Property's class object to
 * the SubclassAdapter constructor.
 */
package com.calnonex.component.staticedit.bean.typeadapter

import com.calnonex.component.base.component.static_edit.icellview.IProperty
import com.calnonex.component.base.utils.json.SubclassAdapter
import com.calnonex.component.staticedit.bean.Property

class PropertyTypeAdapter : SubclassAdapter<IProperty, Property>(Property::class.java)
