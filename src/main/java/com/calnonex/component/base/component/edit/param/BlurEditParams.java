package com.calnonex.component.base.component.edit.param;

/** The edit state of a layer as the Blur edit reads and writes it. */
public interface BlurEditParams extends EditParamBase {
}
