/*
 * Shows the user's appointments as list rows and opens a detail screen when a row is tapped. The
 * list passed to the constructor is read by position in getCount, getItem and getView. getView
 * reuses recycled rows through a ViewHolder that xUtils fills from @ViewInject ids, then sets each
 * text and starts loading the doctor's photo. The tap listener starts the detail screen for a
 * result, so the context has to be an Activity.
 */
package com.zalnetix.patient.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetix.patient.R;
import com.zalnetix.patient.activity.user.UserAppointDetailActivity;
import com.zalnetix.patient.constants.API;
import com.zalnetix.patient.entity.AppointItem;
import com.zalnetix.patient.utils.DateUtil;
import com.zalnetix.patient.widget.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserAppointsAdapter extends BaseAdapter
{

    private Context mContext;

    private List<AppointItem> list;

    private LayoutInflater mInflater;

    /**
     * Row status labels, looked up with the item's order status as the index: 0 is the first
     * label, 1 the second, 2 the third. Any other value throws ArrayIndexOutOfBoundsException in
     * getView.
     */
    private String[] status = { "预约申请中", "预约成功", "预约失败" };

    /**
     * Images are cached in memory and on disk, and a failed load shows the default doctor_head
     * drawable.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).showImageOnFail(R.drawable.doctor_head).build();

    public UserAppointsAdapter(Context context, List<AppointItem> data)
    {
        mContext = context;
        list = data;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount()
    {
        // A null list is replaced by an empty one, so the count is 0. getItem and getView can then
        // index the field without a null check.
        if (list == null)
        {
            list = new ArrayList<AppointItem>();
        }
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        // A new row is inflated and gets its holder only when no recycled view is offered.
        // Otherwise the holder stored in the tag is reused.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.user_appoint_item, parent,
                    false);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        final AppointItem bean = list.get(position);
        holder.appointRealName.setText(bean.getReal_name());
        holder.appointStatus.setText(status[bean.getOrder_status()]);
        // The item holds a relative image path, which is joined to the host from
        // API.getMainName(). For example, "/img/a.png" becomes the host followed by "/img/a.png".
        String headUrl = API.getMainName() + bean.getHead();
        ImageLoader.getInstance()
                .displayImage(headUrl, holder.appointDoctorHead, options);
        holder.appointDoctorName.setText(bean.getDoctor_name());
        holder.appointDoctorPosition.setText(bean.getPosition());
        holder.appointDoctorOffice.setText(bean.getOffice_name());
        holder.appointHospitalName.setText(bean.getHospital_name());
        // Date and weekday both come from addtime and are joined with the duan value by single
        // spaces into "date week duan".
        String date = DateUtil.getDateToString(bean.getAddtime());
        String week = DateUtil.getWeek(bean.getAddtime());
        holder.appointTime.setText(date + " " + week + " " + bean.getDuan());
        // The listener is set again on every call because recycled rows would otherwise keep the
        // previous item's bean.
        holder.appointItem.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext,
                        UserAppointDetailActivity.class);
                intent.putExtra("appointItem", bean);
                ((Activity) mContext).startActivityForResult(intent,
                        819);
            }
        });
        return convertView;
    }

    class ViewHolder
    {

        @ViewInject(R.id.appointHospitalName)
        private TextView appointHospitalName;

        @ViewInject(R.id.appointDoctorOffice)
        private TextView appointDoctorOffice;

        @ViewInject(R.id.appointDoctorPosition)
        private TextView appointDoctorPosition;

        @ViewInject(R.id.appointDoctorName)
        private TextView appointDoctorName;

        @ViewInject(R.id.appointStatus)
        private TextView appointStatus;

        @ViewInject(R.id.appointRealName)
        private TextView appointRealName;

        @ViewInject(R.id.appointTime)
        private TextView appointTime;

        @ViewInject(R.id.appointDoctorHead)
        private CircleImageView appointDoctorHead;

        @ViewInject(R.id.appointItem)
        private LinearLayout appointItem;

    }

}
