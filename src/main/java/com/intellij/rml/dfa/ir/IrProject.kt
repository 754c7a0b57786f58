package com.intellij.rml.dfa.ir

import com.intellij.rml.dfa.ir.ast.IrTopLevelDecl

/**
 * The declarations that the analysis runs on; made by IrProjectFactory.
 */
class IrProject(val declarations: List<IrTopLevelDecl>)
