/*
 * Base class for graph toggle actions that act only when the event supplies both a Graph2D and a
 * project. The final isSelected and setSelected pass those values to abstract graph-aware
 * versions. isSelected reports false when either value is missing. setSelected also needs a
 * GraphBuilder and runs the subclass change through the builder's action executor. The update
 * method lets ToggleAction refresh the check state, optionally replaces the label via getText, and
 * computes enablement.
 */
package com.intellij.openapi.graph.builder.actions;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.graph.GraphDataKeys;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsActions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractGraphToggleAction extends ToggleAction {

  @Nullable
  protected Graph2D getGraph(AnActionEvent e) {
    return e.getData(GraphDataKeys.GRAPH);
  }

  @Nullable
  protected GraphBuilder<?, ?> getBuilder(AnActionEvent e) {
    return e.getData(GraphDataKeys.GRAPH_BUILDER);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Presentation presentation = e.getPresentation();
    Graph2D graph = getGraph(e);
    Project project = getEventProject(e);
    if (graph != null && project != null) {
      // ToggleAction's update is reached only with both graph and project present; otherwise the
      // presentation keeps its previous text and check state.
      super.update(e);
      String text = getText(graph);
      // A null from the default getText leaves the existing label unchanged.
      if (text != null) {
        presentation.setText(text);
      }
    }
    // Enablement is set outside the if, so a missing graph or project always disables the action,
    // and short-circuiting consults the isEnabled hook only when both are present.
    presentation.setEnabled(graph != null && project != null && isEnabled(graph, project, e));
  }

  protected boolean isEnabled(@NotNull Graph2D graph, @NotNull Project project, @NotNull AnActionEvent e) {
    return true;
  }

  @Override
  public final boolean isSelected(@NotNull AnActionEvent e) {
    Project project = getEventProject(e);
    Graph2D graph = getGraph(e);
    // With no graph or project the toggle reads as unselected and the subclass is not asked.
    return graph != null && project != null && isSelected(graph, project, e);
  }

  @Override
  public final void setSelected(@NotNull AnActionEvent e, final boolean state) {
    Graph2D graph = getGraph(e);
    Project project = getEventProject(e);
    GraphBuilder<?, ?> builder = getBuilder(e);
    // The change is dropped when any of graph, project or builder is missing; update does not
    // check for the builder.
    if(graph != null && project != null && builder != null) {
      // The subclass runs inside the builder's action executor with its read-lock assertion
      // suppressed for this runnable.
      builder.getActionExecutor().suppressRunnableReadLockAssertion(() -> setSelected(graph, state, project, e));
    }
  }

  protected abstract boolean isSelected(@NotNull Graph2D graph, @NotNull Project project, @NotNull AnActionEvent e);

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.EDT;
  }

  protected abstract void setSelected(@NotNull Graph2D graph, boolean state, @NotNull Project project, @NotNull AnActionEvent e);

  @Nullable
  @NlsActions.ActionText
  protected String getText(@NotNull Graph2D graph) {
    return null;
  }
}
