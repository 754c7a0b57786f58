package com.intellij.rml.dfa.ir

/**
 * A place in the analysed source.
 */
data class IrLocation(val file: String, val line: Int) {
    /**
     * Prints as file:line, for example Example.kt:1.
     */
    override fun toString() = "$file:$line"
}
