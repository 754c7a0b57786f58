// Stand-in for the host IDE's graph API: a cursor over nodes.
package com.intellij.openapi.graph.base;

import java.util.List;

public class NodeCursor {
  private final List<Node> nodes;
  private int index;

  public NodeCursor(List<Node> nodes) {
    this.nodes = nodes;
  }

  public boolean ok() {
    return index < nodes.size();
  }

  public Node node() {
    return nodes.get(index);
  }

  public void next() {
    index++;
  }
}
