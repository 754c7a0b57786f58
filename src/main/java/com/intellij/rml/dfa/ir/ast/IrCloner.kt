/*
 * Builds a deep copy of the IR program: project, top-level declarations, control-flow graphs,
 * statements, conditions, expressions, constants, identifiers and types. Generic entry points such
 * as cloneStatement hand the node to its own clone method along with this cloner, while the typed
 * methods rebuild one node kind from cloned parts. Every variable occurrence is cloned with a
 * VarIDContext naming its owning node and, mostly, an operand index, so an implementation can tell
 * occurrences apart. The two filter hooks let an implementation drop declarations or statements
 * before they are cloned. Locations, primitive types and unknown expressions are reused rather
 * than copied.
 */
package com.intellij.rml.dfa.ir.ast

import com.intellij.rml.dfa.ir.IrLocation
import com.intellij.rml.dfa.ir.IrProject
import com.intellij.rml.dfa.ir.IrProjectFactory
import com.intellij.rml.dfa.ir.cfg.IrCFGBlock
import com.intellij.rml.dfa.ir.cfg.IrCfg
import com.intellij.rml.dfa.ir.cfg.IrConditionalJump
import com.intellij.rml.dfa.ir.cfg.IrJump
import com.intellij.rml.dfa.ir.cfg.IrUnconditionalJump

/**
 * Every method has a default body, so an implementation only overrides the hooks whose behaviour
 * it wants to change.
 */
interface IrCloner {
  /**
   * The default keeps every declaration; only cloneProject consults it, and a declaration it
   * rejects is left out of the new project.
   */
  fun filterTopLevelDecl(decl: IrTopLevelDecl): Boolean = true

  /**
   * The declaration's own clone method receives this cloner.
   */
  fun cloneTopLevelDecl(decl: IrTopLevelDecl): IrTopLevelDecl = decl.clone(this)

  /**
   * The flags are copied as they are, while the name, parameters, body, location and return type
   * go through their hooks; user data is copied onto the finished declaration through also, and a
   * null return type stays null.
   */
  fun cloneFunctionDecl(function: IrFunctionDecl): IrFunctionDecl = IrFunctionDecl(
    cloneFunctionID(function.name),
    function.parameters.map { cloneParameterDecl(it) },
    function.parametersMayBeAliased,
    function.isPrivate,
    function.isStaticInitializerFunction,
    cloneCfg(function.body),
    cloneLocation(function.location),
    cloneTypeNullable(function.returnType)
  ).also { function.copyUserDataTo(it) }

  /**
   * Parameters get a context with no operand index, unlike statement operands.
   */
  fun cloneParameterDecl(parameter: IrParameterDecl): IrParameterDecl = IrParameterDecl(
    cloneVarID(parameter.name, VarIDContext(parameter)),
    cloneLocation(parameter.location),
    cloneTypeNullable(parameter.type)
  )

  /**
   * mapValues keeps the keys of the virtual method table and clones only the function IDs they
   * point to.
   */
  fun cloneRecordDecl(record: IrRecordDecl): IrRecordDecl = IrRecordDecl(
    cloneRecordID(record.name),
    record.superRecords.map { cloneRecordID(it) },
    record.fields.map { cloneFieldDecl(it) },
    record.virtualMethods.mapValues { cloneFunctionID(it.value) },
    record.kind,
    record.supportsMultipleInheritance,
    cloneLocation(record.location)
  ).also { record.copyUserDataTo(it) }

  fun cloneFieldDecl(field: IrFieldDecl): IrFieldDecl = IrFieldDecl(
    cloneFieldID(field.name),
    cloneLocation(field.location),
    cloneTypeNullable(field.type)
  )

  fun cloneGlobalVarDecl(globalVar: IrGlobalVarDecl): IrGlobalVarDecl = IrGlobalVarDecl(
    cloneVarID(globalVar.name, VarIDContext(globalVar)),
    globalVar.isPrivateOrConst,
    cloneLocation(globalVar.location),
    cloneTypeNullable(globalVar.type)
  ).also { globalVar.copyUserDataTo(it) }

  /**
   * The default keeps every statement; cloneBlock applies it before cloning, so a rejected
   * statement never reaches cloneStatement.
   */
  fun filterStatement(stmt: IrStatement): Boolean = true

