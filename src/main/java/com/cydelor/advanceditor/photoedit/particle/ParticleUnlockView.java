/*
 * Shows a dialog whose message is for one or several effects; only the positive button calls the
 * listener's onUnlock, while cancel just closes it.
 */
package com.cydelor.advanceditor.photoedit.particle;

import android.app.AlertDialog;
import android.content.Context;

import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.view.ParticleUnlockListener;

/** Asks the user to subscribe before particle effects for subscribers are kept. */
public class ParticleUnlockView {
    private final Context context;

    public ParticleUnlockView(Context context) {
        this.context = context;
    }

    /**
     * A new dialog is built on each call.
     */
    public void show(boolean several, ParticleUnlockListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(several ? R.string.adedit_particle_unlock_several : R.string.adedit_particle_unlock_one)
                .setPositiveButton(R.string.adedit_particle_unlock, (dialog, which) -> listener.onUnlock())
                .setNegativeButton(R.string.adedit_cancel, null)
                .show();
    }
}
