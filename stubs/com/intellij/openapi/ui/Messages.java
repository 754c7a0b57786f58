// Stand-in for the host IDE's Messages: a Swing OK/Cancel dialog.
package com.intellij.openapi.ui;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public final class Messages {
  public static final int OK = 0;
  public static final int CANCEL = 2;
  private static Integer testAnswer;

  private Messages() {}

  /** A test cannot click: its own call sets the answer that every dialog then gives; null shows the dialog again. */
  public static void setTestDialogAnswer(Integer answer) {
    testAnswer = answer;
  }

  public static int showOkCancelDialog(String message, String title, Icon icon) {
    if (testAnswer != null) {
      return testAnswer;
    }
    int option = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, icon);
    return option == JOptionPane.OK_OPTION ? OK : CANCEL;
  }

  public static Icon getQuestionIcon() {
    return UIManager.getIcon("OptionPane.questionIcon");
  }
}
