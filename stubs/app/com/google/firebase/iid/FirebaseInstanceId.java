package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id, whose token comes from Google Play services on a device, which no
 * machine here has. It hands out a random token, made once per run.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null in this stub, unlike Firebase, whose getToken can return null before a token
     * exists.
     */
    public String getToken() {
        return token;
    }
}
