package com.calnonex.component.base.component.static_edit

/** Where a float resource comes from. */
enum class SourceType { ASSEST, REMOTE, LOCAL }
