// Stand-in for the host IDE's DataKey: keys are told apart by identity.
package com.intellij.openapi.actionSystem;

public final class DataKey<T> {
  private final String name;

  private DataKey(String name) {
    this.name = name;
  }

  public static <T> DataKey<T> create(String name) {
    // Each call gives a new key, so equal names never match; the IDE returns one key per name.
    return new DataKey<>(name);
  }

  @Override
  public String toString() {
    return name;
  }
}
