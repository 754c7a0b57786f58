// Stand-in for the host IDE's NlsActions.
package com.intellij.openapi.util;

public final class NlsActions {
  private NlsActions() {}

  /** Marks an action text that is shown to the user. */
  public @interface ActionText {}
}
