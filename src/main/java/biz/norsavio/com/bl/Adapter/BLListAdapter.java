package biz.norsavio.com.bl.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import biz.norsavio.com.bl.Models.BLApplication;
import biz.norsavio.com.bl.R;

import java.util.List;

public class BLListAdapter extends ArrayAdapter<BLApplication> {

    public BLListAdapter(@NonNull Context context, @NonNull List<BLApplication> blApplications) {
        super(context, 0, blApplications);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ViewHolder holder;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.bl_approval_list_item, null);
            holder = new ViewHolder();
            holder.applicationIdTextView = v.findViewById(R.id.applicationIdTextView);
            holder.doctorNameTextView = v.findViewById(R.id.doctorNameTextView);
            holder.blDateTextView = v.findViewById(R.id.blDateTextView);
            holder.loyalityTextView = v.findViewById(R.id.loyalityTypeTextView);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        BLApplication blApplication = getItem(position);
        holder.applicationIdTextView.setText(blApplication.blNo);
        holder.doctorNameTextView.setText(blApplication.doctorName);
        holder.blDateTextView.setText(blApplication.blDate);
        holder.loyalityTextView.setText(blApplication.loyality);
        return v;
    }

    static class ViewHolder {
        public TextView applicationIdTextView;
        public TextView doctorNameTextView;
        public TextView blDateTextView;
        public TextView loyalityTextView;
    }
}
