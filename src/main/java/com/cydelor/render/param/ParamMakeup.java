package com.cydelor.render.param;

/** The inputs of the Makeup effect (see EffectParam). */
public class ParamMakeup extends EffectParam {
}
