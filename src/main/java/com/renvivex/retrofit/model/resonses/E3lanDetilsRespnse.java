/*
 * Body of the banner lookup by id; its entries reuse the banner type from the banners list
 * response.
 */
package com.renvivex.retrofit.model.resonses;

import java.util.List;

public class E3lanDetilsRespnse {
    private List<ShowE3lanResponse.E3lan> e3lanDetails;

    public List<ShowE3lanResponse.E3lan> getE3lanDetails() {
        return e3lanDetails;
    }
}
