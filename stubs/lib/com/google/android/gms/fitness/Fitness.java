// Stand-in for com.google.android.gms.fitness.Fitness of Google Play services Fitness (no registry serves it):
// the clients answer from the fitness data held in this process instead of the Play services host.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/** Entry point to the fitness clients. */
public final class Fitness {

  public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
    return new HistoryClient();
  }

  public static SensorsClient getSensorsClient(Context context, GoogleSignInAccount account) {
    return new SensorsClient();
  }

  public static SessionsClient getSessionsClient(Context context, GoogleSignInAccount account) {
    return new SessionsClient();
  }

  private Fitness() {}
}
