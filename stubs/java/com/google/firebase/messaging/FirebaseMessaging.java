// Stand-in for Firebase Messaging: under Robolectric the served one never completes
// subscribeToTopic. Here a subscription is kept and answered by a completed Task.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class FirebaseMessaging {
  private static final FirebaseMessaging instance = new FirebaseMessaging();
  private final Set<String> topics = new CopyOnWriteArraySet<>();

  private FirebaseMessaging() {
  }

  public static FirebaseMessaging getInstance() {
    return instance;
  }

  public Task<Void> subscribeToTopic(String topic) {
    topics.add(topic);
    return Tasks.forResult(null);
  }
}
