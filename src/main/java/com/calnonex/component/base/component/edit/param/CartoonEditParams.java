package com.calnonex.component.base.component.edit.param;

/** The edit state of a layer as the Cartoon edit reads and writes it. */
public interface CartoonEditParams extends EditParamBase {
}
