// Stand-in for Firebase Messaging: under Robolectric the served one never completes
// subscribeToTopic. Here a subscription is answered by a completed Task.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseMessaging {
  private static final FirebaseMessaging instance = new FirebaseMessaging();

  private FirebaseMessaging() {
  }

  public static FirebaseMessaging getInstance() {
    return instance;
  }

  public Task<Void> subscribeToTopic(String topic) {
    return Tasks.forResult(null);
  }
}
