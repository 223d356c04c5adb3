/*
 * Loads one service guide entry by the id passed in the intent and shows its title in the title
 * bar and its HTML body in a TextView. initViews reads the id and only starts getDetailData when
 * the id is non-null. The loading dialog opens in onStart and closes in both onSuccess and
 * onFailed.
 */
package com.zalnetix.patient.activity.hospital;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalnetix.patient.R;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.entity.Response;
import com.zalnetix.patient.entity.ServiceGuideDetail;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.utils.URLImageParser;
import com.zalnetix.patient.widget.MyTitleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class ServiceGuideDetailActivity extends BaseActivity
{

	private static final String TAG = "ServiceGuideDetailActivity";

	@ViewInject(R.id.serviceGuideDetailBar)
	private MyTitleBar titleBar;

	@ViewInject(R.id.serviceGuideDetail)
	private TextView serviceGuideDetail;

	private String id;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_guide_detail);
		ViewUtils.inject(this);
		this.mContext = this;
		initViews();
	}

	private void initViews()
	{
		// Filled in by ServiceGuideActivity under the same "id" key.
		id = getIntent().getStringExtra("id");
		
		titleBar.setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// With a null id, nothing is requested and the error is only logged, so the screen stays
		// blank and has no title.
		if (id != null) {
			getDetailData(id);
		} else {
			Log.e(TAG, "数据传输出错");
		}
	}

	private void getDetailData(String id)
	{
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The id is sent under the same "id" key it arrived with.
		paramsMap.put("id", id);
		mDataInterface.serviceGuideDetail(paramsMap, new OnResponseListener() {

			@Override
			public void onSuccess(Object t) {
				mLoadingDialog.dismiss();
				// A result code other than 1, or a null parsed detail, leaves the title and body
				// unchanged.
				if (JsonUtil.getResultCode(t.toString()) == 1) {
					Response response = JSON.parseObject(t.toString(), Response.class);
					ServiceGuideDetail detail = JSON.parseObject(response.getInfo().toString(), ServiceGuideDetail.class);
					if (detail != null) {
						// The title comes from the response, so it stays empty until the data
						// arrives.
						titleBar.setTitle(detail.getTitle());
						// URLImageParser loads images in the HTML into this TextView, and the
						// movement method on the next line makes links tappable.
						serviceGuideDetail.setText(Html.fromHtml(detail.getContent(), new URLImageParser(mContext, serviceGuideDetail),
								null));
						serviceGuideDetail.setMovementMethod(LinkMovementMethod.getInstance());
					}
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

	@Override
	public void onBackPressed()
	{
		finish();
	}
}
