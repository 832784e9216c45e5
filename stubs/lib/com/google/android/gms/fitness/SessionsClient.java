// Stand-in for com.google.android.gms.fitness.SessionsClient of Google Play services Fitness (no registry serves it).
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Reads the sessions held in this process. */
public class SessionsClient {

  SessionsClient() {}

  public Task<SessionReadResponse> readSession(SessionReadRequest request) {
    long start = request.getStartTime(TimeUnit.MILLISECONDS);
    long end = request.getEndTime(TimeUnit.MILLISECONDS);
    Map<Session, List<DataSet>> found = new LinkedHashMap<>();
    synchronized (FitnessStore.class) {
      for (Map.Entry<Session, List<DataSet>> entry : FitnessStore.sessions.entrySet()) {
        Session session = entry.getKey();
        long sessionStart = session.getStartTime(TimeUnit.MILLISECONDS);
        long sessionEnd = session.getEndTime(TimeUnit.MILLISECONDS);
        boolean sleep = "sleep".equals(session.getActivity());
        boolean wanted =
            sleep ? request.includesSleepSessions() : request.includesActivitySessions();
        if (wanted && sessionStart < end && sessionEnd > start) {
          found.put(session, FitnessStore.select(
              entry.getValue(), request.getDataTypes(), sessionStart, sessionEnd + 1));
        }
      }
    }
    return Tasks.forResult(new SessionReadResponse(found));
  }
}
