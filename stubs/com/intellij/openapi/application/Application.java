// Stand-in for the host IDE's Application: creates each application service once, from its registration in a plug-in descriptor.
package com.intellij.openapi.application;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.w3c.dom.Element;

public final class Application {
  private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

  Application() {}

  public <T> T getService(Class<T> serviceClass) {
    return serviceClass.cast(services.computeIfAbsent(serviceClass, c -> {
      for (Element service : PluginDescriptors.elements("applicationService")) {
        // A service registered without serviceInterface is never found here, unlike the IDE.
        if (service.getAttribute("serviceInterface").equals(c.getName())) {
          return PluginDescriptors.instantiate(service.getAttribute("serviceImplementation"));
        }
      }
      return null;
    }));
  }
}
