// Stand-in for the host IDE's Presentation: how an action shows.
package com.intellij.openapi.actionSystem;

import java.util.function.Supplier;
import javax.swing.Icon;

public class Presentation {
  private boolean enabled = true;
  private boolean visible = true;
  private boolean selected;
  private Supplier<String> text = () -> null;
  private Icon icon;

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public String getText() {
    return text.get();
  }

  /**
   * Text is kept as given, unlike the IDE, which strips a mnemonic mark such as an underscore.
   */
  public void setText(String text) {
    this.text = () -> text;
  }

  public void setText(Supplier<String> text) {
    this.text = text;
  }

  public Icon getIcon() {
    return icon;
  }

  public void setIcon(Icon icon) {
    this.icon = icon;
  }
}
