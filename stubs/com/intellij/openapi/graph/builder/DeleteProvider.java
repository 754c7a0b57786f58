// Stand-in for the host IDE's graph API: deletes the model objects behind nodes and edges; the caller implements it over its model.
package com.intellij.openapi.graph.builder;

import com.intellij.openapi.actionSystem.DataKey;

public interface DeleteProvider {
  DataKey<DeleteProvider> DELETE_PROVIDER = DataKey.create("DeleteProvider");

  boolean canDeleteNode(Object node);

  boolean canDeleteEdge(Object edge);

  void deleteNode(Object node);

  void deleteEdge(Object edge);
}
