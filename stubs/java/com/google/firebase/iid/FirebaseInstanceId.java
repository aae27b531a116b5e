// Stand-in for Firebase Instance ID: the served firebase-iid needs Google Play services, which
// Robolectric lacks (getInstanceId() fails at once). Only the members FragmentMainMenu calls; the
// id is made once for the install's process and the token from it, both handed out in real Tasks.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstanceId {
  private static final FirebaseInstanceId instance = new FirebaseInstanceId();
  private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);

  private FirebaseInstanceId() {
  }

  public static FirebaseInstanceId getInstance() {
    return instance;
  }

  public String getId() {
    return id;
  }

  public Task<InstanceIdResult> getInstanceId() {
    return Tasks.forResult(new InstanceIdResult(id + ":token"));
  }
}
