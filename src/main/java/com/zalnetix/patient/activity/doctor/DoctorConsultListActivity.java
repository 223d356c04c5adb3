/*
 * Shows one doctor's consultation records in a pull-to-refresh list, with three buttons that open
 * other screens for that doctor. The Doctor passed in the launching Intent supplies the title and
 * the id sent with every request. initViews builds the list, a tappable footer and the refresh
 * header, then fetches page 1. Later fetches come from a header pull, which resets to page 1, or a
 * footer tap, which asks for the next page. All three paths go through initRefershViewDatas: its
 * callback replaces the rows on page 1, appends them on later pages, and stores all_num, which the
 * footer uses to decide whether another page exists.
 */
package com.zalnetix.patient.activity.doctor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.zalnetix.patient.R;
import com.zalnetix.patient.WdfApplication;
import com.zalnetix.patient.activity.app.LoginActivity;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.adapter.DoctorConsultListAdapter;
import com.zalnetix.patient.entity.Doctor;
import com.zalnetix.patient.entity.DoctorConsult;
import com.zalnetix.patient.entity.Response;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.widget.MyTitleBar;
import com.zalnetix.patient.widget.refresh.PullToRefreshBase;
import com.zalnetix.patient.widget.refresh.PullToRefreshBase.Mode;
import com.zalnetix.patient.widget.refresh.PullToRefreshBase.OnRefreshListener;
import com.zalnetix.patient.widget.refresh.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 医生图文咨询列表
 *
 */
