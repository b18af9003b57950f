package com.cydelor.render.param;

/** The inputs of the Beauty effect (see EffectParam). */
public class ParamBeauty extends EffectParam {
}
