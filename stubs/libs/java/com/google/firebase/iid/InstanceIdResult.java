// Stand-in for Firebase Instance ID's result.
package com.google.firebase.iid;

public final class InstanceIdResult {

    private final String id;

    InstanceIdResult(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
