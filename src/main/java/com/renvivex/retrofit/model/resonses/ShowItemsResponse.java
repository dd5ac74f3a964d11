/*
 * Body of the items endpoint. Gson fills all_item from the JSON key of that exact name, one entry
 * per brand.
 */
package com.renvivex.retrofit.model.resonses;

import java.util.List;

public class ShowItemsResponse {
    private List<AllItemBean> all_item;

    public List<AllItemBean> getAll_item() {
        return all_item;
    }

    public static class AllItemBean {
        /**
         * The brand number is an int; a non-numeric JSON value here makes Gson fail the whole
         * response.
         */
        private int brandno;
        private String brandname;

        public int getBrandno() {
            return brandno;
        }

        public String getBrandname() {
            return brandname;
        }
    }
}
