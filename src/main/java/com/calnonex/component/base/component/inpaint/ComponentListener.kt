package com.calnonex.component.base.component.inpaint

/** Events of the erase-brush component. */
interface ComponentListener {
    /** The brush view exists; its setters take effect from now on. */
    fun conditionReady()

    /** A stroke ended. */
    fun onActionUp()

    /** Undo or redo changed the history. */
    fun onHistoryChanged()

    fun onReset()
}
