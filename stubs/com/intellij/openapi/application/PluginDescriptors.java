// Stand-in for the host IDE's plug-in loader: reads every META-INF/plugin.xml on the class path.
package com.intellij.openapi.application;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class PluginDescriptors {
  private PluginDescriptors() {}

  private static List<Element> roots;

  /** The elements named tag in every descriptor, in document order. */
  public static List<Element> elements(String tag) {
    List<Element> result = new ArrayList<>();
    for (Element root : roots()) {
      result.addAll(elements(root, tag));
    }
    return result;
  }

  /** The root element of every descriptor, read once. */
  private static synchronized List<Element> roots() {
    if (roots == null) {
      List<Element> result = new ArrayList<>();
      try {
        for (URL url : Collections.list(PluginDescriptors.class.getClassLoader().getResources("META-INF/plugin.xml"))) {
          try (InputStream in = url.openStream()) {
            result.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
          }
        }
      }
      catch (Exception e) {
        throw new IllegalStateException("Cannot read the plug-in descriptors", e);
      }
      roots = result;
    }
    return roots;
  }

  /** The descendants of parent that are named tag, in document order. */
  public static List<Element> elements(Element parent, String tag) {
    NodeList nodes = parent.getElementsByTagName(tag);
    List<Element> result = new ArrayList<>();
    for (int i = 0; i < nodes.getLength(); i++) {
      result.add((Element)nodes.item(i));
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  public static <T> T instantiate(String className) {
    try {
      return (T)Class.forName(className).getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + className, e);
    }
  }
}
