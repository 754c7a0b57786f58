// Stand-in for the host IDE's AnAction.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public abstract class AnAction {
  public void update(AnActionEvent e) {}

  public abstract void actionPerformed(AnActionEvent e);

  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  public static Project getEventProject(AnActionEvent e) {
    // A null event throws here, where the IDE returns null.
    return e.getProject();
  }
}
