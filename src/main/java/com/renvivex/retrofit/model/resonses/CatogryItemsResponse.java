/*
 * Body of the brand items endpoint; Gson fills each field from the JSON key of the same name, here
 * only the item names.
 */
package com.renvivex.retrofit.model.resonses;

import java.util.List;

public class CatogryItemsResponse {
    private List<CatItem> catItem;

    public List<CatItem> getCatItem() {
        return catItem;
    }

    public static class CatItem {
        private String itemname;

        public String getItemname() {
            return itemname;
        }
    }
}
