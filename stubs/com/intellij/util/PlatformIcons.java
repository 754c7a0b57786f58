// Stand-in for the host IDE's PlatformIcons: a blank placeholder icon.
package com.intellij.util;

import java.awt.image.BufferedImage;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public interface PlatformIcons {
  Icon DELETE_ICON = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
}
