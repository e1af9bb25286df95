// Stand-in for Firebase (a host program on the phone with Google's servers behind it, not to be
// had here): makes an instance id and push token on this machine and keeps them until
// deleteInstanceId.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private InstanceIdResult current;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (current == null) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            current = new InstanceIdResult(id + ":" + UUID.randomUUID().toString().replace("-", ""));
        }
        return new Task<>(current, null);
    }

    public synchronized void deleteInstanceId() throws IOException {
        current = null;
    }
}
