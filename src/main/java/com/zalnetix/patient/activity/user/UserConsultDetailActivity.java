/*
 * Shows one consultation, loaded by the "id" intent extra, and lets its asker attach pictures and
 * send a follow-up question. onCreate leads to initViews and then to initDatas, whose success
 * callback parses the response into a ConsultDetail and posts it through handler to setViews,
 * which fills the header and the answer list. Pictures are added by addImgBtn, come back through
 * onActivityResult and are uploaded by imageUpload. On success the server path is appended to
 * imgUrls and the local path to imagePaths, so one index names the same picture in both lists.
 * sendMoreQuestion joins imgUrls into the request and, on success, appends the follow-up to the
 * answer list.
 */
package com.zalnetix.patient.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalnetix.patient.R;
import com.zalnetix.patient.WdfApplication;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.activity.common.AddPictureActivity;
import com.zalnetix.patient.activity.common.ImagePagerActivity;
import com.zalnetix.patient.adapter.ConsultAnswerListAdapter;
import com.zalnetix.patient.adapter.GridPictureAdapter;
import com.zalnetix.patient.constants.Constant;
import com.zalnetix.patient.entity.AnswerInfo;
import com.zalnetix.patient.entity.ConsultDetail;
import com.zalnetix.patient.entity.QuestionInfo;
import com.zalnetix.patient.entity.Response;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.DateUtil;
import com.zalnetix.patient.utils.DialogUtils;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.ListUtils;
import com.zalnetix.patient.utils.PictureUtil;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.widget.LoadingDialog;
import com.zalnetix.patient.widget.MyTitleBar;
import com.zalnetix.patient.widget.NoScrollGridView;
import com.zalnetix.patient.widget.NoScrollListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description 向Dr提问详情页面
 */
@SuppressLint("InflateParams")
public class UserConsultDetailActivity extends BaseActivity {
	/**
	 * Copied from the loaded detail and sent as "type" with each follow-up. It stays 0 until the
	 * detail load succeeds.
	 */
	private int user_mark;
	private QuestionInfo questionInfo;
	private List<AnswerInfo> answerList;
	/**
	 * Indexed by a numeric sex string: "0" gives 女 and "1" gives 男.
	 */
	private String[] sexs = { "女", "男" };
	private Context mContext;
	private ConsultAnswerListAdapter answerAdapter;
	@ViewInject(R.id.consultDetailTitleBar)
	private MyTitleBar titleBar;
	@ViewInject(R.id.user_consult_main)
	private View user_consult_main;
	@ViewInject(R.id.user_consult_time)
	private TextView user_consult_time;
	@ViewInject(R.id.user_consult_title)
	private TextView user_consult_title;
	@ViewInject(R.id.user_consult_question)
	private TextView user_consult_question;
	@ViewInject(R.id.user_consult_wants_help)
	private TextView user_consult_help;

	@ViewInject(R.id.userConsultAnswerList)
	private NoScrollListView userConsultAnswerList;
	
	@ViewInject(R.id.userMoreQuestion)
	private LinearLayout userMoreQuestion;
	@ViewInject(R.id.consultImgsHint)
	private LinearLayout consultImgsHint;

	@ViewInject(R.id.moreQuestionEdt)
	private EditText moreQuestionEdt;
	

	@ViewInject(R.id.consultDetailImgs)
	private NoScrollGridView consultDetailImgs;
	@ViewInject(R.id.moreQuestionImgs)
	private NoScrollGridView moreQuestionImgs;
	
	/**
	 * Grid adapter over imagePaths for the pictures waiting to go with the next follow-up. The
	 * question's own pictures use a separate adapter created in setImgsView.
	 */
	private GridPictureAdapter adapter;

