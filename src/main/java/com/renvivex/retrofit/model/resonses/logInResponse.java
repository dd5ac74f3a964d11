/*
 * Body of the login call. An error code of 0 means the login list holds the user.
 */
package com.renvivex.retrofit.model.resonses;

import java.util.List;

public class logInResponse {
    private int error;
    private String message;
    private List<Login> login;

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public List<Login> getLogin() {
        return login;
    }

    public static class Login {
        /**
         * Every field is text, including the id, which LoginActivity parses into an int. The
         * picture name may be missing for a user who has none.
         */
        private String id, firstName, lastName, email, password, phone, image;

        public String getId() {
            return id;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }

        public String getPhone() {
            return phone;
        }

        public String getImage() {
            return image;
        }
    }
}
