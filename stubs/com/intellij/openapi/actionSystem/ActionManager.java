// Stand-in for the host IDE's ActionManager: the actions and groups that the plug-in descriptors register, by id.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.application.PluginDescriptors;

import java.util.HashMap;
import java.util.Map;
import org.w3c.dom.Element;

public final class ActionManager {
  private static ActionManager instance;
  private final Map<String, AnAction> actions = new HashMap<>();

  private ActionManager() {
    for (Element action : PluginDescriptors.elements("action")) {
      actions.put(action.getAttribute("id"), PluginDescriptors.instantiate(action.getAttribute("class")));
    }
    for (Element group : PluginDescriptors.elements("group")) {
      // Every group becomes a DefaultActionGroup, whatever its class attribute names, unlike the
      // IDE, which creates that class.
      DefaultActionGroup actionGroup = new DefaultActionGroup();
      for (Element reference : PluginDescriptors.elements(group, "reference")) {
        actionGroup.add(actions.get(reference.getAttribute("ref")));
      }
      actions.put(group.getAttribute("id"), actionGroup);
    }
  }

  public static synchronized ActionManager getInstance() {
    if (instance == null) {
      instance = new ActionManager();
    }
    return instance;
  }

  public AnAction getAction(String id) {
    return actions.get(id);
  }
}
