package com.cydelor.render.param;

/** The inputs of the SplitColors effect (see EffectParam). */
public class ParamSplitColors extends EffectParam {
}
