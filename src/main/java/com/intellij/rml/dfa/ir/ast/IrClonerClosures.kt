package com.intellij.rml.dfa.ir.ast

import java.util.concurrent.atomic.AtomicReference

/**
 * The context of an operand at the counter's next index; invoking it advances the counter.
 */
class IrClonerCloneMapGetStmtClosure1x1(private val node: Any, private val curVarIdx: AtomicReference<Int?>) : () -> VarIDContext {
  override fun invoke() = VarIDContext(node, curVarIdx.getAndUpdate { it!! + 1 }!!)
}

typealias IrClonerCloneMapGetStmtClosure1x2 = IrClonerCloneMapGetStmtClosure1x1
typealias IrClonerCloneMapSetStmtClosure1x1 = IrClonerCloneMapGetStmtClosure1x1
typealias IrClonerCloneNewRecordInstanceStmtClosure1x1 = IrClonerCloneMapGetStmtClosure1x1
typealias IrClonerCloneNewArrayStmtClosure1x1 = IrClonerCloneMapGetStmtClosure1x1
typealias IrClonerCloneNewArrayStmtClosure1x2 = IrClonerCloneMapGetStmtClosure1x1
typealias IrClonerCloneLoadRefStmtClosure1x1 = IrClonerCloneMapGetStmtClosure1x1
typealias IrClonerCloneGetReferenceStmtClosure1x1 = IrClonerCloneMapGetStmtClosure1x1
typealias IrClonerCloneStaticCallStmtClosure1x1 = IrClonerCloneMapGetStmtClosure1x1
typealias IrClonerCloneStaticCallStmtClosure1x2x1 = IrClonerCloneMapGetStmtClosure1x1
typealias IrClonerCloneVirtualCallStmtClosure1x1 = IrClonerCloneMapGetStmtClosure1x1
typealias IrClonerCloneVirtualCallStmtClosure1x2x1 = IrClonerCloneMapGetStmtClosure1x1
typealias IrClonerCloneUnknownCallStmtClosure1x1 = IrClonerCloneMapGetStmtClosure1x1
typealias IrClonerCloneUnknownCallStmtClosure1x2x1 = IrClonerCloneMapGetStmtClosure1x1
typealias IrClonerCloneJoinStmtClosure1x1x1 = IrClonerCloneMapGetStmtClosure1x1
typealias IrClonerCloneComparisonConditionClosure1x1 = IrClonerCloneMapGetStmtClosure1x1
typealias IrClonerCloneComparisonConditionClosure1x2 = IrClonerCloneMapGetStmtClosure1x1

/**
 * The context of a value that comes after its target, at index 1.
 */
class IrClonerCloneAssignmentStmtClosure1x1(private val node: IrStatement) : () -> VarIDContext {
  override fun invoke() = VarIDContext(node, 1)
}

typealias IrClonerCloneStoreStmtClosure1x1 = IrClonerCloneAssignmentStmtClosure1x1
typealias IrClonerCloneStoreRefStmtClosure1x1 = IrClonerCloneAssignmentStmtClosure1x1

/**
 * The context of a returned value, the statement's only operand.
 */
class IrClonerCloneReturnStmtClosure1x1(private val node: IrReturnStmt) : () -> VarIDContext {
  override fun invoke() = VarIDContext(node)
}
