// Stand-in for the host IDE's graph API: an edge of a graph, from one node to another.
package com.intellij.openapi.graph.base;

public class Edge {
  private final Node source;
  private final Node target;

  public Edge(Node source, Node target) {
    this.source = source;
    this.target = target;
  }
}
