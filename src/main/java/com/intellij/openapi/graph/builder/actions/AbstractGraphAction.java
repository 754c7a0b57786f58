/*
 * Base class for graph actions that need a Graph2D, which it reads from the event data under
 * GraphDataKeys.GRAPH. The update method disables the action when no graph is present and
 * otherwise hands off to the two-argument update hook. The actionPerformed method is final: it
 * does nothing without a graph, and otherwise runs the subclass action and then refreshes all
 * views of the graph. Static helpers return the event project, the graph's current view, and the
 * shared toolbar and popup actions registered under fixed ids.
 */
package com.intellij.openapi.graph.builder.actions;

import com.intellij.ide.lightEdit.LightEditCompatible;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.graph.GraphDataKeys;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractGraphAction extends AnAction implements LightEditCompatible {

  protected AbstractGraphAction() {}

  @Override
  public void update(@NotNull AnActionEvent e) {
    Graph2D graph = getGraph(e);
    if (graph != null) {
      update(e, graph);
    } else {
      // Without a graph the hook is never called, so subclasses can rely on a non-null graph in
      // update(e, graph).
      e.getPresentation().setEnabled(false);
    }
  }

  @Nullable
  protected Graph2D getGraph(AnActionEvent e) {
    return e.getData(GraphDataKeys.GRAPH);
  }

  @Nullable
  protected GraphBuilder<?, ?> getBuilder(AnActionEvent e) {
    return e.getData(GraphDataKeys.GRAPH_BUILDER);
  }


  @Nullable
  public static Project getProject(AnActionEvent e) {
    return e.getProject();
  }

  public static Graph2DView getGraph2DView(@NotNull Graph2D graph2D) {
    // Throws ClassCastException if the graph's current view is not a Graph2DView.
    return (Graph2DView)graph2D.getCurrentView();
  }

  @Override
  public final void actionPerformed(@NotNull AnActionEvent e) {
    Graph2D graph = getGraph(e);
    if (graph == null) {
      return;
    }
    actionPerformed(e, graph);

    // The views are refreshed after every subclass action that received a graph, so subclasses
    // need not call updateViews themselves.
    graph.updateViews();
  }

  protected abstract void actionPerformed(@NotNull AnActionEvent e, @NotNull Graph2D graph2D);

  protected void update(@NotNull AnActionEvent e, @NotNull Graph2D graph){}

  @NotNull
  @Override
  public ActionUpdateThread getActionUpdateThread() {
    // Update runs on a background thread, so getGraph and subclass update hooks run off the EDT
    // unless a subclass overrides this, as DeleteSelectionAction does.
    return ActionUpdateThread.BGT;
  }

  public static DefaultActionGroup getCommonToolbarActions() {
    // The cast fails if the action registered under this id is not a DefaultActionGroup.
    return (DefaultActionGroup)ActionManager.getInstance().getAction("Graph.DefaultGraphToolbar");
  }

  public static AnAction getCommonPopupActions() {
    return ActionManager.getInstance().getAction("Graph.DefaultGraphPopup");
  }
}
