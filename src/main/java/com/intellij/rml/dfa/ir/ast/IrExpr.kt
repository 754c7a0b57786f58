/*
 * Declares the conditions, expressions, constants and types of the IR. Each is a data class or
 * data object whose clone hands it to the IrCloner method for its kind. Only expressions take a
 * variable context. It is passed as a function, so that only a variable reference asks the cloner
 * for the VarIDContext. Constants and unknown values are copied without building or using a
 * context.
 */
package com.intellij.rml.dfa.ir.ast

import com.intellij.rml.dfa.attributes.Attribute
import com.intellij.rml.dfa.ir.IrLocation

/**
 * Conditions take no context. An IrCustomEvaluationCondition's operands are counted from 0, as
 * IrTest records a0, b1 for it.
 */
sealed interface IrCondition {
  fun clone(cloner: IrCloner): IrCondition
}

/**
 * kind names the comparison, such as "==" or "<".
 */
data class IrComparisonCondition(val left: IrExpr, val right: IrExpr, val kind: String, val location: IrLocation) : IrCondition {
  override fun clone(cloner: IrCloner) = cloner.cloneComparisonCondition(this)
}

data class IrConstantCondition(val branch: Boolean, val location: IrLocation) : IrCondition {
  override fun clone(cloner: IrCloner) = cloner.cloneConstantCondition(this)
}

data class IrInstanceofCondition(val variable: IrVarID, val type: IrType, val location: IrLocation) : IrCondition {
  override fun clone(cloner: IrCloner) = cloner.cloneInstanceofCondition(this)
}

/**
 * operands are plain variables, not expressions, so each one takes an operand index when cloned.
 */
data class IrCustomEvaluationCondition(val operands: List<IrVarID>, val function: String, val location: IrLocation) : IrCondition {
  override fun clone(cloner: IrCloner) = cloner.cloneCustomEvaluationCondition(this)
}

data class IrUnsupportedCondition(val location: IrLocation) : IrCondition {
  override fun clone(cloner: IrCloner) = cloner.cloneUnsupportedCondition(this)
}

/**
 * context gives the VarIDContext of a variable that the expression holds; only a variable
 * reference invokes it.
 */
sealed interface IrExpr {
  /**
   * Because the context is requested lazily, an operand that is not a variable reference uses no
   * index. In IrTest, a join over a, IrUnknownExpr and b gives a index 1 and b index 2.
   */
  fun clone(cloner: IrCloner, context: () -> VarIDContext): IrExpr
}

data class IrVarRefExpr(val variable: IrVarID, val location: IrLocation) : IrExpr {
  /**
   * The only expression that invokes context, and so the only one whose variable goes through
   * cloneVarID with an index.
   */
  override fun clone(cloner: IrCloner, context: () -> VarIDContext) = cloner.cloneVarRefExpr(this, context())
}

data class IrConstantExpr(val const: IrConstant, val location: IrLocation) : IrExpr {
  /**
   * context is ignored, so a constant operand never takes an operand index.
   */
  override fun clone(cloner: IrCloner, context: () -> VarIDContext) = cloner.cloneConstantExpr(this)
}

/**
 * A value that the analysis knows nothing about.
 */
data object IrUnknownExpr : IrExpr {
  /**
   * A data object, so every use is the same instance. Refined stub bodies use it as one of their
   * joined values.
   */
  override fun clone(cloner: IrCloner, context: () -> VarIDContext) = cloner.cloneUnknownExpr(this)
}

sealed interface IrConstant {
  fun clone(cloner: IrCloner): IrConstant
}

data class IrIntConstant(val value: Int) : IrConstant {
  override fun clone(cloner: IrCloner) = cloner.cloneIntConstant(this)
}

/**
 * A named value of the entity that attr names.
 */
data class IrValueConstant(val value: String, val attr: Attribute) : IrConstant {
  override fun clone(cloner: IrCloner) = cloner.cloneValueConstant(this)
}

data class IrStringConstant(val value: String, val type: IrType?) : IrConstant {
  override fun clone(cloner: IrCloner) = cloner.cloneStringConstant(this)
}

data class IrBoolConstant(val value: Boolean) : IrConstant {
  override fun clone(cloner: IrCloner) = cloner.cloneBoolConstant(this)
}

sealed interface IrType {
  fun clone(cloner: IrCloner): IrType
}

data class IrRecordType(val record: IrRecordID, val isNullable: Boolean) : IrType {
  override fun clone(cloner: IrCloner) = cloner.cloneRecordType(this)

  companion object {
    /**
     * The constant that stands for an instance of the record that the analysis has not seen made.
     */
    fun unknownInstance(record: IrRecordID): IrConstant = IrValueConstant("\$unknownInstance", record.attr)
  }
}

data class IrPrimitiveType(val name: String) : IrType {
  override fun clone(cloner: IrCloner) = cloner.clonePrimitiveType(this)
}

/**
 * substitutions lists the record types filled in for the record's type parameters, such as one
 * element record for a list record.
 */
data class IrTypeWithSubstitutions(val record: IrRecordID, val substitutions: List<IrRecordID>, val isNullable: Boolean) : IrType {
  override fun clone(cloner: IrCloner) = cloner.cloneTypeWithSubstitutions(this)
}
