// Stand-in for Firebase's FirebaseMessagingService (see FirebaseMessaging): a plain Service whose
// onMessageReceived a subclass overrides; whoever delivers a push calls it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
  public void onMessageReceived(RemoteMessage remoteMessage) {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
