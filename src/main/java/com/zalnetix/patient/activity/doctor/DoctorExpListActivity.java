/*
 * Lists experience posts about one doctor, with pull-to-refresh and footer paging, and lets the
 * user vote on a post or open a screen to add one. The Doctor from the launching Intent gives the
 * id sent with every list request, together with Config.HOSPITAL_ID. initViews wires the list, the
 * footer and the header, then setDoctorExperences loads page 1. A header pull reloads from page 1
 * and a footer tap asks for the next page. The adapter reports vote taps back through onVote,
 * which sends each vote as a separate request and leaves the list untouched.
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
import com.zalnetix.patient.adapter.DoctorExpListAdapter;
import com.zalnetix.patient.adapter.DoctorExpListAdapter.VoteCallBack;
import com.zalnetix.patient.constants.Config;
import com.zalnetix.patient.entity.Doctor;
import com.zalnetix.patient.entity.DoctorExperences;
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
 * 所有经验分享页面
 */
@SuppressLint("InflateParams")
public class DoctorExpListActivity extends BaseActivity implements
        OnRefreshListener<ListView>, VoteCallBack {

    private static final String TAG = "DoctorExpListActivity";
    /**
     * Set to this activity in onCreate; used as the Context for the inflater, the adapter, toasts
     * and Intents.
     */
    private Context mContext;

    @ViewInject(R.id.doctor_exp_list)
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Reports vote taps through setVoteCallBack(this), and the positions it passes index into
     * list.
     */
    private DoctorExpListAdapter adapter;
    @ViewInject(R.id.doctorExpListBar)
    private MyTitleBar titleBar;

    /**
     * Shared with the adapter: the callback changes it in place and then calls
     * notifyDataSetChanged.
     */
    private List<DoctorExperences> list = new ArrayList<DoctorExperences>();
    /**
     * Last page requested, counted from 1. A footer tap increments it before the request and a
     * header pull resets it; num is the page size.
     */
    private int page = 1;
    private int num = 10;
    private String doctor_id;
    private Doctor doctor;
    /**
     * Tapped to load the next page; it is hidden after an empty page, an error result code or a
     * failed request.
     */
    private View footer;
    /**
     * Taken from each successful reply, even an empty one, and compared with page * num when the
     * footer is tapped.
     */
    private int all_num = 0; // 所有经验分享总数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_doctor_exp_list);

        // Binds the @ViewInject fields and the @OnClick handler, so it runs after setContentView
        // and before initViews.
        ViewUtils.inject(this);
        mContext = this;

        // The Intent must carry a Doctor under "doctor". This must happen before initViews,
        // because the first fetch sends doctor_id.
        doctor = (Doctor) getIntent().getSerializableExtra("doctor");
        doctor_id = doctor.getDoctor_id();

        initViews();
    }

    private void initViews() {
        titleBar.setTitle("就医经验");
        titleBar.setLeftBtnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ListView mListView = mPullToRefreshListView.getRefreshableView();
        footer = LayoutInflater.from(mContext).inflate(
                R.layout.list_footer_view, null);
        footer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: with page 1, num 10 and all_num 10, the check 10 < 10 fails, so only
                // the toast appears. With all_num 11, page becomes 2 and the eleventh post is
                // fetched and appended.
                if (page * num < all_num) {
                    setDoctorExperences(++page, num, null);
                } else {
                    ToastUtil.show(mContext, "已全部加载完毕");
                }
            }
        });
        // Added before setAdapter, which older Android versions require for footer views.
        mListView.addFooterView(footer);

        adapter = new DoctorExpListAdapter(mContext, list);
        // Set before the adapter is attached, so vote taps on the first rows drawn already reach
        // onVote.
        adapter.setVoteCallBack(this);
        mListView.setAdapter(adapter);

        // Only the top of the list can be pulled; more pages come from the footer.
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

        // First load with no refreshView, so onStart shows the loading dialog.
        setDoctorExperences(page, num, null);
    }

    /**
     * refreshView is non-null only for a header pull; that changes the loading UI and ends the
     * pull animation. Inside the listener, page means this argument, so page == 1 tests the
     * requested page: page 1 replaces the rows and later pages append to them.
     */
    public void setDoctorExperences(int page, int num,
                                    final PullToRefreshBase<ListView> refreshView) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("doctor_id", doctor_id);
        paramsMap.put("page", String.valueOf(page));
        paramsMap.put("num", String.valueOf(num));
        // This request also sends the hospital id, which the consultation list request does not.
        paramsMap.put("hid", Config.HOSPITAL_ID);

        Log.e("Experences", paramsMap.toString());

        mDataInterface.doctorExpList(paramsMap, new OnResponseListener() {

            @Override
            public void onSuccess(Object t) {
                // Dismissed on every reply, including header pulls for which onStart never showed
                // it.
                mLoadingDialog.dismiss();
                // Only result code 1 counts as success; any other code hides the footer and keeps
                // the current rows.
                int result = JsonUtil.getResultCode(t.toString());

                if (result == 1) { // 获取数据成功
                    Response response = JSON
                            .parseObject(t.toString(), Response.class);
                    all_num = response.getAll_num();
                    Log.e(TAG, "总数量： ————" + all_num);
                    // The info payload is turned back into a JSON string and parsed as
                    // DoctorExperences rows.
                    List<DoctorExperences> data = JSON.parseArray(response
                            .getInfo().toString(), DoctorExperences.class);

                    if (data != null && data.size() > 0) { // 有数据
                        footer.setVisibility(View.VISIBLE);
                        // Clearing only after new rows arrive keeps the old rows visible during a
                        // pull.
                        if (page == 1) { // 第一页， 重新加载
                            list.clear();
                        }

                        list.addAll(data);

                        adapter.notifyDataSetChanged();

                        // The completion toast appears only for a header pull; first loads and
                        // footer loads pass null here.
                        if (refreshView != null) {
                            ToastUtil.show(mContext, "刷新完成");
                        }
                    } else {
                        if (page == 1) { // 第一页为空，清空列表
                            list.clear();
                            adapter.notifyDataSetChanged();
                        }
                        footer.setVisibility(View.GONE);
                        ToastUtil.debug(mContext, "没有就医经验数据");
                    }
                } else {
                    footer.setVisibility(View.GONE);
                    ToastUtil.debug(mContext, "数据获取出错");
                }

                // Ends the header animation on both result branches, as onFailed does; refreshView
                // is null for the first load and footer loads.
                if (refreshView != null) {
                    refreshView.onRefreshComplete();
                }
            }

            @Override
            public void onStart() {
                if (refreshView == null) { // 非下拉刷新时显示加载框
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
        // Resets the field as well, so the next footer tap asks for page 2.
        if (refreshView.isHeaderShown()) {
            page = 1;
            setDoctorExperences(page, num, refreshView);
        }
    }

    /**
     * position must be a valid index into list as the adapter shows it, and voteType is sent
     * unchanged as "vote". The request shows the loading dialog. The reply only produces a toast;
     * the list is not reloaded, so any counts the adapter displays are not refreshed here.
     */
    @Override
    public void onVote(int position, int voteType) {
        DoctorExperences bean = list.get(position);

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("uid", WdfApplication.getLoginUserId());
        paramsMap.put("cid", bean.getId());
        paramsMap.put("vote", String.valueOf(voteType));

        mDataInterface.doctorExpVote(paramsMap, new OnResponseListener() {

            @Override
            public void onSuccess(Object t) {
                mLoadingDialog.dismiss();
                int result = JsonUtil.getResultCode(t.toString());
                if (result == 1) {
                    ToastUtil.show(mContext, "投票成功");
                } else {
                    ToastUtil.show(mContext, "投票失败");
                }
            }

            @Override
            public void onStart() {
                mLoadingDialog.show();
            }

            @Override
            public void onFailed(int resultCode, String errorMsg) {
                mLoadingDialog.dismiss();
                ToastUtil.show(mContext, errorMsg);
            }
        });
    }

    /**
     * 分享经验跳转到 AddDoctorExpActivity
     */
    @OnClick(R.id.share_doctor_experience)
    private void shareDoctorExp(View v) {
        // A signed-in user opens AddDoctorExpActivity with the Doctor attached; anyone else is
        // sent to LoginActivity with no extra.
        Intent intent;
        if (WdfApplication.hasLogin()) {
            intent = new Intent(mContext, AddDoctorExpActivity.class);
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
