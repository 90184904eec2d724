/*
 * Binds a list of task beans to rows of a RecyclerView: onCreateViewHolder inflates the task item
 * layout, ViewHolder looks up its child views once, and onBindViewHolder fills them from the bean
 * at that position. The title passes through RSA.decrypt before display. The end and acceptance
 * times are formatted by TimeUtils only when they are plain digit strings. Row clicks go to a
 * listener set through setOnItemClickListener. The adapter keeps the caller's list object itself,
 * so getItemCount follows its current size.
 */
package drabelio.sino.jane.com.drabelio.adapter.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import drabelio.sino.jane.com.drabelio.R;
import drabelio.sino.jane.com.drabelio.bean.main.TaskItemBean;
import drabelio.sino.jane.com.drabelio.util.RSA;
import drabelio.sino.jane.com.drabelio.util.TimeUtils;

public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.ViewHolder> {
    /**
     * Assigned by reference in the constructor. The owner must notify the adapter after changing
     * it, so that the row count and the bound rows stay in step.
     */
    ArrayList<TaskItemBean> arrayList;
    Context context;

    public TaskListAdapter(Context context, ArrayList<TaskItemBean> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_main_task, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Any exception while binding, such as one thrown by RSA.decrypt, is printed and logged,
        // and the views not yet reached keep their previous values.
        try {
            // An empty list binds nothing.
            if (arrayList.size() > 0 && position >= 0) {
                final TaskItemBean bean = arrayList.get(position);
                // Status "1" shows the blue pending-feedback tag, and every other value shows the
                // red new-task tag. The getter returns a null status as "".
                if (bean.getPersontaskStatus().equals("1")) {
                    viewHolder.tagTv.setText("待反馈");
                    viewHolder.tagTv.setTextColor(context.getResources().getColor(R.color.blue));
                } else {
                    viewHolder.tagTv.setText("新任务");
                    viewHolder.tagTv.setTextColor(context.getResources().getColor(R.color.red));
                }
                // The literal is the receiver of equals, so a null content way hides the flag
                // instead of throwing.
                if ("2".equals(bean.getContentWay())) {
                    viewHolder.tvFlag.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvFlag.setVisibility(View.GONE);
                }
                String title = bean.getTaskTitle();
                Log.i("ggggg", RSA.decrypt(title));
                viewHolder.titleTv.setText(RSA.decrypt(title));
                viewHolder.nameTv.setText(bean.getOrganName());
                // The listener reads mOnItemClickListener only when a click happens, so a listener
                // set after binding still receives clicks, with the position captured at this
                // bind.
                viewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(v, position);
                        }
                    }
                });
                String acceptanceTime = bean.getAcceptanceTime();
                // Only digits go through Long.valueOf. A null, empty or other value is passed to
                // setText unchanged.
                if (bean.getEndTime() != null && bean.getEndTime().matches("\\d+")){
                    // A digit string too long for a long makes Long.valueOf throw, and the outer
                    // catch then leaves this and the begin time unchanged.
                    viewHolder.leftTimeTv.setText(TimeUtils.getStringTime(Long.valueOf(bean.getEndTime())));
                }else {
                    // For example, "-5" or "12.0" fail the digits-only pattern and are shown raw.
                    viewHolder.leftTimeTv.setText(bean.getEndTime());
                }

                if (acceptanceTime != null && acceptanceTime.matches("\\d+")){
                    viewHolder.beginTimeTv.setText(TimeUtils.getStringTime(Long.valueOf(acceptanceTime)));
                }else {
                    viewHolder.beginTimeTv.setText(acceptanceTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("gggggg", e.toString());
        }

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Resolves each child view once per inflated row, so rebinding does not search the view tree
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout view;
        TextView tagTv;
        TextView titleTv;
        TextView nameTv;
        TextView leftTimeTv;
        TextView tvFlag;
        TextView beginTimeTv;

        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.view);
            tagTv = itemView.findViewById(R.id.tv_tag);
            tvFlag = itemView.findViewById(R.id.tv_flag);
            titleTv = itemView.findViewById(R.id.tv_title);
            nameTv = itemView.findViewById(R.id.tv_name);
            beginTimeTv = itemView.findViewById(R.id.tv_time_begin);
            leftTimeTv = itemView.findViewById(R.id.tv_time_left);
        }
    }

    /**
     * Null until setOnItemClickListener is called, and clicks are ignored while it is null.
     */
    private OnItemClickListener mOnItemClickListener;//监听
    public  interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
