// Stand-in for Firebase (a host program on the phone with Google's servers behind it, not to be
// had here): an instance id's token.
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
