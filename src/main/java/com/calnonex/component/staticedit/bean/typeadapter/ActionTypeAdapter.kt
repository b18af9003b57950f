/*
 * Ties the IAction interface to the concrete Action bean by passing Action's class object to the
 * SubclassAdapter constructor.
 */
package com.calnonex.component.staticedit.bean.typeadapter

import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.utils.json.SubclassAdapter
import com.calnonex.component.staticedit.bean.Action

class ActionTypeAdapter : SubclassAdapter<IAction, Action>(Action::class.java)
