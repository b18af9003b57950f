package com.calnonex.component.base.component.edit.param;

/** The edit state of a layer as the Bg edit reads and writes it. */
public interface BgEditParam extends EditParamBase {
}
