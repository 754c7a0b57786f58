/*
 * Shrinks an IrProject to a chosen set of functions and builds a new project from the result
 * through IrProjectFactory. Functions in the refined set are kept whole, depth-excluded functions
 * become stubs and all other functions are dropped. A stub passes its arguments to an unknown call
 * and returns either an unknown value or a join of record instances.
 */
package com.intellij.rml.dfa.ir

import com.intellij.rml.dfa.attributes.Attribute
import com.intellij.rml.dfa.ir.ast.IrConstantExpr
import com.intellij.rml.dfa.ir.ast.IrFunctionDecl
import com.intellij.rml.dfa.ir.ast.IrFunctionID
import com.intellij.rml.dfa.ir.ast.IrGlobalVarDecl
import com.intellij.rml.dfa.ir.ast.IrJoinStatement
import com.intellij.rml.dfa.ir.ast.IrLocalVarDeclarationStmt
import com.intellij.rml.dfa.ir.ast.IrNewRecordInstanceStmt
import com.intellij.rml.dfa.ir.ast.IrRecordDecl
import com.intellij.rml.dfa.ir.ast.IrRecordID
import com.intellij.rml.dfa.ir.ast.IrRecordType
import com.intellij.rml.dfa.ir.ast.IrTopLevelDecl
import com.intellij.rml.dfa.ir.ast.IrUnknownCallStmt
import com.intellij.rml.dfa.ir.ast.IrUnknownExpr
import com.intellij.rml.dfa.ir.ast.IrVarID
import com.intellij.rml.dfa.ir.ast.IrVarRefExpr
import com.intellij.rml.dfa.ir.cfg.IrCfgBuilder
import com.intellij.rml.dfa.rml.DfaConstants

/**
 * refinedFunctions is checked first, so a name in both sets keeps its full body. Records keep only
 * the virtual methods named in either set, and global variables always pass through unchanged.
 */
fun IrProject.refineScope(refinedFunctions: Set<IrFunctionID>, excludedByDepth: Set<IrFunctionID>): IrProject {
    val refinedDeclarations = declarations.mapNotNull { decl ->
        val declaration: IrTopLevelDecl? = when (decl) {
            is IrFunctionDecl -> when {
                refinedFunctions.contains(decl.name) -> decl
                excludedByDepth.contains(decl.name) -> decl.copyEmptyBody()
                else -> null
            }
            is IrRecordDecl -> {
                val methods = decl.virtualMethods.filter { (_, m) -> refinedFunctions.contains(m) || excludedByDepth.contains(m) }
                IrRecordDecl(decl.name, decl.superRecords, decl.fields, methods, decl.kind,
                    decl.supportsMultipleInheritance, decl.location)
            }
            is IrGlobalVarDecl -> decl
        }
        // Copies user data from the original onto the declaration that replaces it; for unchanged
        // functions and globals, that is the same object.
        if (declaration != null) decl.copyUserDataTo(declaration)
        declaration
    }
    return IrProjectFactory.getInstance().getProject(refinedDeclarations)
}

private fun IrFunctionDecl.copyEmptyBody(): IrFunctionDecl {
    // If the body is one block holding a single unknown call, its arguments are reused, so
    // stubbing an existing stub keeps the same arguments; otherwise every parameter is passed.
    val originalArguments = body.blocks.singleOrNull()
        ?.instructions?.singleOrNull()
        ?.let { it as? IrUnknownCallStmt }?.arguments
    val cfgBuilder = IrCfgBuilder()
    if (originalArguments != null) {
        cfgBuilder.addStatement(IrUnknownCallStmt(null, originalArguments, location))
    } else {
        val args = parameters.map { IrVarRefExpr(it.name, location) }
        cfgBuilder.addStatement(IrUnknownCallStmt(null, args, location))
    }
    // A missing return type is treated as the universal record type, so untyped functions also
    // return a record join.
    val type = returnType ?: IrRecordType(IrRecordID(DfaConstants.universalType), true)
    if (type is IrRecordType) {
        val varId = IrVarID(Attribute("\$result"))
        val instance = IrVarID(Attribute("\$instance"))
        cfgBuilder.addStatement(IrLocalVarDeclarationStmt(varId, true, location))
        cfgBuilder.addStatement(IrLocalVarDeclarationStmt(instance, true, location))
        cfgBuilder.addStatement(IrNewRecordInstanceStmt(instance, type.record, location))
        val unknownInstance = IrRecordType.unknownInstance(type.record)
        // $result may be the fresh instance, the record's unknown instance or an unknown
        // expression.
        cfgBuilder.addStatement(IrJoinStatement(
            varId, mutableListOf(IrVarRefExpr(instance, location), IrConstantExpr(unknownInstance, location), IrUnknownExpr),
            location)
        )
        cfgBuilder.addReturnStmt(IrVarRefExpr(varId, location), location)
    } else {
        // Return types that are not records yield only an unknown value.
        cfgBuilder.addReturnStmt(IrUnknownExpr, location)
    }
    // The stub is not marked as a static initializer; other attributes are kept.
    return IrFunctionDecl(name, parameters, parametersMayBeAliased, isPrivate, false, cfgBuilder.build(), location, returnType)
}
