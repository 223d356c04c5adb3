/*
 * Keeps a grid of picked pictures in step with their uploaded server paths. add() opens the
 * picker, the host activity forwards its results to onActivityResult, which uploads a chosen file
 * or drops a deleted one, and urls() gives the server paths to the form. Two lists share one index
 * per picture: imagePaths feeds the adapter and the pager, and imgUrls feeds urls(). A picture
 * enters both lists only after the server answers with result code 1, and a delete removes it from
 * both, so the lists keep the same length.
 */
package com.zalnetix.patient.activity.doctor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.activity.common.AddPictureActivity;
import com.zalnetix.patient.activity.common.ImagePagerActivity;
import com.zalnetix.patient.adapter.GridPictureAdapter;
import com.zalnetix.patient.constants.Constant;
import com.zalnetix.patient.entity.Response;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.ListUtils;
import com.zalnetix.patient.utils.PictureUtil;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.widget.LoadingDialog;
import com.zalnetix.patient.widget.NoScrollGridView;

import java.io.File;
import java.util.ArrayList;

/**
 * 病历图片：the picture part of the doctor screens' forms, as ConsultFragment has it. A picture comes
 * from AddPictureActivity (request 2), is uploaded and shown in the grid; a tap opens ImagePagerActivity
 * (516), and a picture deleted there (517) leaves the grid.
 */
class PictureGrid {

	private final BaseActivity activity;
	/** true: appointment uploads; false: consult uploads */
	private final boolean appoint;
	/**
	 * Local file paths, shown in the grid and handed to the pager; entry i belongs to the same
	 * picture as imgUrls entry i.
	 */
	private final ArrayList<String> imagePaths = new ArrayList<String>();
	/**
	 * Server paths returned by the uploads, in the same order as imagePaths.
	 */
	private final ArrayList<String> imgUrls = new ArrayList<String>();
	private final GridPictureAdapter adapter;
	/**
	 * Created anew in each upload's onStart and dismissed by that upload's success or failure
	 * callback.
	 */
	private LoadingDialog mLoadingDialog;

	PictureGrid(final BaseActivity activity, NoScrollGridView grid, boolean appoint) {
		this.activity = activity;
		this.appoint = appoint;
		adapter = new GridPictureAdapter(activity, imagePaths, 0);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, ImagePagerActivity.class);
				// The pager gets the local paths and the tapped position; the position it sends
				// back on delete is used as an index into both lists.
				intent.putExtra("image_paths", imagePaths);
				intent.putExtra("image_index", position);
				activity.startActivityForResult(intent, Constant.PHOTO_VIEW);
			}
		});
	}

	/** 添加图片 */
	void add() {
		activity.startActivityForResult(new Intent(activity, AddPictureActivity.class), Constant.ADD_IMAGE);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/** The uploaded pictures' server paths, joined by "|". */
	String urls() {
		return ListUtils.listToString(imgUrls, "|");
	}

	void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picked picture comes back in two forms: RESULT_OK carries a file path in "pic_path",
		// and the PHOTO_PICK result code carries a content Uri that is turned into a file path
		// first. Any other result code, or a null intent, uploads nothing.
		if (requestCode == Constant.ADD_IMAGE && data != null) {
			if (resultCode == Activity.RESULT_OK) {
				imageUpload(data.getStringExtra("pic_path"));
			} else if (resultCode == Constant.PHOTO_PICK) {
				imageUpload(PictureUtil.getRealPathFromURI(activity, data.getData()));
			}
		}
		// 517：图片在预览中被删除
		if (requestCode == Constant.PHOTO_VIEW && resultCode == Constant.PHOTO_DELETE && data != null) {
			int pos = data.getIntExtra("img_position", -1);
			// The same index is removed from both lists so that later entries stay aligned.
			imgUrls.remove(pos);
			imagePaths.remove(pos);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Uploads one file to the endpoint chosen by appoint and shows a loading dialog while it runs;
	 * a failed request or any result code other than 1 only shows a toast, so both lists stay
	 * unchanged.
	 */
	private void imageUpload(final String imagePath) {
		OnResponseListener listener = new OnResponseListener() {
			@Override
			public void onSuccess(Object t) {
				mLoadingDialog.dismiss();
				if (JsonUtil.getResultCode(t.toString()) == 1) {
					ToastUtil.show(activity, "图片上传成功！");
					Response response = JSON.parseObject(t.toString(), Response.class);
					// The response's info field is stored as the picture's server path, at the
					// same index as the local path added next.
					imgUrls.add(response.getInfo().toString());
					imagePaths.add(imagePath);
					adapter.notifyDataSetChanged();
				} else {
					ToastUtil.show(activity, "图片上传失败！图片不得大于10M");
				}
			}

			@Override
			public void onStart() {
				LoadingDialog.Builder builder = new LoadingDialog.Builder(activity);
				builder.setLoadMessage("图片上传中，请稍候...");
				mLoadingDialog = builder.create();
				mLoadingDialog.show();
			}

			@Override
			public void onFailed(int resultCode, String errorMsg) {
				mLoadingDialog.dismiss();
				ToastUtil.show(activity, "图片上传失败！");
			}
		};
		// Both endpoints take the same file and the same listener, so their replies are handled
		// alike.
		if (appoint) {
			activity.getDataInterface().appointImageUploads(new File(imagePath), listener);
		} else {
			activity.getDataInterface().consultImageUploads(new File(imagePath), listener);
		}
	}
}
