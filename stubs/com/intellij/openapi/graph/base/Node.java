// Stand-in for the host IDE's graph API: a node of a graph.
package com.intellij.openapi.graph.base;

public class Node {}
