/*
 * Defines the application service that builds an IrProject from top-level declarations and
 * transforms whole projects or single declarations under RMLOptions. The companion object looks up
 * the registered implementation.
 */
package com.intellij.rml.dfa.ir

import com.intellij.openapi.application.ApplicationManager
import com.intellij.rml.dfa.ir.ast.IrTopLevelDecl
import com.intellij.rml.dfa.utils.RMLOptions

interface IrProjectFactory {
    fun getProject(declarations: List<IrTopLevelDecl>, loggingEnabled: Boolean = false, buildCallGraph: Boolean = true): IrProject

    fun performTransformations(project: IrProject, options: RMLOptions): IrProject

    fun performTransformations(decl: IrTopLevelDecl, options: RMLOptions): IrTopLevelDecl

    companion object {
        @JvmStatic
        fun getInstance(): IrProjectFactory = ApplicationManager.getApplication().getService(IrProjectFactory::class.java)

        /**
         * Built through the service on first access, so the application must be running by then.
         */
        val EMPTY_IR_PROJECT: IrProject by lazy { getInstance().getProject(emptyList()) }
    }
}
