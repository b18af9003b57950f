package com.calnonex.component.base.component.static_edit

/** STRICT: a layer whose actions fail is an error; LOOSE: it keeps its source picture. */
enum class ProcessMode { STRICT, LOOSE }
