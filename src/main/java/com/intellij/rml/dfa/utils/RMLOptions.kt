package com.intellij.rml.dfa.utils

/**
 * Options of the analysis; no option is read yet.
 */
class RMLOptions
