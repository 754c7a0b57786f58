/*
 * Deletes the selected graph nodes and edges through a DeleteProvider taken from the event data.
 * Both update and actionPerformed build candidate lists from the current selection. They keep only
 * elements that the builder maps to a domain object and that the provider agrees to delete. update
 * hides the action when the provider or builder is missing, and enables it only when there is at
 * least one candidate. actionPerformed asks for OK/Cancel confirmation, deletes nodes before
 * edges, and then asks the builder to rebuild the graph; the base class then refreshes the views.
 */
package com.intellij.openapi.graph.builder.actions;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.EdgeCursor;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.base.NodeCursor;
import com.intellij.openapi.graph.builder.DeleteProvider;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphBundle;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.ui.Messages;
import com.intellij.util.PlatformIcons;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DeleteSelectionAction extends AbstractGraphAction {

  @Override
  protected void actionPerformed(@NotNull AnActionEvent e, @NotNull Graph2D graph2D) {
    // this action is enabled only when DELETE_PROVIDER and GRAPH_BUILDER is not null
    DeleteProvider deleteProvider = e.getData(DeleteProvider.DELETE_PROVIDER);
    GraphBuilder<?, ?> graphBuilder = getBuilder(e);
    // Returning here means neither the dialog nor updateGraph happens without both provider and
    // builder.
    if (deleteProvider == null || graphBuilder == null) {
      return;
    }
    List<Node> nodesToBeDeleted = getNodesToBeDeleted(graph2D, graphBuilder, deleteProvider);
    List<Edge> edgesToBeDeleted = getEdgesToBeDeleted(graph2D, graphBuilder, deleteProvider);
    // With nothing deletable, no dialog is shown and updateGraph is skipped too.
    if(nodesToBeDeleted.isEmpty() && edgesToBeDeleted.isEmpty()) return;
    // The prompt reuses the action label text with a question mark appended.
    String message = GraphBundle.message("graph.delete.message") + "?";
    String messageCaption = GraphBundle.message("graph.delete.message.caption");
    //noinspection MagicConstant
    int answer = Messages.showOkCancelDialog(message, messageCaption, Messages.getQuestionIcon());
    // Deletion happens only on OK; Cancel falls straight through to the rebuild below.
    if (Messages.OK == answer) {
      for (Node node : nodesToBeDeleted) {
        // The domain object is looked up again after the dialog, so a node whose mapping is gone
        // by then is skipped instead of being passed to the provider.
        Object nodeObject = graphBuilder.getNodeObject(node);
        if (nodeObject != null) {
          deleteProvider.deleteNode(nodeObject);
        }
      }
      for (Edge edge : edgesToBeDeleted) {
        Object edgeObject = graphBuilder.getEdgeObject(edge);
        if (edgeObject != null) {
          deleteProvider.deleteEdge(edgeObject);
        }
      }
    }
    // This rebuild runs whether the user chose OK or Cancel.
    graphBuilder.updateGraph();
  }

  @Override
  protected void update(@NotNull AnActionEvent e, @NotNull final Graph2D graph) {
    DeleteProvider deleteProvider = e.getData(DeleteProvider.DELETE_PROVIDER);
    GraphBuilder<?, ?> graphBuilder = getBuilder(e);
    boolean enabled = false;
    // Example: two selected nodes where the provider refuses one, and no selected edges, gives a
    // node list of size one and so an enabled action.
    if(deleteProvider != null && graphBuilder != null) {
      List<Node> toBeDeleted = getNodesToBeDeleted(graph, graphBuilder, deleteProvider);
      List<Edge> edgesToBeDeleted = getEdgesToBeDeleted(graph, graphBuilder, deleteProvider);
      enabled = !toBeDeleted.isEmpty() || !edgesToBeDeleted.isEmpty();
    }
    else
      e.getPresentation().setVisible(false);
    e.getPresentation().setEnabled(enabled);
    e.getPresentation().setText(GraphBundle.messagePointer("graph.delete.message"));
    e.getPresentation().setIcon(PlatformIcons.DELETE_ICON);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // Update, including the provider's canDelete checks over the whole selection, runs on the EDT,
    // overriding the base class's background thread.
    return ActionUpdateThread.EDT;
  }

  /**
   * Advances the selected-node cursor until ok() turns false, skipping nodes that have no mapped
   * object or that the provider refuses.
   */
  private static List<Node> getNodesToBeDeleted(Graph2D graph, @NotNull GraphBuilder graphBuilder, @NotNull DeleteProvider deleteProvider) {
    List<Node> toBeDeleted = new ArrayList<>();
    NodeCursor nc = graph.selectedNodes();
    while (nc.ok()) {
      final Node node = nc.node();
      Object nodeObject = graphBuilder.getNodeObject(node);
      if (nodeObject != null && deleteProvider.canDeleteNode(nodeObject)) {
        toBeDeleted.add(node);
      }
      nc.next();
    }
    return toBeDeleted;
  }

  /**
   * Same filtering as for nodes, applied to the selected edges with the provider's canDeleteEdge
   * check.
   */
  private static List<Edge> getEdgesToBeDeleted(Graph2D graph, GraphBuilder<?, ?> graphBuilder, DeleteProvider deleteProvider) {
    List<Edge> toBeDeleted = new ArrayList<>();
    EdgeCursor edgeCursor = graph.selectedEdges();
    while (edgeCursor.ok()) {
      final Edge edge = edgeCursor.edge();
      Object edgeObject = graphBuilder.getEdgeObject(edge);
      if (edgeObject != null && deleteProvider.canDeleteEdge(edgeObject)) {
        toBeDeleted.add(edge);
      }
      edgeCursor.next();
    }
    return toBeDeleted;
  }

}
