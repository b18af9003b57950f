package com.calnonex.component.base.component.edit.param;

/** The edit state of a layer as the DoubleExposure edit reads and writes it. */
public interface DoubleExposureEditParam extends EditParamBase {
}