  fun cloneStatement(stmt: IrStatement): IrStatement = stmt.clone(this)

  /**
   * The declared name takes operand index 0.
   */
  fun cloneLocalVarDeclarationStmt(stmt: IrLocalVarDeclarationStmt): IrLocalVarDeclarationStmt = IrLocalVarDeclarationStmt(
    cloneVarID(stmt.name, VarIDContext(stmt, 0)),
    stmt.isTempVar,
    cloneLocation(stmt.location)
  )

  /**
   * The result takes index 0 and the value index 1; the value's context is passed as a lambda, so
   * it is only created when invoked.
   */
  fun cloneAssignmentStmt(stmt: IrAssignmentStmt): IrAssignmentStmt = IrAssignmentStmt(
    cloneResultVarID(stmt.result, VarIDContext(stmt, 0)),
    cloneExpr(stmt.value) { VarIDContext(stmt, 1) },
    cloneLocation(stmt.location)
  )

  /**
   * A return has no result, so its value's context carries no operand index.
   */
  fun cloneReturnStmt(stmt: IrReturnStmt): IrReturnStmt = IrReturnStmt(
    cloneExpr(stmt.value) { VarIDContext(stmt) },
    cloneLocation(stmt.location),
  )

  fun cloneLoadStmt(stmt: IrLoadStmt): IrLoadStmt = IrLoadStmt(
    cloneResultVarID(stmt.result, VarIDContext(stmt, 0)),
    cloneVarID(stmt.receiver, VarIDContext(stmt, 1)),
    cloneRecordIDNullable(stmt.receiverDeclaredRecord),
    cloneFieldID(stmt.field),
    cloneLocation(stmt.location)
  )

  fun cloneStoreStmt(stmt: IrStoreStmt): IrStoreStmt = IrStoreStmt(
    cloneVarID(stmt.receiver, VarIDContext(stmt, 0)),
    cloneRecordIDNullable(stmt.receiverDeclaredRecord),
    cloneFieldID(stmt.field),
    cloneExpr(stmt.value) { VarIDContext(stmt, 1) },
    cloneLocation(stmt.location)
  )

  /**
   * A shared counter assigns indexes in operand order. When result is null its lambda is never
   * invoked, so the map takes index 0; otherwise the result takes 0 and the map 1, and the key
   * takes the next index only if it invokes its lambda.
   */
  fun cloneMapGetStmt(stmt: IrMapGetStmt): IrMapGetStmt {
    var curVarIdx = 0
    val result = cloneResultVarIDNullable(stmt.result) { VarIDContext(stmt, curVarIdx++) }
    // Each operand takes the next index, so the map and the key never share a VarIDContext index.
    val map = cloneVarID(stmt.map, VarIDContext(stmt, curVarIdx++))
    val key = cloneExpr(stmt.key) { VarIDContext(stmt, curVarIdx++) }
    val valueDeclaredType = cloneTypeNullable(stmt.valueDeclaredType)
    val location = cloneLocation(stmt.location)
    return IrMapGetStmt(result, map, key, valueDeclaredType, location)
  }

  /**
   * With no result operand the map always takes 0; the value takes 2 if the key invoked its lambda
   * once, and 1 if it did not.
   */
  fun cloneMapSetStmt(stmt: IrMapSetStmt): IrMapSetStmt {
    var curVarIdx = 0
    val map = cloneVarID(stmt.map, VarIDContext(stmt, curVarIdx++))
    val key = cloneExpr(stmt.key) { VarIDContext(stmt, curVarIdx++) }
    val value = cloneVarID(stmt.value, VarIDContext(stmt, curVarIdx++))
    val location = cloneLocation(stmt.location)
    return IrMapSetStmt(map, key, value, location)
  }

  /**
   * Only the result is indexed here; variables inside the condition get contexts built against the
   * condition node by cloneCondition.
   */
  fun cloneAssignmentOfConditionStmt(stmt: IrAssignmentOfConditionStmt): IrAssignmentOfConditionStmt {
    return IrAssignmentOfConditionStmt(
      cloneResultVarID(stmt.result, VarIDContext(stmt, 0)),
      cloneCondition(stmt.condition),
      cloneLocation(stmt.location)
    )
  }