@SuppressLint("InflateParams")
public class DoctorConsultListActivity extends BaseActivity implements
        OnRefreshListener<ListView> {
    private static final String TAG = "DoctorConsultListActivity";

    /**
     * Set to this activity in onCreate; used as the Context for the inflater, the adapter, toasts
     * and Intents.
     */
    private Context mContext;

    @ViewInject(R.id.doctor_consult_list)
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Wraps the shared list, so the callback changes list in place and calls notifyDataSetChanged
     * instead of giving the adapter a new list.
     */
    private DoctorConsultListAdapter adapter;
    @ViewInject(R.id.doctorConsultListBar)
    private MyTitleBar titleBar;

    /**
     * Kept whole so the three action handlers can forward it in their Intents; doctor_id and
     * doctor_name are read from it once in initViews.
     */
    private Doctor doctor; // 传递过来的
    /**
     * Tapped to load the next page; it is shown after a page with rows and hidden after an empty
     * page, an error result code or a failed request.
     */
    private View footer;
    private String doctor_id;
    private String doctor_name;

    /**
     * Last page requested, counted from 1. A footer tap increments it before the request and a
     * header pull sets it back to 1; num is the page size sent with each request.
     */
    private int page = 1;
    private int num = 10;
    private List<DoctorConsult> list = new ArrayList<DoctorConsult>();
    /**
     * Taken from each successful reply, including an empty one; together with page and num it
     * decides whether the footer may load more.
     */
    private int all_num = 0; // 医生咨询列表总数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_consultlist);
        // Binds the @ViewInject fields and the @OnClick handlers, so it must run after
        // setContentView and before initViews touches titleBar or the list.
        ViewUtils.inject(this);
        mContext = this;

        initViews();
    }

    private void initViews() {
        // The launching Intent must carry a Doctor under "doctor"; without one, the next line
        // throws a NullPointerException.
        doctor = (Doctor) getIntent().getSerializableExtra("doctor");
        doctor_id = doctor.getDoctor_id();
        doctor_name = doctor.getDoctor_name();

        titleBar.setTitle(doctor_name + "的咨询列表");
        titleBar.setLeftBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The footer and adapter go on the inner ListView, not on the pull-to-refresh wrapper.
        ListView mListView = mPullToRefreshListView.getRefreshableView();
        // 加载更多使用
        footer = LayoutInflater.from(mContext).inflate(
                R.layout.list_footer_view, null);
        footer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: with num 10, page 2 and all_num 25, 20 < 25 holds, so page becomes 3
                // and the last five rows are requested and appended. On the next tap 30 < 25 fails
                // and only the toast appears. A null refreshView makes the request show the
                // loading dialog.
                if (page * num < all_num) { // 还可以分页刷新
                    // 执行刷新
                    initRefershViewDatas(++page, num, 1, null);
                } else {
                    ToastUtil.show(mContext, "已全部加载完毕");
                }
            }
        });
        // Added before setAdapter, which older Android versions require for footer views.
        mListView.addFooterView(footer);

        adapter = new DoctorConsultListAdapter(mContext, list);
        mListView.setAdapter(adapter);

        // Only the top of the list can be pulled; paging goes through the footer instead.
        mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
        mPullToRefreshListView.getLoadingLayoutProxy(true, false)
                .setLastUpdatedLabel("下拉刷新");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
                "");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false)
                .setRefreshingLabel("正在刷新");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false)
                .setReleaseLabel("放开以刷新");
        mPullToRefreshListView.setOnRefreshListener(this);

        // First load: there is no refreshView, so onStart shows the loading dialog.
        initRefershViewDatas(page, num, 0, null);
    }

    /**
     * isFirst：0--第一次加载数据，1--后续下拉加载或上拉加载刷新数据
     */
    public void initRefershViewDatas(int page, int num, final int isFirst,
                                     final PullToRefreshBase<ListView> refreshView) {
        // Request body: the doctor id plus the page number and page size, all as strings.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("doctor_id", doctor_id);
        paramsMap.put("page", String.valueOf(page));
        paramsMap.put("num", String.valueOf(num));

        Log.e("doctor", paramsMap.toString());

        // The listener gets onStart first, then onSuccess or onFailed. Inside it, page is this
        // call's argument rather than the field, so page == 1 tests the page that was requested.
        mDataInterface.consultDoctorList(paramsMap, new OnResponseListener() {

            @Override
            public void onSuccess(Object t) {
                mLoadingDialog.dismiss();
                // Only result code 1 is treated as success; any other code hides the footer and
                // leaves the rows as they are.
                int result = JsonUtil.getResultCode(t.toString());
                if (result == 1) {
                    Response response = JSON
                            .parseObject(t.toString(), Response.class);
                    all_num = response.getAll_num();
                    Log.e(TAG, "总数量： ————" + all_num);
                    // The info payload is turned back into a JSON string and parsed as
                    // DoctorConsult rows.
                    List<DoctorConsult> data = JSON.parseArray(response.getInfo()
                            .toString(), DoctorConsult.class);

                    if (data != null && data.size() > 0) {
                        footer.setVisibility(View.VISIBLE);
                        // Clearing only after new rows have arrived keeps the old rows on screen
                        // while a pull is in progress.
                        if (page == 1) { // 第一页，重新加载
                            list.clear();
                        }

                        // A later page that comes back empty leaves the current rows as they are
                        // and hides the footer; an empty page 1 clears them.
                        list.addAll(data);

                        adapter.notifyDataSetChanged();

                        // The completion toast follows only a header pull, because first loads and
                        // footer loads pass null.
                        if (refreshView != null) {
                            ToastUtil.show(mContext, "刷新完成");
                        }
                    } else { // 没有数据了
                        if (page == 1) {
                            list.clear();
                            adapter.notifyDataSetChanged();
                        }
                        footer.setVisibility(View.GONE);
                        ToastUtil.debug(mContext, "没有咨询列表数据");
                    }
                } else {
                    footer.setVisibility(View.GONE);
                    ToastUtil.debug(mContext, "数据获取出错");
                }

                // Ends the header animation on both result branches, as onFailed does; refreshView
                // is null for the first load and for footer loads.
                if (refreshView != null) {
                    refreshView.onRefreshComplete();
                }
            }

            @Override
            public void onStart() {
                // A header pull shows its own spinner, so the dialog appears only for the first
                // load and footer loads. onSuccess and onFailed dismiss it in every case.
                if (refreshView == null) {
                    mLoadingDialog.show();
                }
            }

            @Override
            public void onFailed(int resultCode, String errorMsg) {
                mLoadingDialog.dismiss();
                footer.setVisibility(View.GONE);
                ToastUtil.show(mContext, errorMsg);
                if (refreshView != null) {
                    refreshView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets the field before the call so that later footer taps count on from page 1 again.
        if (refreshView.isHeaderShown()) {
            page = 1;
            initRefershViewDatas(page, num, 1, refreshView);
        }
    }

    /**
     * 分诊咨询：跳转到 DoctorConsultActivity
     */
    @OnClick(R.id.consult_doctor)
    private void fenzhenzixun(View v) {
        // A signed-in user goes to the target screen with the Doctor attached; anyone else goes to
        // LoginActivity with no extra, and the target screen is not opened.
        Intent intent;
        if (WdfApplication.hasLogin()) {
            intent = new Intent(mContext, DoctorConsultActivity.class);
            intent.putExtra("doctor", doctor);
        } else {
            intent = new Intent(mContext, LoginActivity.class);
        }
        startActivity(intent);
    }

    /**
     * 分诊挂号：跳转到 PatientCheckinActivity
     */
    @OnClick(R.id.check_doctor)
    private void patientCheckIn(View v) {
        // Same login check as fenzhenzixun, with PatientCheckinActivity as the target.
        Intent intent;
        if (WdfApplication.hasLogin()) {
            intent = new Intent(mContext, PatientCheckinActivity.class);
            intent.putExtra("doctor", doctor);
        } else {
            intent = new Intent(mContext, LoginActivity.class);
        }
        startActivity(intent);
    }

    /**
     * 预约挂号：跳转到选择时间 DoctorTimesActivity
     */
    @OnClick(R.id.registered_doctor)
    private void patientRegistered(View v) {
        // Same login check again, with DoctorTimesActivity as the target.
        Intent intent;
        if (WdfApplication.hasLogin()) {
            intent = new Intent(mContext, DoctorTimesActivity.class);
            intent.putExtra("doctor", doctor);
        } else {
            intent = new Intent(mContext, LoginActivity.class);
        }
        startActivity(intent);
    }

    /**
     * Closes the screen directly; the title bar's left button also calls this.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
