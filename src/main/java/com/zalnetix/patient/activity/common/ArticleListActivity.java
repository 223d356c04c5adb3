/*
 * Shows a paged list of articles, either for the hospital or for one doctor, with pull-to-refresh
 * and a tap-to-load-more footer. initListView reads article_from, builds the title, footer and
 * adapter, and requests page 1. The footer requests the next page, and a pull resets to page 1
 * with the refresh view passed along. getArticlListData sends the request; its callback stores
 * all_num, replaces or extends articleList, and hides the footer when nothing comes back. page,
 * num and all_num are shared between these paths.
 */
package com.zalnetix.patient.activity.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.zalnetix.patient.R;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.adapter.ArticleListAdapter;
import com.zalnetix.patient.constants.Config;
import com.zalnetix.patient.entity.ArticleItem;
import com.zalnetix.patient.entity.Response;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.widget.MyTitleBar;
import com.zalnetix.patient.widget.refresh.PullToRefreshBase;
import com.zalnetix.patient.widget.refresh.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文章列表
 * 
 */
@SuppressLint("InflateParams")
public class ArticleListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
    public static final String TAG = "DoctorArticleListActivity";

    @ViewInject(R.id.articleListBar)
    private MyTitleBar titleBar;
    // 下拉刷新
    @ViewInject(R.id.articlListPrl)
    private PullToRefreshListView mPullToRefreshListView;

    private Context mContext;
    private ArticleListAdapter adapter;
    /**
     * The same list object is passed to the adapter, so it is cleared and extended in place, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<ArticleItem> articleList = new ArrayList<ArticleItem>();
    private View footer;
    /**
     * Read only for article_from values other than 0 and 1 and sent as ysqid; it stays null for
     * hospital lists.
     */
    private String doctor_id;

    // 当前页码
    private int page = 1;
    // 每页的条数
    private int num = 10;
    // 总条数
    private int all_num;
    // 列表类型
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);
        ViewUtils.inject(this);
        mContext = ArticleListActivity.this;

        initListView();
    }

    /**
     * 初始化listview
     */
    private void initListView() {
        // 判断文章列表类型：0 医院文章，其余为医生文章
        from = getIntent().getIntExtra("article_from", 0);
        String title;
        // Values 0 and 1 need no extra data. Any other value, such as 2, also needs doctor_id in
        // the intent.
        if (from == 0) {
            title = "医院文章";
        } else if (from == 1) {
            title = "医生文章";
        } else {
            title = "医生文章";
            doctor_id = getIntent().getStringExtra("doctor_id");
        }
        // 设置标题
        titleBar.setTitle(title);
        // 返回键
        titleBar.setLeftBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ListView mListView = mPullToRefreshListView.getRefreshableView();
        footer = LayoutInflater.from(mContext).inflate(R.layout.list_footer_view, null);
        footer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Worked case: with num 10 and all_num 25, page 2 gives 20 < 25, so page 3 is
                // requested; at page 3, 30 is not below 25 and the toast shows. ++page advances
                // the field before the request is sent.
                if ((page * num) < all_num) {
                    getArticlListData(++page, num, null);
                } else {
                    ToastUtil.show(mContext, "已全部加载完毕");
                }

            }
        });
        // Added before setAdapter, which older ListView versions require for footer views.
        mListView.addFooterView(footer);
        adapter = new ArticleListAdapter(mContext, articleList, from);
        mListView.setAdapter(adapter);

        // 下拉刷新设置向下拉
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");// 等待刷新
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("");// 刚下拉时，显示的提示
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");// 刷新时
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示

        mPullToRefreshListView.setOnRefreshListener(this);

        getArticlListData(page, num, null);
    }

    /**
     * 获取文章列表数据
     * 
     * @param page
     * @param num
     * @param refreshView 下拉刷新时的控件，否则为 null
     */
    private void getArticlListData(final int page, int num,
            final PullToRefreshBase<ListView> refreshView) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // 类型 0、1 按医院查询，其余按医生查询
        if (from == 0 || from == 1) {
            paramsMap.put("hid", Config.HOSPITAL_ID);
            paramsMap.put("page", String.valueOf(page));
            paramsMap.put("num", String.valueOf(num));
        } else {
            paramsMap.put("ysqid", doctor_id);
            paramsMap.put("page", String.valueOf(page));
            paramsMap.put("num", String.valueOf(num));

        }
        Log.e(TAG, paramsMap.toString());
        mDataInterface.getArticleList(from, paramsMap, new OnResponseListener() {

            @Override
            public void onStart() {
                // A pull refresh already shows its own spinner, so the blocking dialog appears
                // only for the first load and footer loads.
                if (null == refreshView) {
                    mLoadingDialog.show();
                }
            }

            @Override
            public void onSuccess(Object object) {
                // Dismissed on every success, even when it was never shown, as for a pull refresh.
                mLoadingDialog.dismiss();
                int result = JsonUtil.getResultCode(object.toString());
                if (result == 1) {
                    // 将json数据转化为object
                    Response response = JSON.parseObject(object.toString(), Response.class);
                    // 获取参数总数
                    all_num = response.getAll_num();
                    // 获取list
                    List<ArticleItem> data = JSON.parseArray(response.getInfo().toString(),
                            ArticleItem.class);
                    if (null != data && data.size() > 0) {
                        footer.setVisibility(View.VISIBLE);
                        // page here is the parameter captured at call time, not the field. Page 1
                        // means a first load or a refresh, so old rows are replaced rather than
                        // appended.
                        if (page == 1) {
                            // 清空list
                            articleList.clear();
                        }
                        // 添加到list
                        articleList.addAll(data);
                        //刷新适配器
                        adapter.notifyDataSetChanged();
                        if (null != refreshView) {
                            ToastUtil.show(mContext, "刷新完成");
                        }
                    } else {
                        // An empty page hides the footer, so no further page can be requested
                        // until a refresh brings data. An empty page 1 also clears the list.
                        if (page == 1) {
                            articleList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        footer.setVisibility(View.GONE);
                        ToastUtil.debug(mContext, "没有文章列表数据");
                    }
                } else {
                    // A result code other than 1 also hides the footer, and the list keeps
                    // whatever rows it had.
                    footer.setVisibility(View.GONE);
                    ToastUtil.debug(mContext, "数据获取出错");
                }
                // The pull header keeps spinning until this is called. Success paths call it for
                // every result code, and so does a failure.
                if (null != refreshView) {
                    refreshView.onRefreshComplete();
                }
            }

            @Override
            public void onFailed(int resultCode, String errorMsg) {
                mLoadingDialog.dismiss();
                // A failed request hides the footer too, so it comes back only when a later
                // request returns data.
                footer.setVisibility(View.GONE);
                ToastUtil.show(mContext, errorMsg);
                if (null != refreshView) {
                    refreshView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * 下拉刷新回调
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets the shared page field before reloading, so a later footer tap continues from page
        // 2.
        if (refreshView.isHeaderShown()) {
            page = 1;
            getArticlListData(page, num, refreshView);
        }
    }
}