  fun cloneRequirementStmt(stmt: IrRequirementStmt): IrRequirementStmt = IrRequirementStmt(
    cloneCondition(stmt.condition),
    cloneLocation(stmt.location)
  )

  /**
   * The counter only serves the optional result, which takes index 0 when present.
   */
  fun cloneNewRecordInstanceStmt(stmt: IrNewRecordInstanceStmt): IrNewRecordInstanceStmt {
    var curVarIdx = 0
    val result = cloneResultVarIDNullable(stmt.result) { VarIDContext(stmt, curVarIdx++) }
    val record = cloneRecordID(stmt.record)
    val location = cloneLocation(stmt.location)
    return IrNewRecordInstanceStmt(result, record, location)
  }

  fun cloneNewArrayStmt(stmt: IrNewArrayStmt): IrNewArrayStmt {
    var curVarIdx = 0
    val result = cloneResultVarIDNullable(stmt.result) { VarIDContext(stmt, curVarIdx++) }
    val length = cloneExpr(stmt.length) { VarIDContext(stmt, curVarIdx++) }
    val location = cloneLocation(stmt.location)
    return IrNewArrayStmt(result, length, location)
  }

  /**
   * Source takes index 0 and destination index 1, whatever their roles.
   */
  fun cloneCopyStmt(stmt: IrCopyStmt): IrCopyStmt = IrCopyStmt(
    cloneVarID(stmt.source, VarIDContext(stmt, 0)),
    cloneVarID(stmt.dest, VarIDContext(stmt, 1)),
    cloneRecordID(stmt.record),
    cloneLocation(stmt.location)
  )

  fun cloneLoadRefStmt(stmt: IrLoadRefStmt): IrLoadRefStmt {
    var curVarIdx = 0
    val result = cloneResultVarIDNullable(stmt.result) { VarIDContext(stmt, curVarIdx++) }
    val reference = cloneVarID(stmt.reference, VarIDContext(stmt, curVarIdx++))
    val location = cloneLocation(stmt.location)
    return IrLoadRefStmt(result, reference, location)
  }

  fun cloneStoreRefStmt(stmt: IrStoreRefStmt): IrStoreRefStmt = IrStoreRefStmt(
    cloneVarID(stmt.reference, VarIDContext(stmt, 0)),
    cloneExpr(stmt.value) { VarIDContext(stmt, 1) },
    cloneLocation(stmt.location)
  )

  fun cloneGetReferenceStmt(stmt: IrGetReferenceStmt): IrGetReferenceStmt {
    var curVarIdx = 0
    val result = cloneResultVarIDNullable(stmt.result) { VarIDContext(stmt, curVarIdx++) }
    val variable = cloneVarID(stmt.variable, VarIDContext(stmt, curVarIdx++))
    val referenceKind = stmt.referenceKind
    val location = cloneLocation(stmt.location)
    return IrGetReferenceStmt(result, variable, referenceKind, location)
  }

  /**
   * Example: a non-null result and two arguments that each invoke their lambda once give result 0
   * and arguments 1 and 2; with a null result the same arguments get 0 and 1.
   */
  fun cloneStaticCallStmt(stmt: IrStaticCallStmt): IrStaticCallStmt {
    var curVarIdx = 0
    val result = cloneResultVarIDNullable(stmt.result) { VarIDContext(stmt, curVarIdx++) }
    val callee = cloneFunctionID(stmt.callee)
    // The contexts of all arguments draw on the same counter, so argument order decides the index
    // each variable reference receives.
    val arguments = stmt.arguments.map { cloneExpr(it) { VarIDContext(stmt, curVarIdx++) } }
    val returnType = cloneTypeNullable(stmt.returnType)
    val location = cloneLocation(stmt.location)
    return IrStaticCallStmt(result, callee, arguments, returnType, location)
  }

