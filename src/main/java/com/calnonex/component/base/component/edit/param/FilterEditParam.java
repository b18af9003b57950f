package com.calnonex.component.base.component.edit.param;

/** The edit state of a layer as the Filter edit reads and writes it. */
public interface FilterEditParam extends EditParamBase {
}
