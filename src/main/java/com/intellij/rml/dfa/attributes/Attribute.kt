package com.intellij.rml.dfa.attributes

/**
 * A name that the analysis gives to a variable, object, record, field or function; equal by it.
 */
data class Attribute(val name: String) {
    /**
     * Prints the bare name, so IR dumps show x rather than Attribute(name=x).
     */
    override fun toString() = name
}
