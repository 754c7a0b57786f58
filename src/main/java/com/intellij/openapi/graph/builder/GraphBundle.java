package com.intellij.openapi.graph.builder;

import java.util.ResourceBundle;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the graph actions, from messages/GraphBundle.properties.
 */
public final class GraphBundle {
  /**
   * A class-path base name, so the texts come from messages/GraphBundle.properties and its locale
   * variants.
   */
  private static final String BUNDLE = "messages.GraphBundle";

  private GraphBundle() {}

  @NotNull
  public static String message(@NotNull String key) {
    // A key absent from the bundle throws MissingResourceException.
    return ResourceBundle.getBundle(BUNDLE).getString(key);
  }

  /**
   * Reads the text when it is shown, not when the pointer is made.
   */
  @NotNull
  public static Supplier<String> messagePointer(@NotNull String key) {
    return () -> message(key);
  }
}
