package com.cydelor.advanceditor.editbase.base;

/** Marks a listener of the particle editor panel. */
public interface ParticleCallback {
}
