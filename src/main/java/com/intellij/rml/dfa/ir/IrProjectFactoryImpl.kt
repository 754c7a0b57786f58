package com.intellij.rml.dfa.ir

import com.intellij.rml.dfa.ir.ast.IrCloner
import com.intellij.rml.dfa.ir.ast.IrTopLevelDecl
import com.intellij.rml.dfa.utils.RMLOptions

/**
 * The application service behind IrProjectFactory, registered in META-INF/plugin.xml.
 */
class IrProjectFactoryImpl : IrProjectFactory {
    /**
     * loggingEnabled and buildCallGraph are ignored; the list is stored as given.
     */
    override fun getProject(declarations: List<IrTopLevelDecl>, loggingEnabled: Boolean, buildCallGraph: Boolean): IrProject =
        IrProject(declarations)

    /**
     * Each declaration is transformed on its own, and the order is kept.
     */
    override fun performTransformations(project: IrProject, options: RMLOptions): IrProject =
        getProject(project.declarations.map { performTransformations(it, options) })

    /**
     * No transformation is defined yet, so a declaration becomes its copy.
     */
    override fun performTransformations(decl: IrTopLevelDecl, options: RMLOptions): IrTopLevelDecl =
        object : IrCloner {}.cloneTopLevelDecl(decl)
}
