/*
 * Renders each Doctor held by an ArrayAdapter as a single text row holding the doctor's toString
 * value. The list is handed to ArrayAdapter with resource id 0, which goes unused because getView
 * inflates its own layout and keeps a ViewHolder in the view's tag for reuse.
 */
package biz.norsavio.com.bl.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import biz.norsavio.com.bl.Models.Doctor;
import biz.norsavio.com.bl.R;

import java.util.List;

public class DoctorSearchListAdapter extends ArrayAdapter<Doctor> {

    public DoctorSearchListAdapter(@NonNull Context context, @NonNull List<Doctor> products) {
        super(context, 0, products);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ViewHolder holder;
        try {
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.doctor_search_list_item, null);
                holder = new ViewHolder();
                holder.doctorNameTextView = v.findViewById(R.id.doctorNameTextView);
                v.setTag(holder);

            } else {
                holder = (ViewHolder) v.getTag();
            }
            // getItem reads ArrayAdapter's current list, which after filtering holds only the
            // matching doctors, so position refers to that list.
            Doctor doctor= getItem(position);
            holder.doctorNameTextView.setText(doctor.toString());

        } catch (Exception e) {

        }
        return v;
    }

    static class ViewHolder {
        public TextView doctorNameTextView;
    }
}
