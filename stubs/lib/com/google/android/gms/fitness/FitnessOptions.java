// Stand-in for com.google.android.gms.fitness.FitnessOptions of Google Play services Fitness (no registry serves it).
package com.google.android.gms.fitness;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The fitness data types and access an app asks the user for, as sign-in scopes. */
public final class FitnessOptions implements GoogleSignInOptionsExtension {
  public static final int ACCESS_READ = 0;

  private final Set<String> scopes;

  private FitnessOptions(Set<String> scopes) {
    this.scopes = scopes;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public int getExtensionType() {
    return FITNESS;
  }

  @Override
  public Bundle toBundle() {
    Bundle bundle = new Bundle();
    bundle.putStringArrayList("scopes", new ArrayList<>(scopes));
    return bundle;
  }

  @NonNull
  @Override
  public List<Scope> getImpliedScopes() {
    List<Scope> implied = new ArrayList<>();
    for (String scope : scopes) {
      implied.add(new Scope(scope));
    }
    return implied;
  }

  public static final class Builder {
    private final Set<String> scopes = new LinkedHashSet<>();

    public Builder addDataType(DataType dataType, int access) {
      // Real Fitness options map each data type to the read or write scope of its category, such
      // as activity or body. This stub forms one scope string from each data type's name, and
      // treats any access other than ACCESS_READ as write.
      scopes.add("fitness." + dataType.getName() + (access == ACCESS_READ ? ".read" : ".write"));
      return this;
    }

    public FitnessOptions build() {
      return new FitnessOptions(new LinkedHashSet<>(scopes));
    }
  }
}
