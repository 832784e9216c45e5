package com.google.android.libraries.healthdata.internal;

import androidx.annotation.GuardedBy;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/** A collection of pending futures. */
public final class PendingFutures {
  /** The futures currently in progress. */
  @GuardedBy("futuresInProgress")
  private final Set futuresInProgress = new HashSet<>();

  /** Fails all pending futures. */
  public final void failAll(Throwable throwable) {
    Set clonedFutures;
    synchronized (futuresInProgress) {
      // Copies and clears under the lock, then fails the futures outside it, so their listeners do
      // not run while the lock is held.
      clonedFutures = new HashSet(futuresInProgress);
      futuresInProgress.clear();
    }
    Iterator iterator = clonedFutures.iterator();
    while (iterator.hasNext()) {
      ((PermissionFuture) iterator.next()).setException(throwable);
    }
  }

  /**
   * Tracks the given future as a pending future. It will be automatically removed from the
   * collection once it has finished execution.
   */
  public final void track(PermissionFuture future) {
    synchronized (futuresInProgress) {
      futuresInProgress.add(future);
      // Java monitors are reentrant, so a listener that runs at once on this thread can take the
      // lock again.
      future.addListener(() -> {
          synchronized (futuresInProgress) {
            futuresInProgress.remove(future);
          }
        },
        MoreExecutors.directExecutor());
    }
  }
}
