/*
 * Body of one item's details, matched by brand number and item name. It is a list, although the
 * details screen shows a single item.
 */
package com.renvivex.retrofit.model.resonses;

import java.util.List;

public class ShowDetailsResponse {
    private List<ItemDetails> itemDetails;

    public List<ItemDetails> getItemDetails() {
        return itemDetails;
    }

    public static class ItemDetails {
        /**
         * Price and quantity arrive as text, not numbers, so any arithmetic or comparison on them
         * must parse them first.
         */
        private String brandname, sellprice, itemname, qty, image;

        public String getBrandname() {
            return brandname;
        }

        public String getSellprice() {
            return sellprice;
        }

        public String getItemname() {
            return itemname;
        }

        public String getQty() {
            return qty;
        }

        public String getImage() {
            return image;
        }
    }
}
