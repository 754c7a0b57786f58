// Stand-in for the host IDE's DefaultActionGroup.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.List;

public class DefaultActionGroup extends AnAction {
  private final List<AnAction> children = new ArrayList<>();

  public void add(AnAction action) {
    children.add(action);
  }

  /**
   * Gives the live list, where the IDE gives an array.
   */
  public List<AnAction> getChildren() {
    return children;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {}
}
