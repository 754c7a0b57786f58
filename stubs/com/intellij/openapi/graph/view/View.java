// Stand-in for the host IDE's graph API: the general type of a view that shows a graph.
package com.intellij.openapi.graph.view;

public interface View {
  void updateView();
}
