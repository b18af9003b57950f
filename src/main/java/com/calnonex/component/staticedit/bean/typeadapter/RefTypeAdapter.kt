/*
 * Ties the IRef interface to the concrete Ref bean by passing Ref's class object to the
 * SubclassAdapter constructor.
 */
package com.calnonex.component.staticedit.bean.typeadapter

import com.calnonex.component.base.component.static_edit.icellview.IRef
import com.calnonex.component.base.utils.json.SubclassAdapter
import com.calnonex.component.staticedit.bean.Ref

class RefTypeAdapter : SubclassAdapter<IRef, Ref>(Ref::class.java)
