/*
 * Implements ParticleCallback with no members of its own and keeps nothing from the
 * EditorViewParticle passed to its constructor.
 */
package com.cydelor.advanceditor.photoedit.view;

import com.cydelor.advanceditor.editbase.base.ParticleCallback;

public final class ParticleListener implements ParticleCallback {

    public ParticleListener(final EditorViewParticle editorViewParticle) {
    }
}
