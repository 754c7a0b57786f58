/*
 * Tests the graph actions against one Graph2D, a GraphBuilder and a DeleteProvider. All three
 * record what happens in the shared log, and each test asserts the exact order of its entries. The
 * action helpers build AnActionEvents with chosen data keys, so that a test can leave out the
 * graph, builder, provider or project. Under JUnit 5's default lifecycle, each test method gets a
 * new instance. Every test therefore starts with an empty log and a graph with nothing selected.
 */
package com.intellij.openapi.graph.builder.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.graph.GraphDataKeys
import com.intellij.openapi.graph.builder.ActionExecutor
import com.intellij.openapi.graph.builder.DeleteProvider
import com.intellij.openapi.graph.builder.GraphBuilder
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.util.PlatformIcons
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class GraphActionsTest {
  /**
   * Collects entries from the graph's view callback, the builder's executor, the provider and the
   * test actions, in call order.
   */
  private val log = mutableListOf<String>()
  /**
   * Each time the graph's views are refreshed, the callback appends "views updated". That is how
   * the tests see refreshes after actions.
   */
  private val graph = Graph2D().apply { addView { log += "views updated" } }
  private val builder = object : GraphBuilder<String, String>(graph) {
    // The executor logs "executor" and runs the runnable at once on the calling thread. So a
    // toggle's change appears in the log before actionPerformed returns.
    override fun getActionExecutor() = object : ActionExecutor() {
      override fun suppressRunnableReadLockAssertion(runnable: Runnable) {
        log += "executor"
        runnable.run()
      }
    }
  }
  /**
   * Refuses only the node "kept" and the edge "e-kept". Deletions are only logged, never applied
   * to the graph.
   */
  private val provider = object : DeleteProvider {
    override fun canDeleteNode(node: Any) = node != "kept"
    override fun canDeleteEdge(edge: Any) = edge != "e-kept"
    override fun deleteNode(node: Any) { log += "delete node $node" }
    override fun deleteEdge(edge: Any) { log += "delete edge $edge" }
  }
  private val project = Project()

  /**
   * The presentation text starts as "old", so a test can tell whether update changed it. project
   * defaults to the test's project, and null tests a missing one.
   */
  private fun event(vararg data: Pair<DataKey<*>, Any>, project: Project? = this.project) =
    AnActionEvent(Presentation().apply { text = "old" }, project, mapOf(*data))
  private fun full() = event(GraphDataKeys.GRAPH to graph, GraphDataKeys.GRAPH_BUILDER to builder, DeleteProvider.DELETE_PROVIDER to provider)
  /**
   * Selects one node per name, then one edge named "e-" plus the last name between new nodes x and
   * y. For example, select("kept","b","a") selects kept, b, a and e-a.
   */
  private fun select(vararg objects: String) {
    objects.forEach { graph.setSelected(builder.createNode(it), true) }
    graph.setSelected(builder.createEdge("e-" + objects.last(), builder.createNode("x"), builder.createNode("y")), true)
  }

  private val action = object : AbstractGraphAction() {
    // Logs whether the graph passed to the subclass is the test's own graph.
    override fun update(e: AnActionEvent, graph: Graph2D) { log += "update ${graph === this@GraphActionsTest.graph}" }
    override fun actionPerformed(e: AnActionEvent, graph2D: Graph2D) { log += "performed" }
  }

  @Test
  fun graphActionRunsOnlyWithGraphAndThenRefreshesViews() {
    // With no data, update disables the action without calling the subclass. actionPerformed then
    // does nothing, so the log stays empty.
    event().also { action.update(it) }.also { assertFalse(it.presentation.isEnabled) }
    action.actionPerformed(event())
    assertTrue(log.isEmpty())

    action.update(full())
    action.actionPerformed(full())
    // "views updated" comes after "performed", so views are refreshed after the subclass acts.
    assertEquals(listOf("update true", "performed", "views updated"), log)
  }

  @Test
  fun commonGroupsAreRegisteredWithDeleteAction() {
    for (group in listOf(AbstractGraphAction.getCommonToolbarActions(), AbstractGraphAction.getCommonPopupActions())) {
      // Both groups must be DefaultActionGroups holding exactly one child, the delete action.
      assertInstanceOf(DeleteSelectionAction::class.java, (group as DefaultActionGroup).children.single())
    }
  }

  /**
   * state drives both the selected and the enabled result. A null text leaves the presentation's
   * text as it was, as the "old" checks show.
   */
  private val toggle = object : AbstractGraphToggleAction() {
    var text: String? = null
    var state = true
    override fun isSelected(graph: Graph2D, project: Project, e: AnActionEvent) = state
    override fun setSelected(graph: Graph2D, state: Boolean, project: Project, e: AnActionEvent) { log += "set $state" }
    override fun isEnabled(graph: Graph2D, project: Project, e: AnActionEvent) = state
    override fun getText(graph: Graph2D) = text
  }

  @Test
  fun toggleIsUnselectedAndDisabledWithoutGraphOrProject() {
    // The first event lacks the graph and the second lacks the project. Both must leave the toggle
    // unselected and disabled, with its text untouched.
    for (e in listOf(event(GraphDataKeys.GRAPH_BUILDER to builder), event(GraphDataKeys.GRAPH to graph, project = null))) {
      toggle.update(e)
      assertEquals(listOf(false, false, "old"), listOf(e.presentation.isSelected, e.presentation.isEnabled, e.presentation.text))
    }
  }

  @Test
  fun toggleTakesStateTextAndEnabledFromSubclass() {
    val e = full()
    toggle.update(e)
    assertEquals(listOf(true, true, "old"), listOf(e.presentation.isSelected, e.presentation.isEnabled, e.presentation.text))
    // After state and text change, one more update must show false, false and "new".
    toggle.state = false
    toggle.text = "new"
    toggle.update(e)
    assertEquals(listOf(false, false, "new"), listOf(e.presentation.isSelected, e.presentation.isEnabled, e.presentation.text))
  }

  @Test
  fun toggleRunsChangeThroughBuilderExecutorOnly() {
    // A graph without a builder must neither run the executor nor set a state.
    toggle.actionPerformed(event(GraphDataKeys.GRAPH to graph))
    assertTrue(log.isEmpty())
    toggle.actionPerformed(full())
    // The state was true, so the change sets false, and it runs inside the builder's executor.
    assertEquals(listOf("executor", "set false"), log)
  }

  @Test
  fun deleteUpdateEnablesOnlyForDeletableSelection() {
    val delete = DeleteSelectionAction()
    // Only "kept" and "e-kept" are selected, and the provider refuses both, so the action is
    // disabled.
    select("kept")
    full().also { delete.update(it) }.also { assertFalse(it.presentation.isEnabled) }
    // Without the provider, or without the builder, the action is hidden as well as disabled. The
    // "kept" selection stays in place.
    for (e in listOf(event(GraphDataKeys.GRAPH to graph, GraphDataKeys.GRAPH_BUILDER to builder), event(GraphDataKeys.GRAPH to graph, DeleteProvider.DELETE_PROVIDER to provider))) {
      delete.update(e)
      assertEquals(listOf(false, false), listOf(e.presentation.isVisible, e.presentation.isEnabled))
    }
    // Adds the deletable node a and edge e-a to the selection, which makes the action visible and
    // enabled, with its text and icon.
    select("a")
    val e = full()
    delete.update(e)
    assertEquals(listOf(true, true, "Delete selection", PlatformIcons.DELETE_ICON),
      listOf(e.presentation.isVisible, e.presentation.isEnabled, e.presentation.text, e.presentation.icon))
  }

  @Test
  fun deleteAfterConfirmDeletesAcceptedNodesThenEdgesAndUpdatesGraph() {
    // Selects nodes kept, b, a and edge e-a, and answers the confirmation with OK.
    select("kept", "b", "a")
    Messages.setTestDialogAnswer(Messages.OK)
    DeleteSelectionAction().actionPerformed(full())
    // Accepted nodes are deleted in selection order, b then a, with kept skipped. The edge is
    // deleted after them, and then two view refreshes follow.
    assertEquals(listOf("delete node b", "delete node a", "delete edge e-a", "views updated", "views updated"), log)
  }

  @Test
  fun deleteAfterCancelOrWithNothingDeletableDeletesNothing() {
    select("kept")
    Messages.setTestDialogAnswer(Messages.OK)
    // With only refused objects selected, OK leads to no delete calls and one refresh.
    DeleteSelectionAction().actionPerformed(full())
    assertEquals(listOf("views updated"), log)

    select("a")
    // Cancel on a deletable selection deletes nothing, but two more refreshes are logged.
    Messages.setTestDialogAnswer(Messages.CANCEL)
    DeleteSelectionAction().actionPerformed(full())
    assertEquals(listOf("views updated", "views updated", "views updated"), log)
  }
}
