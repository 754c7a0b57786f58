/*
 * Tests the IR: how refineScope keeps, stubs or drops functions, how IrCloner copies a project
 * deeply, in which order it gives operand indices, what its filters drop, and the factory service.
 * The helpers build single-block graphs with IrCfgBuilder. Functions are made as static
 * initializers, so the tests can see that refining clears that flag. Tests compare with equality
 * where a copy must match, and with identity where an object must be kept or must be new.
 */
package com.intellij.rml.dfa.ir

import com.intellij.rml.dfa.attributes.Attribute
import com.intellij.rml.dfa.ir.ast.*
import com.intellij.rml.dfa.ir.cfg.IrCFGBlock
import com.intellij.rml.dfa.ir.cfg.IrCfg
import com.intellij.rml.dfa.ir.cfg.IrCfgBuilder
import com.intellij.rml.dfa.ir.cfg.IrConditionalJump
import com.intellij.rml.dfa.rml.DfaConstants
import com.intellij.rml.dfa.utils.RMLOptions
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class IrTest {
  private val at = IrLocation("t", 1)
  private fun v(name: String) = IrVarID(Attribute(name))
  private fun ref(name: String) = IrVarRefExpr(v(name), at)
  private fun id(name: String) = IrFunctionID(Attribute(name))
  private fun cfg(vararg statements: IrStatement) = IrCfgBuilder().apply { statements.forEach(::addStatement) }.build()
  private fun fn(name: String, returnType: IrType?, body: IrCfg = cfg(), vararg params: String) =
    IrFunctionDecl(id(name), params.map { IrParameterDecl(v(it), at, null) }, false, false, true, body, at, returnType)
  private fun project(vararg decls: IrTopLevelDecl) = IrProjectFactory.getInstance().getProject(decls.toList())
  /**
   * Assumes the body has exactly one block, which holds for every graph from IrCfgBuilder.
   */
  private fun IrFunctionDecl.statements() = body.blocks.single().instructions

  @Test
  fun refineScopeKeepsRefinedStubsExcludedAndDropsTheRest() {
    // The user data on kept must still be there after refining.
    val kept = fn("kept", null, cfg(IrReturnStmt(ref("p"), at)), "p").also { it.userData["k"] = 1 }
    val stubbedStub = IrUnknownCallStmt(null, listOf(ref("a")), at)
    val record = IrRecordDecl(IrRecordID(Attribute("R")), emptyList(), emptyList(),
      mapOf("kept()" to id("kept"), "dropped()" to id("dropped"), "stub()" to id("stub")), "class", false, at)
      .also { it.userData["r"] = 2 }
    val global = IrGlobalVarDecl(v("g"), false, at, null)
    // kept is kept, stub and stubbedStub are stubbed, and dropped is in neither set. The record
    // and the global are other declarations.
    val refined = project(kept, fn("stub", null, cfg(IrReturnStmt(ref("p"), at)), "p", "q"),
      fn("stubbedStub", IrPrimitiveType("int"), cfg(stubbedStub)), fn("dropped", null), record, global)
      .refineScope(setOf(id("kept")), setOf(id("stub"), id("stubbedStub"))).declarations

    // dropped is gone, and the other functions keep their order.
    assertEquals(listOf("kept", "stub", "stubbedStub"), refined.filterIsInstance<IrFunctionDecl>().map { it.name.attr.name })
    // A kept function is the same instance, so its user data is still the same.
    assertSame(kept, refined[0])
    assertEquals(mapOf("k" to 1), refined[0].userData)
    val universal = IrRecordID(DfaConstants.universalType)
    // stub had parameters p and q, a null return type, and returned p. Its body becomes an unknown
    // call over p and q, then a join of a new universal-record instance, that record's unknown
    // instance and an unknown value into $result, which it returns.
    assertEquals(listOf(
      IrUnknownCallStmt(null, listOf(ref("p"), ref("q")), at),
      IrLocalVarDeclarationStmt(v("\$result"), true, at),
      IrLocalVarDeclarationStmt(v("\$instance"), true, at),
      IrNewRecordInstanceStmt(v("\$instance"), universal, at),
      IrJoinStatement(v("\$result"), listOf(ref("\$instance"), IrConstantExpr(IrRecordType.unknownInstance(universal), at), IrUnknownExpr), at),
      IrReturnStmt(ref("\$result"), at)), (refined[1] as IrFunctionDecl).statements())
    assertFalse((refined[1] as IrFunctionDecl).isStaticInitializerFunction)
    // stubbedStub had an int return type and a body holding only an unknown call. It keeps that
    // call and gains a return of IrUnknownExpr.
    assertEquals(listOf(stubbedStub, IrReturnStmt(IrUnknownExpr, at)), (refined[2] as IrFunctionDecl).statements())
    val refinedRecord = refined[3] as IrRecordDecl
    // The mapping to dropped is removed. The record is a new object, yet its user data is carried
    // over.
    assertEquals(mapOf("kept()" to id("kept"), "stub()" to id("stub")), refinedRecord.virtualMethods)
    assertEquals(mapOf("r" to 2), refinedRecord.userData)
    // A global variable passes through refining as the same instance.
    assertSame(global, refined[4])
  }

  @Test
  fun clonerCopiesDeepAndPointsJumpsAtCopiedBlocks() {
    val first = IrCFGBlock.create(listOf(IrAssignmentStmt(v("x"), IrConstantExpr(IrIntConstant(1), at), at)))
    val last = IrCFGBlock.create(listOf(IrReturnStmt(ref("x"), at)))
    val condition = IrComparisonCondition(ref("x"), IrConstantExpr(IrIntConstant(0), at), "<", at)
    // Two blocks: the first assigns 1 to x and jumps on x < 0 either to the last block or back to
    // itself.
    val function = fn("f", IrRecordType(IrRecordID(Attribute("R")), false),
      IrCfg(setOf(first, last), mapOf(first to IrConditionalJump(condition, last, first)), first, last), "p")
      .also { it.userData["u"] = 3 }
    val global = IrGlobalVarDecl(v("g"), true, at, IrTypeWithSubstitutions(IrRecordID(Attribute("L")), listOf(IrRecordID(Attribute("E"))), true))

    val copy = object : IrCloner {}.cloneProject(project(function, global)).declarations
    val copied = copy[0] as IrFunctionDecl
    assertEquals(global, copy[1])
    // The copy is equal, but its identifier is a new object, since identifiers are equal by attr
    // alone.
    assertNotSame(global.name, (copy[1] as IrGlobalVarDecl).name)
    assertEquals(listOf(function.parameters, function.returnType, mapOf("u" to 3)), listOf(copied.parameters, copied.returnType, copied.userData))
    assertNotSame(function.parameters[0], copied.parameters[0])
    // Relies on the copied block set keeping the order first, then last.
    val (newFirst, newLast) = copied.body.blocks.toList()
    assertEquals(first.instructions + last.instructions, newFirst.instructions + newLast.instructions)
    assertNotSame(first.instructions[0], newFirst.instructions[0])
    assertEquals(listOf(newFirst, newLast), listOf(copied.body.startBlock, copied.body.exitBlock))
    // Blocks are compared by identity, so this only holds if the copied jump is keyed by the
    // copied block and points at the copied blocks.
    assertEquals(mapOf(newFirst to IrConditionalJump(condition, newLast, newFirst)), copied.body.jumps)
    assertNotSame(condition, (copied.body.jumps[newFirst] as IrConditionalJump).condition)
  }

  @Test
  fun cloneVarIdSeesOperandIndicesInCloningOrder() {
    val seen = mutableListOf<String>()
    val cloner = object : IrCloner {
      override fun cloneVarID(varID: IrVarID, context: VarIDContext): IrVarID {
        seen += "${varID.attr}${context.index}"
        return super.cloneVarID(varID, context)
      }
    }
    val unknown = IrConstantExpr(IrStringConstant("s", null), at)
    listOf(IrMapGetStmt(v("r"), v("m"), ref("k"), null, at), IrMapGetStmt(null, v("m"), ref("k"), null, at),
      IrVirtualCallStmt(v("r"), ref("o"), null, "f()", listOf(ref("a"), unknown, ref("b")), null, at),
      IrJoinStatement(v("r"), listOf(ref("a"), IrUnknownExpr, ref("b")), at),
      IrCustomEvaluationStmt(v("r"), listOf(v("a"), v("b")), "f", at)).forEach { cloner.cloneStatement(it) }
    cloner.cloneCondition(IrCustomEvaluationCondition(listOf(v("a"), v("b")), "f", at))

    // Indices restart at 0 for each statement and condition. A null result shifts the map get to
    // m0, k1, and non-variable operands take no index.
    assertEquals(listOf("r0", "m1", "k2", "m0", "k1", "r0", "o1", "a2", "b3", "r0", "a1", "b2", "r0", "a1", "b2", "a0", "b1"), seen)
  }

  @Test
  fun clonerFiltersDropRejectedStatementsAndDeclarations() {
    val kept = IrCastStmt(v("x"), IrPrimitiveType("int"), at)
    val cloner = object : IrCloner {
      // Keeps only cast statements and only function declarations, so the invalidation and the
      // global are both dropped.
      override fun filterStatement(stmt: IrStatement) = stmt is IrCastStmt
      override fun filterTopLevelDecl(decl: IrTopLevelDecl) = decl is IrFunctionDecl
    }

    val copy = cloner.cloneProject(project(fn("f", null, cfg(IrVarInvalidationStmt(v("x"), at), kept)), IrGlobalVarDecl(v("g"), false, at, null)))

    assertEquals(listOf(kept), (copy.declarations.single() as IrFunctionDecl).statements())
  }

  @Test
  fun factoryServiceMakesEmptyProjectOnceAndTransformsIntoCopies() {
    assertTrue(IrProjectFactory.EMPTY_IR_PROJECT.declarations.isEmpty())
    // EMPTY_IR_PROJECT must be one shared instance, not a new project on each read.
    assertSame(IrProjectFactory.EMPTY_IR_PROJECT, IrProjectFactory.EMPTY_IR_PROJECT)
    val global = IrGlobalVarDecl(v("g"), false, at, null)

    // The factory's performTransformations clones each declaration, so the result must be equal to
    // the global but not the same object.
    val transformed = IrProjectFactory.getInstance().performTransformations(project(global), RMLOptions()).declarations.single()

    assertEquals(global, transformed)
    assertNotSame(global, transformed)
  }
}
