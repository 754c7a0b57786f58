// Stand-in for the host IDE's graph API: the view that draws a Graph2D; the stand-in draws nothing.
package com.intellij.openapi.graph.view;

public class Graph2DView implements View {
  @Override
  public void updateView() {}
}
