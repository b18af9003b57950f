package com.calnonex.component.base.component.static_edit

/** Kinds of cell views of a template; viewType is the name a cell view carries. */
enum class CellTypeEnum(val viewType: String) {
    FRONT("front"),
    BG("bg"),
    COPY("copy"),
    FLOAT("float"),
    STATIC("static"),
    DYTEXT("dytext"),
}
