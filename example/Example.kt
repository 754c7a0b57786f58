// The host's part: builds what the host IDE hands to the plug-in and calls it as the host would.
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.graph.GraphDataKeys
import com.intellij.openapi.graph.builder.DeleteProvider
import com.intellij.openapi.graph.builder.GraphBuilder
import com.intellij.openapi.graph.builder.actions.AbstractGraphAction
import com.intellij.openapi.graph.builder.actions.AbstractGraphToggleAction
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.project.Project
import com.intellij.rml.dfa.attributes.Attribute
import com.intellij.rml.dfa.ir.IrLocation
import com.intellij.rml.dfa.ir.IrProjectFactory
import com.intellij.rml.dfa.ir.ast.*
import com.intellij.rml.dfa.ir.cfg.IrCfgBuilder
import com.intellij.rml.dfa.ir.refineScope

/**
 * Builds a small IR project, refines and clones it, then drives the graph delete and toggle
 * actions the way the host does.
 */
fun main() {
  val at = IrLocation("Example.kt", 1)
  val x = IrVarID(Attribute("x"))
  val (f, g) = IrFunctionID(Attribute("f")) to IrFunctionID(Attribute("g"))
  // f's body calls g with x, puts the result in x and returns x; g's body stays empty.
  val callG = IrCfgBuilder().apply {
    addStatement(IrStaticCallStmt(x, g, listOf(IrVarRefExpr(x, at)), null, at))
    addReturnStmt(IrVarRefExpr(x, at), at)
  }.build()
  val declarations = listOf(
    IrFunctionDecl(f, listOf(IrParameterDecl(x, at, null)), false, false, false, callG, at, IrPrimitiveType("int")),
    IrFunctionDecl(g, listOf(IrParameterDecl(x, at, null)), false, false, false, IrCfgBuilder().build(), at, null),
    IrRecordDecl(IrRecordID(Attribute("R")), emptyList(), emptyList(), mapOf("g()" to g), "class", false, at),
    IrGlobalVarDecl(IrVarID(Attribute("global")), false, at, null))
  val project = IrProjectFactory.getInstance().getProject(declarations)
  println("Refined, f kept and g excluded by depth:")
  // f stays as it is and g comes back as a stub; R keeps its g() entry because g is excluded, not
  // dropped.
  project.refineScope(setOf(f), setOf(g)).declarations.forEach(::println)
  val renaming = object : IrCloner {
    // Only IrVarID.clone fixes the index at 0; other nodes pass each variable's operand index, so
    // one name can get different suffixes.
    override fun cloneVarID(varID: IrVarID, context: VarIDContext) = IrVarID(Attribute("${varID.attr}#${context.index}"))
  }
  println("Cloned, each variable renamed by its operand index:")
  renaming.cloneProject(project).declarations.forEach(::println)

  val model = mutableListOf("a", "b", "c", "a->b", "b->c")
  val graph = Graph2D()
  val builder = GraphBuilder<String, String>(graph)
  val (a, b, c) = listOf("a", "b", "c").map(builder::createNode)
  builder.createEdge("a->b", a, b)
  // The provider refuses c, so only node a and edge b->c are deletable.
  graph.setSelected(builder.createEdge("b->c", b, c), true)
  graph.setSelected(a, true)
  graph.setSelected(c, true)
  val provider = object : DeleteProvider {
    override fun canDeleteNode(node: Any) = node != "c"
    override fun canDeleteEdge(edge: Any) = true
    override fun deleteNode(node: Any) { model.remove(node) }
    override fun deleteEdge(edge: Any) { model.remove(edge) }
  }
  val data = mapOf<DataKey<*>, Any>(GraphDataKeys.GRAPH to graph, GraphDataKeys.GRAPH_BUILDER to builder,
                                    DeleteProvider.DELETE_PROVIDER to provider)
  // The common toolbar group holds only the delete-selection action.
  val delete = AbstractGraphAction.getCommonToolbarActions().children.first()
  // Without the builder or the provider, update hides and disables the delete action.
  val event = AnActionEvent(Presentation(), Project(), data)
  delete.update(event)
  println("Delete action: '${event.presentation.text}', enabled: ${event.presentation.isEnabled}")
  delete.actionPerformed(event)
  println("Model after delete: $model")

  val toggle = object : AbstractGraphToggleAction() {
    var on = false
    override fun isSelected(graph: Graph2D, project: Project, e: AnActionEvent) = on
    override fun setSelected(graph: Graph2D, state: Boolean, project: Project, e: AnActionEvent) { on = state }
  }
  val toggleEvent = AnActionEvent(Presentation(), Project(), data)
  toggle.update(toggleEvent)
  println("Toggle selected before: ${toggleEvent.presentation.isSelected}")
  // actionPerformed passes the opposite of isSelected, so on goes from false to true.
  toggle.actionPerformed(toggleEvent)
  toggle.update(toggleEvent)
  println("Toggle selected after: ${toggleEvent.presentation.isSelected}")
}
