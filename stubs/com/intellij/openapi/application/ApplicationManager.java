// Stand-in for the host IDE's ApplicationManager.
package com.intellij.openapi.application;

public final class ApplicationManager {
  private static final Application application = new Application();

  private ApplicationManager() {}

  public static Application getApplication() {
    return application;
  }
}
