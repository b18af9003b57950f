package com.calnonex.component.base.component.edit.param;

/** The edit state of a layer as the Face edit reads and writes it. */
public interface FaceEditParams extends EditParamBase {
}
