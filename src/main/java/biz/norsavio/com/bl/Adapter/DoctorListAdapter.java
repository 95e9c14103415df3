/*
 * Shows doctors as rows of name, id and code, and opens the mapping screen for a tapped doctor.
 * Rows are recycled with a ViewHolder held in each view's tag, so lookups by id happen only on
 * first inflation.
 */
package biz.norsavio.com.bl.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import biz.norsavio.com.bl.DoctorMappingActivity;
import biz.norsavio.com.bl.Models.Doctor4P;
import biz.norsavio.com.bl.R;

import java.util.List;

public class DoctorListAdapter extends BaseAdapter{
    Context context;
    List<Doctor4P> DoctorList;

    public DoctorListAdapter(Context mContext, List<Doctor4P> objectList) {
        context = mContext;
        DoctorList = objectList;
    }

    @Override
    public int getCount() {
        return DoctorList.size();
    }

    @Override
    public Object getItem(int position) {
        return DoctorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; no stable ids are offered.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ViewHolder holder;
        try{
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.doctor_list_item, null);
                holder = new ViewHolder();
                holder.doctorName = v.findViewById(R.id.doctorname_4p_textView);
                holder.doctorId = v.findViewById(R.id.doctor_id_textView);
                holder.doctor4PCode = v.findViewById(R.id.doctor_4P_code_textView);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            holder.doctorName.setText(DoctorList.get(position).DoctorName);
            // String.valueOf turns the id and the code into text whatever their field type, which
            // keeps setText from reading an int as a string resource id.
            holder.doctorId.setText(String.valueOf(DoctorList.get(position).DoctorId));
            holder.doctor4PCode.setText(String.valueOf(DoctorList.get(position).Doctor4PCode));
            // Rebinding the listener on each call makes a recycled row open the doctor now at this
            // position. The doctor is sent as the "Doctor4P" extra, and the context must be an
            // Activity for the cast that starts the mapping screen with request code 1.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, DoctorMappingActivity.class);
                    i.putExtra("Doctor4P", DoctorList.get(position));
                    ((Activity)context).startActivityForResult(i,1);
                }
            });

        }catch (Exception e){}
        return v;
    }
    static class ViewHolder {
        public TextView doctorName;
        public TextView doctorId;
        public TextView doctor4PCode;

    }
}
