// Stand-in for the host IDE's graph API: runs a graph change for an action.
package com.intellij.openapi.graph.builder;

public class ActionExecutor {
  /** The stand-in has no read lock to assert, so it just runs the change. */
  public void suppressRunnableReadLockAssertion(Runnable runnable) {
    runnable.run();
  }
}
