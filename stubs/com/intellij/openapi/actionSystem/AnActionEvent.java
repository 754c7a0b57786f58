// Stand-in for the host IDE's AnActionEvent: the data, the presentation and the project that the host hands to an action.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import java.util.Map;

public class AnActionEvent {
  private final Presentation presentation;
  private final Project project;
  private final Map<DataKey<?>, ?> data;

  public AnActionEvent(Presentation presentation, Project project, Map<DataKey<?>, ?> data) {
    this.presentation = presentation;
    this.project = project;
    this.data = data;
  }

  @SuppressWarnings("unchecked")
  public <T> T getData(DataKey<T> key) {
    return (T)data.get(key);
  }

  public Presentation getPresentation() {
    return presentation;
  }

  public Project getProject() {
    return project;
  }
}