  fun cloneVirtualCallStmt(stmt: IrVirtualCallStmt): IrVirtualCallStmt {
    var curVarIdx = 0
    val result = cloneResultVarIDNullable(stmt.result) { VarIDContext(stmt, curVarIdx++) }
    // The receiver gets its context directly rather than through a lambda, so it always consumes
    // an index, before any argument.
    val receiver = cloneVarRefExpr(stmt.receiver, VarIDContext(stmt, curVarIdx++))
    val receiverDeclaredRecord = cloneRecordIDNullable(stmt.receiverDeclaredRecord)
    // The signature is passed through unchanged.
    val signature = stmt.signature
    val arguments = stmt.arguments.map { cloneExpr(it) { VarIDContext(stmt, curVarIdx++) } }
    val returnType = cloneTypeNullable(stmt.returnType)
    val location = cloneLocation(stmt.location)
    return IrVirtualCallStmt(result, receiver, receiverDeclaredRecord, signature, arguments, returnType, location)
  }

  fun cloneUnknownCallStmt(stmt: IrUnknownCallStmt): IrUnknownCallStmt {
    var curVarIdx = 0
    val result = cloneResultVarIDNullable(stmt.result) { VarIDContext(stmt, curVarIdx++) }
    val arguments = stmt.arguments.map { cloneExpr(it) { VarIDContext(stmt, curVarIdx++) } }
    val location = cloneLocation(stmt.location)
    val isLibraryCall = stmt.isLibraryCall
    return IrUnknownCallStmt(result, arguments, location, isLibraryCall)
  }

  /**
   * The target type is cloned through cloneType, which is not nullable here.
   */
  fun cloneCastStmt(stmt: IrCastStmt): IrCastStmt = IrCastStmt(
    cloneVarID(stmt.variable, VarIDContext(stmt, 0)),
    cloneType(stmt.type),
    cloneLocation(stmt.location)
  )

  /**
   * The join's result is required, so it always takes index 0 and the expressions follow from 1.
   */
  fun cloneJoinStmt(stmt: IrJoinStatement): IrJoinStatement {
    var curVarIdx = 0
    val result = cloneResultVarID(stmt.result, VarIDContext(stmt, curVarIdx++))
    val exprs = stmt.exprs.map { cloneExpr(it) { VarIDContext(stmt, curVarIdx++) } }
    val location = cloneLocation(stmt.location)
    return IrJoinStatement(result, exprs, location)
  }

  fun cloneUncontrolledVarStmt(stmt: IrUncontrolledVarStmt): IrUncontrolledVarStmt = IrUncontrolledVarStmt(
    cloneVarID(stmt.variable, VarIDContext(stmt, 0)),
    cloneLocation(stmt.location)
  )

  fun cloneVarInvalidationStmt(stmt: IrVarInvalidationStmt): IrVarInvalidationStmt = IrVarInvalidationStmt(
    cloneVarID(stmt.variable, VarIDContext(stmt, 0)),
    cloneLocation(stmt.location)
  )

  fun cloneVarDereferenceStmt(stmt: IrVarDereferenceStmt): IrVarDereferenceStmt = IrVarDereferenceStmt(
    cloneVarID(stmt.variable, VarIDContext(stmt, 0)),
    stmt.requireNotNullAfterDereference,
    stmt.forbidNulls,
    cloneLocation(stmt.location)
  )

  /**
   * Operands start at index 1 because the result holds 0; the function is reused, not cloned.
   */
  fun cloneCustomEvaluationStmt(stmt: IrCustomEvaluationStmt): IrCustomEvaluationStmt = IrCustomEvaluationStmt(
    cloneResultVarID(stmt.result, VarIDContext(stmt, 0)),
    stmt.operands.mapIndexed { index, operand -> cloneVarID(operand, VarIDContext(stmt, index + 1)) },
    stmt.function,
    cloneLocation(stmt.location)
  )

  fun cloneVarMayBeNilAssumptionInstruction(stmt: IrVarMayBeNilAssumptionStmt): IrVarMayBeNilAssumptionStmt =
    IrVarMayBeNilAssumptionStmt(
      cloneVarID(stmt.variable, VarIDContext(stmt, 0)),
      cloneLocation(stmt.location)
    )

  fun cloneCondition(condition: IrCondition): IrCondition = condition.clone(this)

  /**
   * Left takes index 0 and right index 1 when both invoke their lambdas; the comparison kind is
   * copied as is.
   */
  fun cloneComparisonCondition(condition: IrComparisonCondition): IrComparisonCondition {
    var curVarIdx = 0
    return IrComparisonCondition(
      cloneExpr(condition.left) { VarIDContext(condition, curVarIdx++) },
      cloneExpr(condition.right) { VarIDContext(condition, curVarIdx++) },
      condition.kind,
      cloneLocation(condition.location)
    )
  }

