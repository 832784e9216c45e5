// Stand-in for com.google.android.gms.fitness.result.SessionReadResponse of Google Play services Fitness (no registry serves it).
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The sessions of a read with the data sets of each. */
public final class SessionReadResponse {
  private final Map<Session, List<DataSet>> dataBySession;

  public SessionReadResponse(Map<Session, List<DataSet>> dataBySession) {
    this.dataBySession = dataBySession;
  }

  public List<Session> getSessions() {
    return new ArrayList<>(dataBySession.keySet());
  }

  public List<DataSet> getDataSet(Session session) {
    List<DataSet> dataSets = dataBySession.get(session);
    return dataSets == null ? Collections.emptyList() : dataSets;
  }
}
