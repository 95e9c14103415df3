/*
 * Shows search results as "id - name" rows and marks products the caller has already chosen: those
 * rows turn green and cannot be selected. Both getView and isEnabled check a product against the
 * selected list passed in, which is kept by reference, so entries the caller adds are reflected on
 * the next redraw.
 */
package biz.norsavio.com.bl.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import biz.norsavio.com.bl.Models.Product;
import biz.norsavio.com.bl.R;

import java.util.List;

public class ProductSearchListAdapter extends ArrayAdapter<Product> {
    private List<Product>mSelectedProducts;
    public ProductSearchListAdapter(@NonNull Context context, @NonNull List<Product> products,List<Product> selectedProducts) {
        super(context, 0, products);
        mSelectedProducts = selectedProducts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ViewHolder holder;
        try {
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.product_search_list_item, null);
                holder = new ViewHolder();
                holder.productNameTextView = v.findViewById(R.id.productNameTextView);
                v.setTag(holder);

            } else {
                holder = (ViewHolder) v.getTag();
            }
            Product product= getItem(position);

            // Both colour branches are needed because a recycled row may still carry the green of
            // an earlier selected product.
            if(isSelectedProduct(product)) {
                holder.productNameTextView.setTextColor(ContextCompat.getColor(getContext(),R.color.product_green));
            }
            else {
                holder.productNameTextView.setTextColor(Color.BLACK);
            }
            // For productId 12 and productName "Aspirin" the row reads "12 - Aspirin".
            holder.productNameTextView.setText(String.format("%s - %s",product.productId, product.productName));
        } catch (Exception e) {

        }
        return v;
    }

    /**
     * A disabled row does not respond to taps, which keeps an already chosen product from being
     * picked again.
     */
    @Override
    public boolean isEnabled(int position) {
        return !isSelectedProduct(position);
    }

    private boolean isSelectedProduct(int position) {
        Product product= getItem(position);
        return isSelectedProduct(product);
    }
    /**
     * Matching compares productName only, so a product counts as selected when any selected entry
     * has an equal name, even with another id; the scan over the selected list runs on every call.
     */
    public boolean isSelectedProduct(Product product) {
        for (Product commitmentProduct: mSelectedProducts) {
            if (commitmentProduct.productName.equals(product.productName)) {
                return true;
            }
        }
        return false;
    }
    static class ViewHolder {
        public TextView productNameTextView;
    }
}
