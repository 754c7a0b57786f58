// Stand-in for the host IDE's graph API: a cursor over edges.
package com.intellij.openapi.graph.base;

import java.util.List;

public class EdgeCursor {
  private final List<Edge> edges;
  private int index;

  public EdgeCursor(List<Edge> edges) {
    this.edges = edges;
  }

  public boolean ok() {
    return index < edges.size();
  }

  public Edge edge() {
    return edges.get(index);
  }

  public void next() {
    index++;
  }
}
