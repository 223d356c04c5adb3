/*
 * Shows a weekly visit schedule as side-by-side ListViews: a header column of time labels and
 * seven day columns of four rows each, filled by FormCellAdapter. Construction inflates
 * myformview_layout, fills every day column with four empty VisitTime placeholders and attaches
 * click listeners. initDatas later replaces those adapters when handed exactly 21 entries, three
 * consecutive ones per day, each day preceded by a header VisitTime. A click on any row hands the
 * VisitTime at that position to the FormItemClickCallBack, if one is set.
 */
package com.zalnetix.patient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalnetix.patient.R;
import com.zalnetix.patient.adapter.FormCellAdapter;
import com.zalnetix.patient.entity.VisitTime;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MyFormView extends LinearLayout {

    private Context mContext;
    @ViewInject(R.id.doctor_day1_lv)
    private ListView doctor_day1_lv;
    @ViewInject(R.id.doctor_day2_lv)
    private ListView doctor_day2_lv;
    @ViewInject(R.id.doctor_day3_lv)
    private ListView doctor_day3_lv;
    @ViewInject(R.id.doctor_day4_lv)
    private ListView doctor_day4_lv;
    @ViewInject(R.id.doctor_day5_lv)
    private ListView doctor_day5_lv;
    @ViewInject(R.id.doctor_day6_lv)
    private ListView doctor_day6_lv;
    @ViewInject(R.id.doctor_day7_lv)
    private ListView doctor_day7_lv;
    @ViewInject(R.id.doctor_time_list)
    private ListView doctor_time_list;
    /**
     * Scratch list reused while building each column's adapter; after setup it holds only the last
     * column's rows.
     */
    private List<VisitTime> data;
    private FormCellAdapter adapter;
    /**
     * Four labels for the four rows of each day column; the blank first entry sits beside the day
     * header row.
     */
    private String[] times = {"", "上午", "下午", "晚上"};
    private FormItemClickCallBack mCallBack;
    /**
     * Holds the seven day lists in day order, the same order initDatas fills them, so index i is
     * day i + 1.
     */
    private List<ListView> allListView = new ArrayList<>();

    public MyFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MyFormView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Any size other than 21 is ignored and the previous adapters stay. Entries 3k, 3k+1 and 3k+2
     * become day k+1; for example items 9, 10 and 11 go to the fourth column.
     */
    public void initDatas(List<VisitTime> list) {
        if (list.size() == 21) {//只处理21条数据：7天，每天3个时段
            // Row 0 of each column is a new VisitTime carrying only the day name and time_name1 of
            // the day's first entry; rows 1 to 3 are the day's three entries.
            VisitTime vt = new VisitTime();
            vt.setDay_name(list.get(0).getDay_name());
            vt.setTime_name1(list.get(0).getTime_name1());
            data = new ArrayList<>();
            data.add(vt);
            data.add(list.get(0));
            data.add(list.get(1));
            data.add(list.get(2));
            // Each column gets a fresh adapter over a fresh list, so no two columns share a list
            // instance.
            doctor_day1_lv.setAdapter(new FormCellAdapter(mContext, data));

            VisitTime vt2 = new VisitTime();
            vt2.setDay_name(list.get(3).getDay_name());
            vt2.setTime_name1(list.get(3).getTime_name1());
            data = new ArrayList<>();
            data.add(vt2);
            data.add(list.get(3));
            data.add(list.get(4));
            data.add(list.get(5));
            doctor_day2_lv.setAdapter(new FormCellAdapter(mContext, data));

            VisitTime vt3 = new VisitTime();
            vt3.setDay_name(list.get(6).getDay_name());
            vt3.setTime_name1(list.get(6).getTime_name1());
            data = new ArrayList<>();
            data.add(vt3);
            data.add(list.get(6));
            data.add(list.get(7));
            data.add(list.get(8));
            doctor_day3_lv.setAdapter(new FormCellAdapter(mContext, data));

            VisitTime vt4 = new VisitTime();
            vt4.setDay_name(list.get(9).getDay_name());
            vt4.setTime_name1(list.get(9).getTime_name1());
            data = new ArrayList<>();
            data.add(vt4);
            data.add(list.get(9));
            data.add(list.get(10));
            data.add(list.get(11));
            doctor_day4_lv.setAdapter(new FormCellAdapter(mContext, data));

            VisitTime vt5 = new VisitTime();
            vt5.setDay_name(list.get(12).getDay_name());
            vt5.setTime_name1(list.get(12).getTime_name1());
            data = new ArrayList<>();
            data.add(vt5);
            data.add(list.get(12));
            data.add(list.get(13));
            data.add(list.get(14));
            doctor_day5_lv.setAdapter(new FormCellAdapter(mContext, data));

            VisitTime vt6 = new VisitTime();
            vt6.setDay_name(list.get(15).getDay_name());
            vt6.setTime_name1(list.get(15).getTime_name1());
            data = new ArrayList<>();
            data.add(vt6);
            data.add(list.get(15));
            data.add(list.get(16));
            data.add(list.get(17));
            doctor_day6_lv.setAdapter(new FormCellAdapter(mContext, data));

            VisitTime vt7 = new VisitTime();
            vt7.setDay_name(list.get(18).getDay_name());
            vt7.setTime_name1(list.get(18).getTime_name1());
            data = new ArrayList<>();
            data.add(vt7);
            data.add(list.get(18));
            data.add(list.get(19));
            data.add(list.get(20));
            doctor_day7_lv.setAdapter(new FormCellAdapter(mContext, data));

        }
    }

    private void initViews(Context context) {
        mContext = context;
        View v = LayoutInflater.from(context).inflate(R.layout.myformview_layout, this);

        // Injection must run before anything below, which dereferences the injected lists.
        ViewUtils.inject(this, v);
        //填充表头
        doctor_time_list.setAdapter(new ArrayAdapter(mContext, R.layout.form_head_layout, times));

        allListView.add(doctor_day1_lv);
        allListView.add(doctor_day2_lv);
        allListView.add(doctor_day3_lv);
        allListView.add(doctor_day4_lv);
        allListView.add(doctor_day5_lv);
        allListView.add(doctor_day6_lv);
        allListView.add(doctor_day7_lv);

        // Four blank VisitTime rows per column keep the grid's shape before initDatas supplies
        // real entries.
        for (int i = 0; i < allListView.size(); i++) {
            data = new ArrayList<>();
            data.add(new VisitTime());
            data.add(new VisitTime());
            data.add(new VisitTime());
            data.add(new VisitTime());
            adapter = new FormCellAdapter(mContext, data);
            allListView.get(i).setAdapter(adapter);
        }
        // Listeners are attached once here; they keep working after the adapter swaps in initDatas
        // because they look the adapter up on each click.
        initItemClickListener();
    }

    private void initItemClickListener() {
        for (int i = 0; i < allListView.size(); i++) {
            ListView listView = allListView.get(i);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter is read at click time, so clicks after initDatas see the new
                    // rows; position 0 is the day header row and is reported like any other.
                    FormCellAdapter adapter = (FormCellAdapter) listView.getAdapter();
                    List<VisitTime> data = adapter.getData();
                    VisitTime bean = data.get(position);
                    // Without a callback, clicks are ignored.
                    if (mCallBack != null) {
                        mCallBack.selectVisitTime(bean);
                    }
                }
            });

        }
    }

    /**
     * May be set at any time; each click reads the current value.
     */
    public void setFormItemCallBack(FormItemClickCallBack callBack){
        mCallBack=callBack;
    }

    public interface FormItemClickCallBack {
        void selectVisitTime(VisitTime bean);
    }

}
