/*
 * Loads one article by the aid and type passed in the intent and shows its title, source, read
 * count, time and HTML body, with a share button. initDatas sends the request. On result code 1,
 * the info part is parsed into an ArticleDetail and posted to the handler, which calls initViews
 * on the thread that created the activity. The share text is built once in initDatas from the
 * intent's title and aid.
 */
package com.zalnetix.patient.activity.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalnetix.patient.R;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.constants.Config;
import com.zalnetix.patient.entity.ArticleDetail;
import com.zalnetix.patient.entity.Response;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.DateUtil;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.ShareUtil;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.utils.URLImageParser;
import com.zalnetix.patient.widget.MyTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams")
public class ArticleDetailActivity extends BaseActivity {
    @ViewInject(R.id.articleDetailBar)
    private MyTitleBar titleBar;

    // 文章标题
    @ViewInject(R.id.article_title)
    private TextView article_title;
    // 文章来源
    @ViewInject(R.id.article_from)
    private TextView article_from;
    // 文章阅读数
    @ViewInject(R.id.article_read_num)
    private TextView article_read_num;
    // 文章发表时间
    @ViewInject(R.id.article_time)
    private TextView article_time;
    // 文章内容
    @ViewInject(R.id.article_content)
    private TextView article_content;

    private Context mContext;
    // 文章标题
    private String title = "";
    // 医生名字
    private String doctor_name;
    // 文章类型
    private int type;
    // 文章id
    private String aid;
    // 分享内容
    private String shareText = "  链接：http://www.article-site.example/article/";

    // 初始化view
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // A message whose obj is null leaves the views untouched.
        public void handleMessage(android.os.Message msg) {
            ArticleDetail data = (ArticleDetail) msg.obj;
            if (null != data) {
                initViews(data);
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        ViewUtils.inject(this);

        mContext = ArticleDetailActivity.this;

        // 标题
        titleBar.setTitle("文章详情");
        // 返回键
        titleBar.setLeftBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 分享键
        titleBar.setRightIvVisibility(View.VISIBLE);
        // Shares shareText as initDatas built it. initViews later replaces title with the server's
        // value but does not rebuild this text.
        titleBar.setRightIvClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareUtil s = new ShareUtil(mContext, shareText, "");  
                s.share(s.getShareText(), s.getmImgPath());  
            }
        });

        initDatas();
    }

    /**
     * 获取intent 传输的数据
     */
    private void initDatas() {
        Intent intent = getIntent();
        aid = intent.getStringExtra("aid");
        // A missing type defaults to 2, which initViews treats as a doctor article.
        type = intent.getIntExtra("type", 2);
        title = intent.getStringExtra("title");
        doctor_name = intent.getStringExtra("doctor_name");
        // For example, title A and aid 7 give A, then the fixed link text, then 7.html.
        shareText=title+shareText+aid+".html";
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("aid", aid);
        paramsMap.put("type", String.valueOf(type));
        mDataInterface.articleDetail(paramsMap, new OnResponseListener() {

            @Override
            public void onStart() {
                mLoadingDialog.show();
            }

            @Override
            public void onSuccess(Object object) {
                mLoadingDialog.dismiss();
                // Only result code 1 is parsed. Any other code dismisses the dialog and shows a
                // debug toast, leaving the fields empty.
                int result = JsonUtil.getResultCode(object.toString());
                if (result == 1) {
                    Response response = JSON.parseObject(object.toString(), Response.class);
                    // The info field is turned back into text with toString and parsed again as an
                    // ArticleDetail.
                    ArticleDetail data = JSON.parseObject(response.getInfo().toString(),
                            ArticleDetail.class);
                    // Posting through the handler moves the view updates onto the handler's thread
                    // instead of touching views from this callback.
                    Message msg = handler.obtainMessage();
                    msg.obj = data;
                    msg.sendToTarget();
                } else {
                    ToastUtil.debug(mContext, "数据获取出错");
                }
            }

            @Override
            public void onFailed(int resultCode, String errorMsg) {
                mLoadingDialog.dismiss();
                ToastUtil.show(mContext, errorMsg);
            }
        });
    }

    /**
     * 初始化view
     * 
     * @param data
     */
    private void initViews(ArticleDetail data) {
        // 文章标题
        title = data.getTitle();
        article_title.setText(title);
        // 文章来源
        if (type == 2) {
            // For doctor articles, an empty server name falls back to doctor_name from the intent.
            // Other types always show the configured hospital name.
            String doctorName = data.getDoctor_name();
            if (TextUtils.isEmpty(doctorName)) {
                doctorName = doctor_name;
            }
            article_from.setText(doctorName);
        } else {
            article_from.setText(Config.HOSPITAL_NAME);
        }
        // 文章阅读数
        article_read_num.setText(data.getRead_num());
        // 文章发表时间
        article_time.setText(DateUtil.getDateToString(data.getTime()));
        // 文章内容
        String content = data.getContent();
        if (null != content) {
            // URLImageParser supplies the drawables for img tags in the HTML. A null body leaves
            // the view's text as it was.
            article_content.setText(Html.fromHtml(content, new URLImageParser(mContext,
                    article_content), null));
        }
        // Makes links in the parsed HTML respond to taps; it is set even when there is no content.
        article_content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
