// Stand-in for Firebase's InstanceIdResult (see FirebaseInstanceId): the token alone is read.
package com.google.firebase.iid;

public final class InstanceIdResult {
  private final String token;

  InstanceIdResult(String token) {
    this.token = token;
  }

  public String getToken() {
    return token;
  }
}
