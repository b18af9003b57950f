package com.cydelor.plutussdk.channel

/** The corner of a native ad where the network's AdChoices mark goes (the networks' values). */
enum class AdChoicesPlacement(val value: Int) {
    TOP_LEFT(0),
    TOP_RIGHT(1),
    BOTTOM_RIGHT(2),
    BOTTOM_LEFT(3),
}
