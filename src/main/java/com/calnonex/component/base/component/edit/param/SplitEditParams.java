package com.calnonex.component.base.component.edit.param;

/** The edit state of a layer as the Split edit reads and writes it. */
public interface SplitEditParams extends EditParamBase {
}
