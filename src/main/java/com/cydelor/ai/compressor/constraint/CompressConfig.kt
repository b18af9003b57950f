package com.cydelor.ai.compressor.constraint

import java.io.File

/** One rule a compressed image must meet, and the step that brings a file closer to it. */
interface Constraint {
    fun accepts(imageFile: File): Boolean

    fun transform(imageFile: File): File
}

/** The rules of one compression, applied in the order they were added. */
class CompressConfig {
    private val constraints = mutableListOf<Constraint>()

    fun constraint(constraint: Constraint) {
        constraints.add(constraint)
    }

    fun steps(): List<Constraint> = constraints
}
