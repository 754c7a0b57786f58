/*
 * Declares the IR declarations and how they are copied. Each kind's clone passes itself to the
 * IrCloner method for that kind, so the cloner decides how every copy is built and a subclass can
 * override one kind alone. Top-level declarations also carry user data. Each top-level
 * declaration's clone returns IrTopLevelDecl, so a cloned project stays a list of top-level
 * declarations.
 */
package com.intellij.rml.dfa.ir.ast

import com.intellij.rml.dfa.ir.IrLocation
import com.intellij.rml.dfa.ir.cfg.IrCfg

/**
 * Each implementation dispatches to exactly one IrCloner method, chosen by its own kind.
 */
sealed interface IrDeclaration {
  fun clone(cloner: IrCloner): IrDeclaration
}

/**
 * Narrows clone to IrTopLevelDecl, so copies of project members can be stored back in a project's
 * declaration list.
 */
sealed class IrTopLevelDecl : IrUserDataHolder(), IrDeclaration {
  abstract override fun clone(cloner: IrCloner): IrTopLevelDecl
}

/**
 * body is the function's control-flow graph. As a data class it is equal by every field, including
 * the graph's blocks, which are compared by identity.
 */
data class IrFunctionDecl(
  val name: IrFunctionID,
  val parameters: List<IrParameterDecl>,
  val parametersMayBeAliased: Boolean,
  val isPrivate: Boolean,
  val isStaticInitializerFunction: Boolean,
  val body: IrCfg,
  val location: IrLocation,
  val returnType: IrType?
) : IrTopLevelDecl() {
  override fun clone(cloner: IrCloner) = cloner.cloneFunctionDecl(this)
}

/**
 * virtualMethods maps each virtual method's signature to the function that implements it.
 */
data class IrRecordDecl(
  val name: IrRecordID,
  val superRecords: List<IrRecordID>,
  val fields: List<IrFieldDecl>,
  val virtualMethods: Map<String, IrFunctionID>,
  val kind: String,
  val supportsMultipleInheritance: Boolean,
  val location: IrLocation
) : IrTopLevelDecl() {
  override fun clone(cloner: IrCloner) = cloner.cloneRecordDecl(this)
}

/**
 * isPrivateOrConst is one flag for both properties. type may be null when the type is not known.
 */
data class IrGlobalVarDecl(val name: IrVarID, val isPrivateOrConst: Boolean, val location: IrLocation, val type: IrType?) :
  IrTopLevelDecl() {
  override fun clone(cloner: IrCloner) = cloner.cloneGlobalVarDecl(this)
}

/**
 * Parameters and fields are declarations but not top-level ones, so they carry no user data.
 */
data class IrParameterDecl(val name: IrVarID, val location: IrLocation, val type: IrType?) : IrDeclaration {
  override fun clone(cloner: IrCloner) = cloner.cloneParameterDecl(this)
}

data class IrFieldDecl(val name: IrFieldID, val location: IrLocation, val type: IrType?) : IrDeclaration {
  override fun clone(cloner: IrCloner) = cloner.cloneFieldDecl(this)
}
