package com.calnonex.component.base.component.edit.param

/** A layer's edit parameters as handed out to the segment and mask editors. */
interface IEditParam
