/*
 * Lets the user pick a gallery image, either as an original or as a square crop, and hands the
 * result back to the calling screen. The original path confirms through a dialog, picks with
 * PHOTO_PICK and returns the image URI at once. The crop path picks with PHOTO_PICK_CROP and sends
 * that URI to the crop activity, which writes to imageUri. That file is then decoded and saved as
 * PNG into tempFile, and its absolute path is returned in the extra pic_path. tempFile is set once
 * in onCreate, so every save by one instance writes to the same file.
 */
package com.zalnetix.patient.activity.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.zalnetix.patient.R;
import com.zalnetix.patient.activity.base.BaseActivity;
import com.zalnetix.patient.constants.Constant;
import com.zalnetix.patient.utils.PictureUtil;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.widget.CustomDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AddPictureActivity extends BaseActivity {
    private static final String TAG = "AddPictureActivity";
    // 剪切图片宽高
    private static final int CROP_SIZE = 300;
    // 裁剪后输出文件的URI
    private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.png";

    // 裁剪后保存图片的文件
    private File tempFile;
    // 输出文件路径
    private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);

    private Context mContext;

    /**
     * 创建图片文件目录
     * 
     * @return
     */
    private File createFile() {
        // Uses external storage when it is mounted, otherwise the app cache directory; both get a
        // patientapp subfolder, and mkdirs creates any missing parents. The returned File is the
        // folder, not a picture.
        String path = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            path = Environment.getExternalStorageDirectory() + "/patientapp/";
        } else {
            path = this.getCacheDir().getAbsolutePath() + "/patientapp/";
        }
        File f = new File(path);
        if ((null != f) && (!f.exists())) {
            f.mkdirs();
        }
        return f;
    }

    /**
     * 获取照片名称
     * 
     * @return
     */
    private String getPhotoFileName() {
        // The name follows the pattern PNG_yyyyMMdd_HHmmss.png, built from the current time, so
        // two names made within the same second are identical.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'PNG'_yyyyMMdd_HHmmss", Locale.CHINA);
        return dateFormat.format(date) + ".png";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_picture);
        ViewUtils.inject(this);
        mContext = AddPictureActivity.this;
        // Made here, not as a field, since getCacheDir needs the base context attached.
        tempFile = new File(this.createFile(), getPhotoFileName());
    }

    /**
     * 选择原图上传
     * 
     * @param v
     */
    @OnClick(R.id.capture_img)
    private void captureImage(View v) {
        // Shows a size and network warning first. Only the positive button goes on to the gallery;
        // the negative button just closes the dialog.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("原图过大会导致上传缓慢，且会耗费大量流量，建议图片限制在10M以内，"
                + "并在Wifi环境下上传图片。点击确认进入下一步");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, Constant.PHOTO_PICK);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * 从相册中取
     * 
     * @param v
     */
    @OnClick(R.id.pick_img)
    private void pickImage(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Unlike the button above, this goes straight to the gallery and tags the request
        // PHOTO_PICK_CROP, so the chosen image is sent on to cropping.
        startActivityForResult(intent, Constant.PHOTO_PICK_CROP);
    }

    /**
     * 取消
     * 
     * @param v
     */
    @OnClick({ R.id.btn_cancel, R.id.left_back_btn })
    private void cancel(View v) {
        onBackPressed();
    }

    /**
     * activity 返回事件
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches go by requestCode. For 201 and 202, a null Intent leaves this screen open; for
        // 203, a crop that did not answer RESULT_OK does too.
        switch (requestCode) {
            // Returns the picked URI on the launching intent with PHOTO_PICK as the result code
            // rather than RESULT_OK, so the caller must test for that code.
            case Constant.PHOTO_PICK: // 选择原图返回
                if (data != null) {
                    Uri uri = data.getData();
                    // 通过Intent返回图片地址
                    Intent intent = getIntent();
                    intent.setData(uri);
                    setResult(Constant.PHOTO_PICK, intent);
                    finish();
                } else {
                    Log.e(TAG, "数据为空");
                }
                break;
            case Constant.PHOTO_PICK_CROP: // 从相册选择返回
                if (data != null) {
                    Uri uri = data.getData();
                    // The chosen URI goes to the crop step at the fixed 300-pixel size.
                    startPhotoZoom(uri, CROP_SIZE);
                }
                break;
            case Constant.PHOTO_CUT: // 图片剪切返回
                // 解析URl
                if (resultCode == RESULT_OK && imageUri != null) {
                    // Reads from imageUri, not from data, because startPhotoZoom told the crop
                    // activity to write its output to that location.
                    Bitmap bitmap = PictureUtil.decodeUriAsBitmap(mContext, imageUri);
                    savePicture(bitmap);
                }
                break;
        }
        // Runs after the branches, so fragments hosted here still receive their results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片方法
     * 
     * @param uri
     * @param size
     */
    private void startPhotoZoom(Uri uri, int size) {
        // Asks the system crop activity for a 1:1 crop scaled to CROP_SIZE, giving 300 by 300
        // pixels, written as PNG to imageUri; the answer arrives under PHOTO_CUT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, Constant.PHOTO_CUT);
    }

    /**
     * 保存照片文件
     * 
     * @param bmp
     */
    private void savePicture(Bitmap bmp) {
        // Compresses the whole bitmap into memory first, then writes the bytes to tempFile in one
        // call. saved becomes true only after both write and flush succeed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FileOutputStream fos = null;
        boolean saved = false;
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        try {
            fos = new FileOutputStream(tempFile);
            fos.write(baos.toByteArray());
            fos.flush();
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (fos != null) {
                    fos.close();
                }
                // The caller gets the path and the screen closes only when the write above
                // succeeded; otherwise this screen stays open.
                if (saved) {
                    String path = tempFile.getAbsolutePath();
                    Log.i(TAG, path);
                    ToastUtil.show(mContext, "已保存到 patientapp 文件夹下");
                    // 通过Intent返回图片地址
                    Intent intent = getIntent();
                    // The caller reads the file location from the pic_path extra under RESULT_OK,
                    // unlike the original-image branch, which returns a URI.
                    intent.putExtra("pic_path", path);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.show(mContext, "图片保存失败");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller sees the default RESULT_CANCELED.
        finish();
    }
}
