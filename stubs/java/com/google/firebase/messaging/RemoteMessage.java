// Stand-in for Firebase's RemoteMessage (see FirebaseMessaging): a push message whose
// notification body is the bundle's "gcm.notification.body"; without it the message carries data
// only and has no notification part.
package com.google.firebase.messaging;

import android.os.Bundle;

public final class RemoteMessage {
  private final Bundle bundle;

  public RemoteMessage(Bundle bundle) {
    this.bundle = bundle;
  }

  public Notification getNotification() {
    return bundle.containsKey("gcm.notification.body") ? new Notification(bundle.getString("gcm.notification.body")) : null;
  }

  public static class Notification {
    private final String body;

    Notification(String body) {
      this.body = body;
    }

    public String getBody() {
      return body;
    }
  }
}
