/*
 * Binds brand-loyalty approval applications to list rows showing number, doctor name, date and
 * loyalty, and opens the detail screen for a tapped row. getView reuses recycled rows through a
 * ViewHolder kept in each view's tag, so findViewById runs only when a row is first inflated.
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

import biz.norsavio.com.bl.ApprovalDetailActivity;
import biz.norsavio.com.bl.Models.BLApprovalApplication;
import biz.norsavio.com.bl.R;

import java.util.List;

public class ApprovalListAdapter extends BaseAdapter {
    Context context;
    List<BLApprovalApplication> approvalList;
    static class ViewHolder {
        public TextView applicationIdTextView;
        public TextView doctorNameTextView;
        public TextView blDateTextView;
        public TextView loyalityTextView;

    }

    public ApprovalListAdapter(Context mContext, List<BLApprovalApplication> ApprovalList) {
        context = mContext;
        approvalList = ApprovalList;
    }

    @Override
    public int getCount() {
        return approvalList.size();
    }

    @Override
    public Object getItem(int position) {
        return approvalList.get(position);
    }

    /**
     * Every row reports id 0, so the adapter offers no stable ids.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ViewHolder holder;
        try {
            // A null convertView means no row is free for reuse; the new row is inflated without a
            // parent and its holder is stored as the tag so the else branch can fetch it on later
            // binds.
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            holder.applicationIdTextView.setText(approvalList.get(position).BLNo);
            holder.doctorNameTextView.setText(approvalList.get(position).DoctorName);
            holder.blDateTextView.setText(approvalList.get(position).BLDate);
            holder.loyalityTextView.setText(approvalList.get(position).Loyality);
            // The listener is set again on every bind so that a recycled row opens the item now at
            // this position. The item goes into the intent as the "Approval" extra, which needs
            // the model to be Serializable or Parcelable. The context is cast to Activity, so the
            // adapter must be built with an Activity to start the detail screen with request code
            // 1.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, ApprovalDetailActivity.class);
                    i.putExtra("Approval", approvalList.get(position));
                    ((Activity) context).startActivityForResult(i, 1);
                }
            });


        } catch (Exception e) {

        }
        return v;
    }
}
