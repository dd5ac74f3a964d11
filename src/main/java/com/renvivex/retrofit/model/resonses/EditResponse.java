/*
 * Body of the profile update. Only its error code and the stored picture name of the returned user
 * are read.
 */
package com.renvivex.retrofit.model.resonses;

import java.util.List;

public class EditResponse {
    private int error;
    private List<Login> login;

    public int getError() {
        return error;
    }

    public List<Login> getLogin() {
        return login;
    }

    public static class Login {
        private String image;

        public String getImage() {
            return image;
        }
    }
}
