/*
 * Supplies GlucometerControllerPublisher objects that need no dependencies; create returns one
 * shared factory, while each get or newInstance call constructs a new publisher.
 */
package com.meldalio.bluecandy.glucometer.sdk.connection;

import javax.inject.Provider;

public final class GlucometerControllerPublisher_Factory implements Provider<GlucometerControllerPublisher> {
  @Override
  public GlucometerControllerPublisher get() {
    return newInstance();
  }

  public static GlucometerControllerPublisher_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static GlucometerControllerPublisher newInstance() {
    return new GlucometerControllerPublisher();
  }

  /**
   * This holder defers building the shared factory until create first reads INSTANCE; JVM class
   * initialisation makes that happen once.
   */
  private static final class InstanceHolder {
    private static final GlucometerControllerPublisher_Factory INSTANCE = new GlucometerControllerPublisher_Factory();
  }
}
