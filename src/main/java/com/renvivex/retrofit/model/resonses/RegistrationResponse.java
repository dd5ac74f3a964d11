/*
 * Body of registration: an error code plus a message text for the user.
 */
package com.renvivex.retrofit.model.resonses;

public class RegistrationResponse {
    private int error;
    private String message;

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
