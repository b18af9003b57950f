/*
 * Ties the ILayer interface to the concrete Layer bean by passing Layer's class object to the
 * SubclassAdapter constructor.
 */
package com.calnonex.component.staticedit.bean.typeadapter

import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.utils.json.SubclassAdapter
import com.calnonex.component.staticedit.bean.Layer

class LayerTypeAdapter : SubclassAdapter<ILayer, Layer>(Layer::class.java)
