/*
 * Declares the IR statements that fill the blocks of a control-flow graph. Each is a data class,
 * equal by its fields. Each clone hands the statement to the IrCloner method for its kind, and
 * that method clones the operands. Variables that a statement holds get operand indices in the
 * order the cloner visits them. A nullable result drops out of that count when it is null, so the
 * remaining operands shift down by one.
 */
package com.intellij.rml.dfa.ir.ast

import com.intellij.rml.dfa.ir.IrLocation

/**
 * Filtered and cloned one by one by IrCloner. A cloner's filterStatement can drop a statement from
 * the copied block.
 */
sealed interface IrStatement {
  fun clone(cloner: IrCloner): IrStatement
}

/**
 * isTempVar marks variables that the IR adds itself, such as the $result and $instance of a
 * refined stub.
 */
data class IrLocalVarDeclarationStmt(val name: IrVarID, val isTempVar: Boolean, val location: IrLocation) : IrStatement {
  override fun clone(cloner: IrCloner) = cloner.cloneLocalVarDeclarationStmt(this)
}

/**
 * result and a variable-reference value each take an operand index when cloned.
 */
data class IrAssignmentStmt(val result: IrVarID, val value: IrExpr, val location: IrLocation) : IrStatement {
  override fun clone(cloner: IrCloner) = cloner.cloneAssignmentStmt(this)
}

/**
 * A return holds an expression, so returning IrUnknownExpr uses no operand index.
 */
data class IrReturnStmt(val value: IrExpr, val location: IrLocation) : IrStatement {
  override fun clone(cloner: IrCloner) = cloner.cloneReturnStmt(this)
}

data class IrLoadStmt(
  val result: IrVarID,
  val receiver: IrVarID,
  val receiverDeclaredRecord: IrRecordID?,
  val field: IrFieldID,
  val location: IrLocation
) : IrStatement {
  override fun clone(cloner: IrCloner) = cloner.cloneLoadStmt(this)
}

data class IrStoreStmt(
  val receiver: IrVarID,
  val receiverDeclaredRecord: IrRecordID?,
  val field: IrFieldID,
  val value: IrExpr,
  val location: IrLocation
) : IrStatement {
  override fun clone(cloner: IrCloner) = cloner.cloneStoreStmt(this)
}

/**
 * With a result, IrTest sees result 0, map 1, key 2. With a null result, the map becomes 0 and the
 * key 1.
 */
data class IrMapGetStmt(
  val result: IrVarID?,
  val map: IrVarID,
  val key: IrExpr,
  val valueDeclaredType: IrType?,
  val location: IrLocation
) : IrStatement {
  override fun clone(cloner: IrCloner) = cloner.cloneMapGetStmt(this)
}

data class IrMapSetStmt(val map: IrVarID, val key: IrExpr, val value: IrVarID, val location: IrLocation) : IrStatement {
  override fun clone(cloner: IrCloner) = cloner.cloneMapSetStmt(this)
}

data class IrAssignmentOfConditionStmt(val result: IrVarID, val condition: IrCondition, val location: IrLocation) : IrStatement {
  override fun clone(cloner: IrCloner) = cloner.cloneAssignmentOfConditionStmt(this)
}

data class IrRequirementStmt(val condition: IrCondition, val location: IrLocation) : IrStatement {
  override fun clone(cloner: IrCloner) = cloner.cloneRequirementStmt(this)
}

/**
 * A null result creates an instance that no variable holds.
 */
data class IrNewRecordInstanceStmt(val result: IrVarID?, val record: IrRecordID, val location: IrLocation) : IrStatement {
  override fun clone(cloner: IrCloner) = cloner.cloneNewRecordInstanceStmt(this)
}

data class IrNewArrayStmt(val result: IrVarID?, val length: IrExpr, val location: IrLocation) : IrStatement {
  override fun clone(cloner: IrCloner) = cloner.cloneNewArrayStmt(this)
}

data class IrCopyStmt(val source: IrVarID, val dest: IrVarID, val record: IrRecordID, val location: IrLocation) : IrStatement {
  override fun clone(cloner: IrCloner) = cloner.cloneCopyStmt(this)
}

