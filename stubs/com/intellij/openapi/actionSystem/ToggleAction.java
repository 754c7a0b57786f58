// Stand-in for the host IDE's ToggleAction: the presentation keeps the selected state.
package com.intellij.openapi.actionSystem;

public abstract class ToggleAction extends AnAction {
  public abstract boolean isSelected(AnActionEvent e);

  public abstract void setSelected(AnActionEvent e, boolean state);

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setSelected(isSelected(e));
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    boolean state = !isSelected(e);
    setSelected(e, state);
    e.getPresentation().setSelected(state);
  }
}
