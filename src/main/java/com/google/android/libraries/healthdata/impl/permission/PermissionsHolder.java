/*
 * Keeps pending permission requests in a process-wide map keyed by generated string ids, so a
 * component started later, such as ProviderPermissionActivity, can find a holder from its id alone
 * and complete its future. create registers a holder and returns its id, find looks one up and
 * remove drops it.
 */
package com.google.android.libraries.healthdata.impl.permission;

import androidx.annotation.Nullable;

import com.google.android.libraries.healthdata.internal.PermissionFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Maintains a map of pending permission requests, keyed by id.
 */
public final class PermissionsHolder {

  private static final Map<String, PermissionsHolder> holders =
      Collections.synchronizedMap(new HashMap<>());
  /**
   * Ids start at the current time in milliseconds and count up, so a start of 1000 gives
   * permission_holder:1000, then permission_holder:1001.
   */
  private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

  private final PermissionFuture permissions = PermissionFuture.create();

  PermissionsHolder(String id, PermissionFuture future,
      ScheduledExecutorService executor) {
    // Watches the internal future with a ten-minute limit; when it completes, fails or times out,
    // an EntryRemover built from this holder, its id and the caller's future is called on the
    // completing thread.
    Futures.addCallback(Futures.withTimeout(permissions, 10L, TimeUnit.MINUTES, executor),
        new EntryRemover(this, id, future),
        MoreExecutors.directExecutor());
  }

  @Nullable
  static PermissionsHolder find(String id) {
    return holders.get(id);
  }

  public static String create(PermissionFuture permissionFuture,
      ScheduledExecutorService executor) {
    String id = "permission_holder:" + nextId.getAndIncrement();
    PermissionsHolder permissionsHolder = new PermissionsHolder(id, permissionFuture, executor);
    holders.put(id, permissionsHolder);
    return id;
  }

  static void remove(String id) {
    holders.remove(id);
  }

  final PermissionFuture getPermissions() {
    return permissions;
  }
}
