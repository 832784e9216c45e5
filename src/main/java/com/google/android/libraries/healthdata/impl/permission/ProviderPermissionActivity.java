/*
 * Expects a holder id and a request intent in its extras, looks up the PermissionsHolder, launches
 * the request for a result and, when the result comes back, completes the holder's future with the
 * granted permissions and finishes. If an extra is missing or the holder id is unknown, it logs an
 * error and finishes without starting anything.
 */
package com.google.android.libraries.healthdata.impl.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.libraries.healthdata.internal.PermissionFuture;

import java.util.HashSet;
import java.util.Objects;

/** Starts a permission request and hands the granted permissions to the waiting holder. */
public class ProviderPermissionActivity extends Activity {
  private static final String HOLDER_KEY = "permissions_holder_id";
  private static final String REQUEST_INTENT_KEY = "request_permissions_intent";
  private static final String GRANTED_PERMISSIONS = "granted_permissions";
  /**
   * Tags the permission request so onActivityResult can recognise its result; for any other code
   * it only finishes.
   */
  private static final int REQUEST_CODE_PERMISSIONS = 2000;

  /** Creates a new intent for this activity. */
  @NonNull
  public static Intent create(@NonNull Context context, @NonNull Intent requestPermissionsIntent) {
    Intent intent = new Intent(context, ProviderPermissionActivity.class);
    intent.putExtra(REQUEST_INTENT_KEY, requestPermissionsIntent);
    return intent;
  }

  private PermissionsHolder permissionsHolder;

  @Override
  public void onActivityResult(
      int requestCode, int resultCode,
      @NonNull Intent data) {
    Log.w("HDA", "ProviderPermissionActivity.onActivityResult: "
        + "requestCode: ["
        + requestCode + "], resultCode: [" + resultCode + "]");

    // Set in onCreate once the holder was found, and the result can only arrive after onCreate has
    // launched the request.
    PermissionFuture permissions = permissionsHolder.getPermissions();
    switch (requestCode) {
      case REQUEST_CODE_PERMISSIONS:
        // A successful result gives the granted list from the extra, copied into a set; any other
        // result code, such as a cancel, completes the future with an empty set instead of leaving
        // it pending.
        if (resultCode == RESULT_OK) {
          permissions.set(
              new HashSet<>(
                  Objects.requireNonNull(data.getParcelableArrayListExtra(GRANTED_PERMISSIONS))));
        } else {
          permissions.set(new HashSet<>());
        }
        break;
      default:
        break;
    }
    finish();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = getIntent().getExtras();
    if (extras == null) {
      Log.e("HDA", "No extras set");
      finish();
      return;
    }

    String holderId = extras.getString(HOLDER_KEY);
    if (holderId == null) {
      Log.e("HDA", "No permissions_holder_id under extras");
      finish();
      return;
    }

    Intent intentToStartWith = extras.getParcelable(REQUEST_INTENT_KEY);
    if (intentToStartWith == null) {
      Log.e("HDA", String.format("No %s under extras", REQUEST_INTENT_KEY));
      finish();
      return;
    }

    PermissionsHolder holder = PermissionsHolder.find(holderId);
    if (holder == null) {
      Log.e("HDA", "No PermissionsHolder object set against id [" + holderId + "]");
      finish();
      return;
    }

    permissionsHolder = holder;
    // Only the first creation starts the request; after the activity is recreated with saved state
    // the earlier request is still outstanding, and its result still comes to onActivityResult.
    if (savedInstanceState == null) {
      startActivityForResult(intentToStartWith, REQUEST_CODE_PERMISSIONS);
    }
  }
}
