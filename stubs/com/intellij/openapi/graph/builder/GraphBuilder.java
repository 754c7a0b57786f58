// Stand-in for the host IDE's graph API: builds a Graph2D from a model and keeps which model object each node and edge shows.
package com.intellij.openapi.graph.builder;

import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.view.Graph2D;

import java.util.HashMap;
import java.util.Map;

public class GraphBuilder<N, E> {
  private final Graph2D graph;
  private final Map<Node, N> nodeObjects = new HashMap<>();
  private final Map<Edge, E> edgeObjects = new HashMap<>();
  private final ActionExecutor actionExecutor = new ActionExecutor();

  public GraphBuilder(Graph2D graph) {
    this.graph = graph;
  }

  public Node createNode(N nodeObject) {
    Node node = graph.createNode();
    nodeObjects.put(node, nodeObject);
    return node;
  }

  public Edge createEdge(E edgeObject, Node source, Node target) {
    Edge edge = graph.createEdge(source, target);
    edgeObjects.put(edge, edgeObject);
    return edge;
  }

  public N getNodeObject(Node node) {
    return nodeObjects.get(node);
  }

  public E getEdgeObject(Edge edge) {
    return edgeObjects.get(edge);
  }

  /** The host rebuilds the graph from its model here; the stand-in only refreshes the views. */
  public void updateGraph() {
    graph.updateViews();
  }

  public ActionExecutor getActionExecutor() {
    return actionExecutor;
  }
}
