/*
 * Lists products as rows of name and quantity, inflating each row once and reusing it through a
 * ViewHolder stored in the view's tag. The adapter keeps the caller's list by reference, so
 * changes to that list are read on the next getView.
 */
package biz.norsavio.com.bl.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import biz.norsavio.com.bl.Models.Product;
import biz.norsavio.com.bl.R;

import java.util.List;

public class ProductListAdapter extends BaseAdapter{
        Context context;
        List<Product> ProductList;

        public ProductListAdapter(Context mContext, List<Product> productList) {
            context = mContext;
            ProductList = productList;
        }

        @Override
        public int getCount() {
            return ProductList.size();
        }

        @Override
        public Object getItem(int position) {
            return ProductList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows have no stable ids.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            final ViewHolder holder;
            try{
                // With no recycled view, the row is inflated without a parent and its TextViews
                // are looked up once; otherwise the holder comes back from the tag.
                if (v == null) {
                    LayoutInflater vi;
                    vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.product_list_item, null);
                    holder = new ViewHolder();
                    holder.productName = v.findViewById(R.id.txtProductName);
                    holder.quantity = v.findViewById(R.id.txtQuantity);
                    v.setTag(holder);
                } else {
                    holder = (ViewHolder) v.getTag();
                }
                holder.productName.setText(ProductList.get(position).productName);
                // The quantity goes through String.valueOf so it is shown as text; passing a plain
                // int to setText would be read as a string resource id.
                holder.quantity.setText(String.valueOf(ProductList.get(position).quantity));
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

            }catch (Exception e){}
            return v;
        }
        static class ViewHolder {
            public TextView productName;
            public TextView quantity;

        }
    }