  fun cloneConstantCondition(condition: IrConstantCondition): IrConstantCondition = IrConstantCondition(
    condition.branch,
    cloneLocation(condition.location)
  )

  fun cloneInstanceofCondition(condition: IrInstanceofCondition): IrInstanceofCondition = IrInstanceofCondition(
    cloneVarID(condition.variable, VarIDContext(condition, 0)),
    cloneType(condition.type),
    cloneLocation(condition.location)
  )

  /**
   * With no result in a condition, operands are indexed from 0.
   */
  fun cloneCustomEvaluationCondition(condition: IrCustomEvaluationCondition): IrCustomEvaluationCondition =
    IrCustomEvaluationCondition(
      condition.operands.mapIndexed { index, operand -> cloneVarID(operand, VarIDContext(condition, index)) },
      condition.function,
      cloneLocation(condition.location)
    )

  fun cloneUnsupportedCondition(condition: IrUnsupportedCondition): IrUnsupportedCondition =
    IrUnsupportedCondition(cloneLocation(condition.location))

  /**
   * The context is passed as a lambda so that each expression decides whether a context is created
   * and an index consumed.
   */
  fun cloneExpr(expr: IrExpr, context: () -> VarIDContext): IrExpr = expr.clone(this, context)

  fun cloneVarRefExpr(varRef: IrVarRefExpr, context: VarIDContext): IrVarRefExpr = IrVarRefExpr(
    cloneVarID(varRef.variable, context),
    cloneLocation(varRef.location)
  )

  fun cloneConstantExpr(constExpr: IrConstantExpr): IrConstantExpr = IrConstantExpr(
    cloneConstant(constExpr.const),
    cloneLocation(constExpr.location)
  )

  /**
   * The same instance is returned, so the copy and the source share unknown expressions.
   */
  fun cloneUnknownExpr(unknownExpr: IrUnknownExpr): IrUnknownExpr = unknownExpr

  fun cloneConstant(constant: IrConstant): IrConstant = constant.clone(this)

  fun cloneIntConstant(constant: IrIntConstant): IrIntConstant = IrIntConstant(constant.value)

  /**
   * Value and attr are carried over without going through any hook.
   */
  fun cloneValueConstant(constant: IrValueConstant): IrValueConstant = IrValueConstant(constant.value, constant.attr)

  fun cloneStringConstant(constant: IrStringConstant): IrStringConstant = IrStringConstant(
    constant.value,
    cloneTypeNullable(constant.type)
  )

  fun cloneBoolConstant(constant: IrBoolConstant): IrBoolConstant = IrBoolConstant(constant.value)

  fun cloneIdentifier(identifier: IrIdentifier): IrIdentifier = identifier.clone(this)

  /**
   * The default ignores the context and makes a fresh ID from attr with the user data copied; an
   * override can use the context to rename a particular occurrence.
   */
  fun cloneVarID(varID: IrVarID, context: VarIDContext): IrVarID = IrVarID(varID.attr).also { varID.copyUserDataTo(it) }

  fun cloneVarIDNullable(varID: IrVarID?, context: VarIDContext): IrVarID? = varID?.let { cloneVarID(it, context) }

  /**
   * A separate hook for results lets an override treat variables being defined differently from
   * variables being read.
   */
  fun cloneResultVarID(varID: IrVarID, context: VarIDContext): IrVarID = cloneVarID(varID, context)

  /**
   * The context lambda runs only for a non-null ID, which is why the counters in callers skip no
   * index for an absent result.
   */
  fun cloneResultVarIDNullable(varID: IrVarID?, context: () -> VarIDContext): IrVarID? =
    varID?.let { cloneResultVarID(it, context()) }

  fun cloneObjectID(objectID: IrObjectID): IrObjectID = IrObjectID(objectID.attr).also { objectID.copyUserDataTo(it) }

  fun cloneRecordID(recordID: IrRecordID): IrRecordID = IrRecordID(recordID.attr).also { recordID.copyUserDataTo(it) }

  fun cloneRecordIDNullable(recordID: IrRecordID?): IrRecordID? = recordID?.let { cloneRecordID(it) }

