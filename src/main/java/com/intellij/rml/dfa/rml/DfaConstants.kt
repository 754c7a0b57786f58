package com.intellij.rml.dfa.rml

import com.intellij.rml.dfa.attributes.Attribute

object DfaConstants {
    /**
     * The record type that every record extends.
     */
    val universalType = Attribute("\$universal")
}
