/*
 * Pairs an IAction with a mutable success flag and an optional CloudResult that defaults to null.
 */
package com.calnonex.component.base.component.static_edit

import com.lanrovo.compoent.cloudalgo.common.CloudResult
import com.calnonex.component.base.component.static_edit.icellview.IAction

data class ActionResult(var success: Boolean, val action: IAction, var cloudAlgoResult: CloudResult? = null)