  fun cloneFieldID(fieldID: IrFieldID): IrFieldID = IrFieldID(fieldID.attr).also { fieldID.copyUserDataTo(it) }

  fun cloneFunctionID(functionID: IrFunctionID): IrFunctionID =
    IrFunctionID(functionID.attr).also { functionID.copyUserDataTo(it) }

  /**
   * Locations are shared between source and copy.
   */
  fun cloneLocation(location: IrLocation): IrLocation = location

  /**
   * Clones every block and records which new block replaces each old one, then rebuilds the jump
   * table with both ends remapped and conditions cloned. Start and exit blocks are remapped the
   * same way.
   */
  fun cloneCfg(cfg: IrCfg): IrCfg {
    val blockMapping = mutableMapOf<IrCFGBlock, IrCFGBlock>()
    val newBlocks = cfg.blocks.map { block ->
      val newBlock = cloneBlock(block)
      blockMapping[block] = newBlock
      newBlock
    }.toSet()
    // A graph without blocks has nothing to remap
    if (blockMapping.isEmpty()) return cfg

    // Jump conditions are cloned here and not with the blocks, so condition variables are cloned
    // after all statements.
    val newJumps = cfg.jumps.map { (source, targets) ->
      blockMapping.mapBlock(source) to targets.mapTargets(this, blockMapping)
    }.toMap()
    // Start and exit blocks must be remapped to point into the new graph, or the copy would begin
    // and end in blocks of the source graph.
    val startBlock = blockMapping.mapBlock(cfg.startBlock)
    val exitBlock = blockMapping.mapBlock(cfg.exitBlock)
    return IrCfg(newBlocks, newJumps, startBlock, exitBlock)
  }

  /**
   * Filtering runs before cloning, and a fresh block is created even when every statement has been
   * filtered out.
   */
  fun cloneBlock(block: IrCFGBlock): IrCFGBlock =
    IrCFGBlock.create(block.instructions.filter(::filterStatement).map(::cloneStatement))

  /**
   * The result comes from the factory's shared instance, built from the filtered and cloned
   * declarations in their original order.
   */
  fun cloneProject(project: IrProject): IrProject =
    IrProjectFactory.getInstance().getProject(project.declarations.filter(::filterTopLevelDecl).map(::cloneTopLevelDecl))

  fun cloneDeclaration(declarator: IrDeclaration): IrDeclaration = declarator.clone(this)

  fun cloneType(type: IrType): IrType = type.clone(this)

  fun cloneTypeNullable(type: IrType?): IrType? = type?.let { cloneType(it) }

  /**
   * Nullability is copied unchanged; only the record ID is cloned.
   */
  fun cloneRecordType(type: IrRecordType): IrRecordType = IrRecordType(cloneRecordID(type.record), type.isNullable)

  /**
   * Primitive types are returned as the same instance.
   */
  fun clonePrimitiveType(type: IrPrimitiveType): IrPrimitiveType = type

  /**
   * Substitutions are cloned one by one, keeping their order.
   */
  fun cloneTypeWithSubstitutions(type: IrTypeWithSubstitutions): IrTypeWithSubstitutions = IrTypeWithSubstitutions(
    cloneRecordID(type.record),
    type.substitutions.map(::cloneRecordID),
    type.isNullable
  )

  /**
   * A block missing from the mapping maps to itself, so a jump naming a block outside cfg.blocks
   * keeps pointing at the original block.
   */
  private fun Map<IrCFGBlock, IrCFGBlock>.mapBlock(block: IrCFGBlock): IrCFGBlock = get(block) ?: block

  /**
   * As a member extension its receiver is the jump, so the cloner is passed explicitly for cloning
   * the condition of a conditional jump; an unconditional jump only has its target remapped.
   */
  private fun IrJump.mapTargets(cloner: IrCloner, blockMapping: Map<IrCFGBlock, IrCFGBlock>): IrJump {
    return when (this) {
      is IrConditionalJump -> IrConditionalJump(
        condition = cloner.cloneCondition(condition),
        trueBranch = blockMapping.mapBlock(trueBranch),
        falseBranch = blockMapping.mapBlock(falseBranch)
      )

      is IrUnconditionalJump -> IrUnconditionalJump(
        nextBlock = blockMapping.mapBlock(nextBlock)
      )
    }
  }
}
