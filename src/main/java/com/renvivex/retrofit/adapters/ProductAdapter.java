/*
 * Adapts the brand list from the items endpoint for a ListView, showing only each brand's name in
 * the given row layout. Each row's click starts TypesActivity for that row's brand number. It
 * reuses recycled rows and rebinds both text and listener on every call.
 */
package com.renvivex.retrofit.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvivex.retrofit.R;
import com.renvivex.retrofit.activites.TypesActivity;
import com.renvivex.retrofit.model.resonses.ShowItemsResponse.AllItemBean;

import java.util.List;

/** The brands list: each row shows a brand's name and opens its items in TypesActivity. */
public class ProductAdapter extends ArrayAdapter<AllItemBean> {
    /**
     * This is the row layout id, inflated for every row that has no recycled view; the layout must
     * contain a product_name TextView.
     */
    private final int resource;

    public ProductAdapter(Context context, int resource, List<AllItemBean> products) {
        super(context, resource, products);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so everything below must be set again for the new
        // position.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        AllItemBean product = getItem(position);
        ((TextView) convertView.findViewById(R.id.product_name)).setText(product.getBrandname());
        // The listener is replaced on every bind, so a recycled row opens the brand now shown in
        // it, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), TypesActivity.class);
                // The brand number is sent as an int extra under "brandno", the key TypesActivity
                // is started with.
                intent.putExtra("brandno", product.getBrandno());
                getContext().startActivity(intent);
            }
        });
        return convertView;
    }
}
