// Stand-in for the host IDE's graph API: the data keys of a graph view.
package com.intellij.openapi.graph;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.view.Graph2D;

public interface GraphDataKeys {
  DataKey<Graph2D> GRAPH = DataKey.create("Graph");
  DataKey<GraphBuilder<?, ?>> GRAPH_BUILDER = DataKey.create("GraphBuilder");
}
