/*
 * Shows a non-cancelable dialog holding a progress bar that callers read and update.
 */
package com.cydelor.challenge.widget.dialog

import android.content.Context
import android.os.Bundle
import android.widget.ProgressBar
import com.cydelor.challenge.R

class UploadProgressDialog(context: Context) : ActivityDialog(context) {
    private var progressBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sc_layout_upload_progress_dialog)
        setCancelable(false)
        progressBar = findViewById(R.id.progress_bar)
    }

    /**
     * progressBar is null until onCreate runs, so before that getProgress returns 0 and
     * setProgress does nothing.
     */
    fun getProgress(): Int = progressBar?.progress ?: 0

    fun setProgress(progress: Int) {
        progressBar?.progress = progress
    }
}
