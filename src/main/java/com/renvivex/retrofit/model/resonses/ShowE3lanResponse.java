/*
 * Body of the banners list: an error code and the banners, each with an id, a title, details and a
 * picture name.
 */
package com.renvivex.retrofit.model.resonses;

import java.util.ArrayList;

public class ShowE3lanResponse {
    private int error;
    private ArrayList<E3lan> e3lan;

    public int getError() {
        return error;
    }

    public ArrayList<E3lan> getE3lan() {
        return e3lan;
    }

    /**
     * The same element type is used by the lookup-by-id response, so its fields feed both the list
     * and the details screen.
     */
    public static class E3lan {
        private String id, title, details, image;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDetails() {
            return details;
        }

        public String getImage() {
            return image;
        }
    }
}
