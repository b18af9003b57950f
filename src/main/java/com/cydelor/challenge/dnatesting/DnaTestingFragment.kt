/*
 * Shows the intro screen of the DNA test: a scanning animation that plays when the view is
 * created, pauses when the page is hidden and resumes when shown, and a continue button that
 * reports the step done through snapListener.
 */
package com.cydelor.challenge.dnatesting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.cydelor.challenge.R
import com.cydelor.challenge.base.BaseFragment
import com.cydelor.challenge.snap.StepDoneCallback

class DnaTestingFragment : BaseFragment() {
    var snapListener: StepDoneCallback? = null
    private lateinit var tvContinue: TextView
    private lateinit var scanningAnimation: LottieAnimationView

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sc_layout_dna_testing_fragment, group, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews(view)
        bindContinueClick()
    }

    /**
     * Visibility can change before onViewCreated, so the isInitialized guard skips the animation
     * until the view exists.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (::scanningAnimation.isInitialized) {
            if (isVisibleToUser) {
                scanningAnimation.playAnimation()
            } else {
                scanningAnimation.pauseAnimation()
            }
        }
    }

    private fun bindContinueClick() {
        tvContinue.setOnClickListener { snapListener?.onDone() }
    }

    private fun initViews(view: View) {
        tvContinue = view.findViewById<TextView>(R.id.tv_start_pk)!!
        scanningAnimation = view.findViewById<LottieAnimationView>(R.id.lottie_scanning)!!
        // Starts immediately, before any visibility hint, so it also runs when the view is created
        // offscreen.
        scanningAnimation.playAnimation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
