// Stand-in for the host IDE's graph API: a graph with its selection and the views that show it.
package com.intellij.openapi.graph.view;

import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.EdgeCursor;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.base.NodeCursor;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Graph2D {
  private final Set<Node> selectedNodes = new LinkedHashSet<>();
  private final Set<Edge> selectedEdges = new LinkedHashSet<>();
  private final List<View> views = new ArrayList<>();

  /**
   * The graph keeps none of its nodes or edges here; the IDE's graph holds each one it creates.
   */
  public Node createNode() {
    return new Node();
  }

  public Edge createEdge(Node source, Node target) {
    return new Edge(source, target);
  }

  /** Selected nodes and edges are visited in the order they were selected. */
  public void setSelected(Node node, boolean selected) {
    if (selected) selectedNodes.add(node); else selectedNodes.remove(node);
  }

  public void setSelected(Edge edge, boolean selected) {
    if (selected) selectedEdges.add(edge); else selectedEdges.remove(edge);
  }

  public NodeCursor selectedNodes() {
    return new NodeCursor(new ArrayList<>(selectedNodes));
  }

  public EdgeCursor selectedEdges() {
    return new EdgeCursor(new ArrayList<>(selectedEdges));
  }

  /** The view added last is the current one. */
  public void addView(View view) {
    views.add(view);
  }

  public View getCurrentView() {
    return views.isEmpty() ? null : views.get(views.size() - 1);
  }

  public void updateViews() {
    views.forEach(View::updateView);
  }
}