	private String moreQuestion;
	/**
	 * Local file paths shown in the pending grid. They share index order with imgUrls, and every
	 * add, remove and clear touches both lists together.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();
	/**
	 * Server-side paths returned by each upload. They are joined into the "loadimg" parameter of
	 * the follow-up.
	 */
	private List<String> imgUrls = new ArrayList<String>();
	/**
	 * Used as the id of the detail request, of the follow-up request and of the locally appended
	 * follow-up entry.
	 */
	private String consultId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_consult_detail);
		ViewUtils.inject(this);
		mContext = this;
		initViews();
	}

	private void initViews() {
		titleBar.setTitle("咨询详情");
		titleBar.setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		initDatas();
		
		
		adapter = new GridPictureAdapter(mContext, imagePaths, 0);
		moreQuestionImgs.setAdapter(adapter);
		moreQuestionImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,
						ImagePagerActivity.class);
				intent.putExtra("image_paths", imagePaths);
				intent.putExtra("image_index", position);
				// A deletion in the pager returns PHOTO_DELETE with "img_position", which
				// onActivityResult removes from both picture lists.
				startActivityForResult(intent, Constant.PHOTO_VIEW);
			}
		});
	}

	private void initDatas() {
		consultId = getIntent().getStringExtra("id");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("id", consultId);
		// onStart shows the shared loading dialog, and both outcomes dismiss it. Result code 1
		// counts as success; any other code shows the raw response text in a dialog.
		mDataInterface.consultDetatil(paramsMap,new OnResponseListener() {
					@Override
					public void onSuccess(Object t) {
						mLoadingDialog.dismiss();
						if (JsonUtil.getResultCode(t.toString()) == 1) {
							Response response = JSON.parseObject(t.toString(),
									Response.class);
							ConsultDetail data = JSON.parseObject(response.getInfo()
									.toString(), ConsultDetail.class);
							user_mark = data.getUser_mark();
							// The parsed detail goes through handler, so setViews runs in
							// handleMessage on the looper the handler was built on.
							Message msg = handler.obtainMessage();
							msg.obj = data;
							msg.sendToTarget();
						} else {
							DialogUtils.showMsg(mContext, t.toString());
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
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ConsultDetail consultDetail = (ConsultDetail) msg.obj;
			setViews(consultDetail);
		}
	};

	private void setViews(ConsultDetail data) {
		questionInfo = data.getQuestion_info();
		answerList = data.getAnswer_list();

		String gender = "";
		String sex = questionInfo.getSex();
		// A null or empty sex leaves gender empty. Otherwise "1" shows 男 through sexs, while text
		// such as 男 is shown unchanged.
		if (!TextUtils.isEmpty(sex)) {
			// 数字表示性别下标，否则直接显示原文
			Pattern p = Pattern.compile("[0-9]*");
			Matcher m = p.matcher(sex);
			if (m.matches()) {
				gender = sexs[Integer.valueOf(sex)];
			} else {
				gender = sex;
			}
		}

		user_consult_time.setText(
				"发表于" + DateUtil.getDateToString(questionInfo.getAddtime()));

		// For example, gender 男 and age 30 give "(男  30)" followed by the help text.
		String title = "(" + gender + "  " + questionInfo.getAge() + ")"
				+ questionInfo.getBangzhu();
		user_consult_title.setText(title);

		user_consult_question.setText(questionInfo.getProblemDescription());

		user_consult_help.setText(questionInfo.getBangzhu());

		// Only a logged-in user whose id equals the question's person_user_id gets the follow-up
		// area and the question pictures. Everyone else sees the picture hint instead. When nobody
		// is logged in, userMoreQuestion keeps the visibility set by the layout.
		if (WdfApplication.hasLogin()) {
			if (WdfApplication.getLoginUserId()
					.equals(questionInfo.getPerson_user_id())) {
				userMoreQuestion.setVisibility(View.VISIBLE);
				consultDetailImgs.setVisibility(View.VISIBLE);
				consultImgsHint.setVisibility(View.GONE);
				setImgsView(questionInfo.getLoadimg());
			} else {
				userMoreQuestion.setVisibility(View.GONE);
				consultDetailImgs.setVisibility(View.GONE);
				consultImgsHint.setVisibility(View.VISIBLE);
			}
		} else {
			consultDetailImgs.setVisibility(View.GONE);
			consultImgsHint.setVisibility(View.VISIBLE);
		}

		// The answer adapter is created only for a non-empty list. Otherwise sendMoreQuestion
		// creates it when the first follow-up is added.
		if (answerList != null && answerList.size() > 0) {
			answerAdapter = new ConsultAnswerListAdapter(mContext, answerList);
			userConsultAnswerList.setAdapter(answerAdapter);
		}
	}
	
	// 问题图片加载
	private void setImgsView(String imgUrls) {
		if(TextUtils.isEmpty(imgUrls)){
			consultDetailImgs.setVisibility(View.GONE);
		}else{
			// The separator is passed escaped as "\\|", to match the plain "|" that
			// sendMoreQuestion joins with. For example, "a.jpg|b.jpg" yields two grid items.
			final ArrayList<String> urls = ListUtils.stringToList(imgUrls,"\\|");
			GridPictureAdapter adapter = new GridPictureAdapter(mContext, urls,
					1);
			consultDetailImgs.setAdapter(adapter);
			consultDetailImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(mContext,
							ImagePagerActivity.class);
					intent.putExtra("image_paths", urls);
					intent.putExtra("image_index", position);
					// Opened with startActivity, not for a result, so no deletion comes back for
					// these pictures.
					intent.putExtra("from", 1);
					startActivity(intent);
				}
			});
		}
	}
	
	
	@OnClick(R.id.consultMoreQImgBtn)
	private void addImgBtn(View v){
		Intent intent = new Intent(mContext, AddPictureActivity.class);
		// The picked or captured picture comes back to onActivityResult under ADD_IMAGE.
		startActivityForResult(intent, Constant.ADD_IMAGE);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK carries a file path in "pic_path". PHOTO_PICK carries a content Uri, which
		// PictureUtil resolves to a file path.
		if (requestCode == Constant.ADD_IMAGE && data != null) {
			String imagePath = null;
			if (resultCode == RESULT_OK) {
				imagePath = data.getStringExtra("pic_path");
			} else if (resultCode == Constant.PHOTO_PICK) {
				 Uri uri = data.getData();
				 imagePath = PictureUtil.getRealPathFromURI(mContext, uri);
			}
			Log.i("UserConsultDetailActivity", imagePath);
			File file = new File(imagePath);
			imageUpload(file, imagePath);
		}
		
		// Removes the same index from both picture lists, so they stay aligned, then refreshes the
		// pending grid.
		if(requestCode == Constant.PHOTO_VIEW && resultCode == Constant.PHOTO_DELETE && data != null ){
			int position = data.getIntExtra("img_position", -1);
			imgUrls.remove(position);
			imagePaths.remove(position);
			adapter.notifyDataSetChanged();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// 补充上传图片
		private void imageUpload(File imageFile, final String imagePath) {
			// Uploads one picture per call. Only a result code of 1 adds it to the pending lists.
			mDataInterface.consultImageUploads(imageFile,
					new OnResponseListener() {

						@Override
						public void onSuccess(Object t) {
							mLoadingDialog.dismiss();
							if (JsonUtil.getResultCode(t.toString()) == 1) {
								ToastUtil.show(mContext, "图片上传成功！");
								Response response = JSON.parseObject(t.toString(),
										Response.class);
								// The info field holds the stored path, which is later sent in
								// "loadimg".
								String imgPath = response.getInfo().toString();
								Log.e("imgPath", imgPath);
								imgUrls.add(imgPath);
								imagePaths.add(imagePath);
								adapter.notifyDataSetChanged();
							} else {
								ToastUtil.show(mContext, "图片上传失败！图片不得大于10M");
							}
						}

						@Override
						public void onStart() {
							// Replaces mLoadingDialog with a new dialog that carries the upload
							// message. Later requests that show or dismiss mLoadingDialog then use
							// this instance.
							LoadingDialog.Builder builder = new LoadingDialog.Builder(
									mContext);
							builder.setLoadMessage("图片上传中，请稍候...");
							mLoadingDialog = builder.create();
							mLoadingDialog.show();
						}

						@Override
						public void onFailed(int resultCode, String errorMsg) {
							mLoadingDialog.dismiss();
							ToastUtil.show(mContext, errorMsg);
						}
					});
		}
	
	
	@OnClick(R.id.sendMoreQuestionBtn)
	private void sendMoreQuestion(View v){
		// Trimmed first, so input made only of whitespace is rejected as empty.
		moreQuestion = moreQuestionEdt.getEditableText().toString().trim();
		if(TextUtils.isEmpty(moreQuestion)){
			ToastUtil.show(mContext, "请输入您要补充的内容");
		}else{
			// For example, two uploads with paths p1 and p2 give "p1|p2".
			final String loadimg = ListUtils.listToString(imgUrls, "|");
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("id", consultId);
			paramsMap.put("type", String.valueOf(user_mark));
			paramsMap.put("userid", WdfApplication.getLoginUserId());
			paramsMap.put("loadimg", loadimg);
			paramsMap.put("content", moreQuestion);
			Log.e("paramsMap", paramsMap.toString());
			mDataInterface.consultSeekAsk(paramsMap,new OnResponseListener() {
				@Override
				public void onSuccess(Object t) {
					mLoadingDialog.dismiss();
					int result = JsonUtil.getResultCode(t.toString());
					if (result == 1) {
						Response response = JSON.parseObject(t.toString(),
								Response.class);
						long time = response.getTime();
						
						// Built from the sent text, the pictures and the server's time, so the
						// follow-up appears in the list without reloading the detail. It is marked
						// as type 1.
						AnswerInfo question = new AnswerInfo();
						question.setType(1);
						question.setId(consultId);
						question.setContent(moreQuestion);
						question.setPicture(loadimg);
						question.setTime(time);
						// answerList is null when the loaded detail had no answer list.
						if (answerList == null) {
							answerList = new ArrayList<AnswerInfo>();
						}
						answerList.add(question);
						if (answerAdapter == null) {
							answerAdapter = new ConsultAnswerListAdapter(mContext, answerList);
							userConsultAnswerList.setAdapter(answerAdapter);
						} else {
							answerAdapter.notifyDataSetChanged();
						}
						// Sent with this follow-up, so the next one starts without them.
						moreQuestionEdt.setText("");
						imgUrls.clear();
						imagePaths.clear();
						adapter.notifyDataSetChanged();
						// On success the response's info text is passed to ToastUtil.debug.
						ToastUtil.debug(mContext, response.getInfo().toString());
					}else {
						ToastUtil.debug(mContext, "补充提问失败");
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
	}

	@Override
	public void onBackPressed() {
		// Back just finishes this screen.
		finish();
	}

}
