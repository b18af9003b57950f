package com.calnonex.component.base.component.text

/** The view of an AE text layer, as the static edit component hands it out. */
typealias AeTextView = com.calnonex.text.component.widget.AeTextView
