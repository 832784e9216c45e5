package com.google.android.libraries.healthdata.internal;

import java.util.Objects;

/** Identifier for a connection to an API. */
public final class ConnectionKey {

  /** The package to connect to. */
  private final String packageName;

  /** The name of the service. */
  private final String name;

  /** The intent action. */
  private final String action;

  /** The callback object for the given {@code name}. */
  private final ConnectionCallback callback;

  /**
   * Constructor for a {@code ConnectionKey}.
   *
   * @param name the name of the service, which is used to construct the id of the connection
   * @param packageName the package name to connect to
   * @param action the intent action
   * @param callback the callback for the connection
   */
  public ConnectionKey(
      String name, String packageName, String action, ConnectionCallback callback) {
    this.name = Objects.requireNonNull(name);
    this.packageName = Objects.requireNonNull(packageName);
    this.action = Objects.requireNonNull(action);
    // The callback may be null; only name, package and action are required.
    this.callback = callback;
  }

  /** Gets the {@code String} used for keying an existing connection. */
  final String getKeyString() {
    // The callback is left out, so keys with the same package, name and action share one
    // connection. For example, "com.example.app", "data" and "BIND" give
    // "com.example.app#data#BIND".
    return String.format("%s#%s#%s", packageName, name, action);
  }

  final ConnectionCallback getCallback() {
    return callback;
  }

  final String getAction() {
    return action;
  }

  final String getPackageName() {
    return packageName;
  }

  final String getName() {
    return name;
  }
}
