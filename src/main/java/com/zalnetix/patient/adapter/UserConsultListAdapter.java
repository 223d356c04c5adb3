/*
 * Shows the user's consultation list with two row layouts, question and answer, chosen by each
 * item's isask value. getViewTypeCount and getItemViewType tell the ListView to recycle rows only
 * within the same layout, so a reused view always has the matching holder. getView fills the
 * doctor photo, name, question text and time, and a tap opens the consultation detail by id. The
 * data list is read by position and is replaced by an empty list if null.
 */
package com.zalnetix.patient.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetix.patient.R;
import com.zalnetix.patient.activity.user.UserConsultDetailActivity;
import com.zalnetix.patient.constants.API;
import com.zalnetix.patient.entity.ConsultItem;
import com.zalnetix.patient.utils.DateUtil;
import com.zalnetix.patient.widget.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserConsultListAdapter extends BaseAdapter
{

    private Context mContext;

    private List<ConsultItem> list;

    private LayoutInflater mInflater;

    /**
     * The host prefix is read once in the constructor, so a later change to Config.TEST does not
     * affect an existing adapter.
     */
    private String MAIN_NAME;

    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).showImageOnFail(R.drawable.doctor_head).build();

    public UserConsultListAdapter(Context context, List<ConsultItem> data)
    {
        mContext = context;
        list = data;
        mInflater = LayoutInflater.from(mContext);
        MAIN_NAME = API.getMainName();
    }

    @Override
    public int getCount()
    {
        if (list == null)
        {
            list = new ArrayList<ConsultItem>();
        }
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        ConsultItem bean = list.get(position);
        return bean.getIsask();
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
        if (convertView == null)
        {
            holder = new ViewHolder();
            // Type 0 uses the question layout and any other type uses the answer layout. Both
            // layouts must contain every id in ViewHolder, because one holder class is injected
            // from either.
            if (getItemViewType(position) == 0)
            {
                convertView = mInflater.inflate(
                        R.layout.consult_list_question_item, parent, false);
            }
            else
            {
                convertView = mInflater.inflate(
                        R.layout.consult_list_answer_item, parent, false);
            }
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        final ConsultItem bean = list.get(position);
        // An empty head path shows the default drawable directly rather than loading a URL that
        // would be only the host.
        if (TextUtils.isEmpty(bean.getHead()))
        {
            holder.consult_head_img.setImageResource(R.drawable.doctor_head);
        }
        else
        {
            ImageLoader.getInstance().displayImage(
                    MAIN_NAME + bean.getHead(),
                    holder.consult_head_img, options);
        }
        String doctorName = bean.getDoctor_name();
        // With no doctor assigned yet, the title shows the placeholder text "等待推荐医生" in place of a
        // name.
        if (TextUtils.isEmpty(doctorName))
        {
            doctorName = "等待推荐医生";
        }
        holder.consult_title.setText(doctorName);
        holder.consult_question_tv.setText(bean.getProblemDescription());
        // Time uses DateUtil.getDateToString2, which is a different formatter from the one the
        // appointment list uses.
        holder.consult_time.setText(DateUtil.getDateToString2(bean.getAddtime()));
        holder.user_consult_item.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Only the consultation id is passed, so the detail screen loads the rest itself.
                // It is started without a result, and any Context can start it.
                String id = bean.getId();
                Intent intent = new Intent(mContext,
                        UserConsultDetailActivity.class);
                intent.putExtra("id", id);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Injected from whichever of the two layouts was inflated for this row.
     */
    class ViewHolder
    {

        @ViewInject(R.id.consult_head_img)
        private CircleImageView consult_head_img;

        @ViewInject(R.id.consult_title)
        private TextView consult_title;

        @ViewInject(R.id.consult_question_tv)
        private TextView consult_question_tv;

        @ViewInject(R.id.consult_time)
        private TextView consult_time;

        @ViewInject(R.id.user_consult_item)
        private LinearLayout user_consult_item;
    }

}