data class IrLoadRefStmt(val result: IrVarID?, val reference: IrVarID, val location: IrLocation) : IrStatement {
  override fun clone(cloner: IrCloner) = cloner.cloneLoadRefStmt(this)
}

data class IrStoreRefStmt(val reference: IrVarID, val value: IrExpr, val location: IrLocation) : IrStatement {
  override fun clone(cloner: IrCloner) = cloner.cloneStoreRefStmt(this)
}

data class IrGetReferenceStmt(val result: IrVarID?, val variable: IrVarID, val referenceKind: String, val location: IrLocation) :
  IrStatement {
  override fun clone(cloner: IrCloner) = cloner.cloneGetReferenceStmt(this)
}

/**
 * callee names the function directly, unlike a virtual call, which names a signature.
 */
data class IrStaticCallStmt(
  val result: IrVarID?,
  val callee: IrFunctionID,
  val arguments: List<IrExpr>,
  val returnType: IrType?,
  val location: IrLocation
) : IrStatement {
  override fun clone(cloner: IrCloner) = cloner.cloneStaticCallStmt(this)
}

/**
 * signature names the virtual method, as a key of IrRecordDecl.virtualMethods.
 */
data class IrVirtualCallStmt(
  val result: IrVarID?,
  val receiver: IrVarRefExpr,
  val receiverDeclaredRecord: IrRecordID?,
  val signature: String,
  val arguments: List<IrExpr>,
  val returnType: IrType?,
  val location: IrLocation
) : IrStatement {
  override fun clone(cloner: IrCloner) = cloner.cloneVirtualCallStmt(this)
}

/**
 * Holds no callee, only its arguments. isLibraryCall defaults to false. A refined stub starts with
 * such a call over its parameters.
 */
data class IrUnknownCallStmt(
  val result: IrVarID?,
  val arguments: List<IrExpr>,
  val location: IrLocation,
  val isLibraryCall: Boolean = false
) : IrStatement {
  override fun clone(cloner: IrCloner) = cloner.cloneUnknownCallStmt(this)
}

data class IrCastStmt(val variable: IrVarID, val type: IrType, val location: IrLocation) : IrStatement {
  override fun clone(cloner: IrCloner) = cloner.cloneCastStmt(this)
}

/**
 * Joins several possible values into result. A stub joins a new instance, the record's unknown
 * instance and IrUnknownExpr.
 */
data class IrJoinStatement(val result: IrVarID, val exprs: List<IrExpr>, val location: IrLocation) : IrStatement {
  override fun clone(cloner: IrCloner) = cloner.cloneJoinStmt(this)
}

data class IrUncontrolledVarStmt(val variable: IrVarID, val location: IrLocation) : IrStatement {
  override fun clone(cloner: IrCloner) = cloner.cloneUncontrolledVarStmt(this)
}

data class IrVarInvalidationStmt(val variable: IrVarID, val location: IrLocation) : IrStatement {
  override fun clone(cloner: IrCloner) = cloner.cloneVarInvalidationStmt(this)
}

data class IrVarDereferenceStmt(
  val variable: IrVarID,
  val requireNotNullAfterDereference: Boolean,
  val forbidNulls: Boolean,
  val location: IrLocation
) : IrStatement {
  override fun clone(cloner: IrCloner) = cloner.cloneVarDereferenceStmt(this)
}

/**
 * function names the evaluation that the analysis applies to the operands.
 */
data class IrCustomEvaluationStmt(val result: IrVarID, val operands: List<IrVarID>, val function: String, val location: IrLocation) :
  IrStatement {
  override fun clone(cloner: IrCloner) = cloner.cloneCustomEvaluationStmt(this)
}

data class IrVarMayBeNilAssumptionStmt(val variable: IrVarID, val location: IrLocation) : IrStatement {
  /**
   * The cloner method called here is named cloneVarMayBeNilAssumptionInstruction, not ...Stmt like
   * the others.
   */
  override fun clone(cloner: IrCloner) = cloner.cloneVarMayBeNilAssumptionInstruction(this)
}
