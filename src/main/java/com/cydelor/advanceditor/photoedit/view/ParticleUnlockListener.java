package com.cydelor.advanceditor.photoedit.view;

import com.cydelor.justshot.subscribe.SubscribeActivity;

/** Takes the particle panel's user to the subscription, which unlocks every effect. */
public class ParticleUnlockListener {
    private final EditorViewParticle view;

    public ParticleUnlockListener(EditorViewParticle view) {
        this.view = view;
    }

    public void onUnlock() {
        SubscribeActivity.launch(view.getContext(), 17);
    }
}
