package com.intellij.rml.dfa.ir.ast

import com.intellij.rml.dfa.attributes.Attribute

/**
 * Data that analyses attach to identifiers and top-level declarations; copyUserDataTo carries it
 * over to the node that replaces this one.
 */
abstract class IrUserDataHolder {
  /**
   * Each holder has its own map. In the data-class subclasses it stays outside equals and
   * hashCode.
   */
  val userData: MutableMap<Any, Any?> = HashMap()

  fun copyUserDataTo(other: IrUserDataHolder) {
    // Keys already present in other are overwritten and its other keys are kept; the values are
    // shared, not copied.
    other.userData.putAll(userData)
  }
}

/**
 * Identifiers are equal by their attr, whatever user data they carry.
 */
sealed class IrIdentifier : IrUserDataHolder() {
  abstract val attr: Attribute

  abstract fun clone(cloner: IrCloner): IrIdentifier
}

data class IrVarID(override val attr: Attribute) : IrIdentifier() {
  /**
   * Cloned on its own, a variable is its own context.
   */
  override fun clone(cloner: IrCloner) = cloner.cloneVarID(this, VarIDContext(this))
}

data class IrObjectID(override val attr: Attribute) : IrIdentifier() {
  override fun clone(cloner: IrCloner) = cloner.cloneObjectID(this)
}

data class IrRecordID(override val attr: Attribute) : IrIdentifier() {
  override fun clone(cloner: IrCloner) = cloner.cloneRecordID(this)
}

data class IrFieldID(override val attr: Attribute) : IrIdentifier() {
  override fun clone(cloner: IrCloner) = cloner.cloneFieldID(this)
}

data class IrFunctionID(override val attr: Attribute) : IrIdentifier() {
  override fun clone(cloner: IrCloner) = cloner.cloneFunctionID(this)
}

/**
 * The node that holds a variable and the variable's operand index in it.
 */
data class VarIDContext(val node: Any, val index: Int = 0)
