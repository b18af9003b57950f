package com.cydelor.justshot.template;

public class TemplateConfig {
    /** Width over height of a template that names no ratio of its own (9:16). */
    public static final float DEFAULT_RATIO = 9f / 16f;
}
