package com.intellij.rml.dfa.ir.cfg

import com.intellij.rml.dfa.ir.IrLocation
import com.intellij.rml.dfa.ir.ast.IrCondition
import com.intellij.rml.dfa.ir.ast.IrExpr
import com.intellij.rml.dfa.ir.ast.IrReturnStmt
import com.intellij.rml.dfa.ir.ast.IrStatement

/**
 * Blocks are told apart by identity, since they key the jumps of a CFG.
 */
class IrCFGBlock private constructor(val instructions: List<IrStatement>) {
    override fun toString() = instructions.toString()

    companion object {
        // The only way to make a block. Each call gives a distinct block, even for equal
        // instruction lists.
        fun create(instructions: List<IrStatement>) = IrCFGBlock(instructions)
    }
}

/**
 * Not a data class: two CFGs are equal only if they are the same object.
 */
class IrCfg(val blocks: Set<IrCFGBlock>, val jumps: Map<IrCFGBlock, IrJump>, val startBlock: IrCFGBlock, val exitBlock: IrCFGBlock) {
    override fun toString() = blocks.toString()
}

sealed class IrJump

/**
 * Equality compares the branch blocks by identity, so a copied jump only equals one that points at
 * the same copied blocks.
 */
data class IrConditionalJump(val condition: IrCondition, val trueBranch: IrCFGBlock, val falseBranch: IrCFGBlock) : IrJump()

data class IrUnconditionalJump(val nextBlock: IrCFGBlock) : IrJump()

/**
 * Builds the statements, in the order they are added, into one block that is both start and exit.
 */
class IrCfgBuilder {
    private val statements = mutableListOf<IrStatement>()

    fun addStatement(stmt: IrStatement) {
        statements += stmt
    }

    fun addReturnStmt(value: IrExpr, location: IrLocation) = addStatement(IrReturnStmt(value, location))

    fun build(): IrCfg {
        // toList copies the list, so statements added after build never change a built CFG, and
        // each build makes a new block.
        val block = IrCFGBlock.create(statements.toList())
        // There are no jumps, since the single block is both start and exit.
        return IrCfg(setOf(block), emptyMap(), block, block)
    }
}
