/*
 * Lets a logged-in user submit a medical consultation: a condition description, the help wanted,
 * optional uploaded images, and a patient who is either chosen from the saved list or entered as
 * new. Login state picks which layout is shown, first in initViews and later through the local
 * "has_login" and "not_login" broadcasts. Each picked image is uploaded at once. Its returned URL
 * goes into imgUrls and its local path into imagePaths, two lists that stay index-aligned.
 * SelectPatientsView reports the active mode, the chosen bean and the new-patient input fields
 * through the listener callbacks. consult_btn validates these values and then hands them to
 * consultDoctor, which posts the form and opens the wait-reply screen.
 */
package com.zalnetix.patient.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalnetix.patient.R;
import com.zalnetix.patient.WdfApplication;
import com.zalnetix.patient.activity.app.LoginActivity;
import com.zalnetix.patient.activity.app.MainActivity;
import com.zalnetix.patient.activity.app.RegisterActivity;
import com.zalnetix.patient.activity.common.AddPictureActivity;
import com.zalnetix.patient.activity.common.ImagePagerActivity;
import com.zalnetix.patient.activity.common.WaitReplyActivity;
import com.zalnetix.patient.activity.hospital.ServiceTermsActivity;
import com.zalnetix.patient.adapter.GridPictureAdapter;
import com.zalnetix.patient.constants.Constant;
import com.zalnetix.patient.entity.PatientBean;
import com.zalnetix.patient.entity.Response;
import com.zalnetix.patient.interfacz.DataInterface;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.IdCardUtil;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.ListUtils;
import com.zalnetix.patient.utils.PictureUtil;
import com.zalnetix.patient.utils.TextUtil;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.widget.LoadingDialog;
import com.zalnetix.patient.widget.MyTitleBar;
import com.zalnetix.patient.widget.NoScrollGridView;
import com.zalnetix.patient.widget.SelectPatientsView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment hosted by MainActivity, whose data interface and loading dialog it borrows. It also
 * listens to SelectPatientsView to learn which patient mode is active and which fields to read.
 */
@SuppressLint("InflateParams")
public class ConsultFragment extends Fragment implements SelectPatientsView.PatientSelectListener {

    private static final String TAG = "ConsultFragment";
    @ViewInject(R.id.serviceTerms_tv)
    private TextView serviceTerms_tv;
    @ViewInject(R.id.serviceTerms_cb)
    private CheckBox serviceTerms_cb;
    @ViewInject(R.id.userConsultTitleBar)
    private MyTitleBar titleBar;
    @ViewInject(R.id.userConsultLayout)
    private View userConsultLayout;
    @ViewInject(R.id.userLoginLayout)
    private View userLoginLayout;
    @ViewInject(R.id.userConsultApv)
    private SelectPatientsView userConsultApv;
    @ViewInject(R.id.consult_imgs)
    private NoScrollGridView user_imgs;
    @ViewInject(R.id.unlogin_hint)
    private TextView unlogin_hint;
    private Context mContext;
    private GridPictureAdapter adapter;
    /**
     * Local paths shown in the picture grid, kept in step with imgUrls. Entries are appended
     * together only after a successful upload and removed together at the same index on delete, so
     * index i in both lists is the same image.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Built from the login user id plus "patientList", for example user id "42" gives
     * "42patientList". It names the cache entry for that user's patient list.
     */
    private String cacheKey;
    private PatientBean patientBean;
    private DataInterface mDataInterface;
    private LoadingDialog mLoadingDialog;
    private EditText apv_patient_name;
    private EditText apv_patient_phone;
    private RadioButton apv_patient_male;
    private RadioButton apv_patient_female;
    private EditText apv_patient_age;
    private Spinner apv_patient_ageUnit;
    private EditText apv_patient_ID;
    /**
     * Patient mode reported by SelectPatientsView. 0 blocks submission, 1 reads the selected
     * patientBean, and any other value reads the new-patient input fields.
     */
    private int selectType = 0;
    @ViewInject(R.id.consult_desc_edt)
    private EditText consult_desc_edt;
    @ViewInject(R.id.consult_help_edt)
    private EditText consult_help_edt;
    @ViewInject(R.id.consult_btn)
    private Button consult_btn;
    private ArrayList<String> imgUrls = new ArrayList<String>();

    /**
     * Sent as "is_old". consult_btn sets it to 1 for an existing patient and 0 for a newly entered
     * one.
     */
    private int is_old;
    private String consult_des;
    private String consult_help;

    private String patinetAge;
    private String patinetName;
    private int patinetSex;
    private String patinetPhone;
    private String patinetId;
    /**
     * Uploaded image URLs joined with the "|" separator at submission time.
     */
    private String loadimgs = "";
    /**
     * Age unit sent as "age_2". It starts with the default unit, is replaced by the spinner
     * choice, and for an existing patient comes from divideAge.
     */
    private String age_unit = "岁";
    /**
     * Kept as a field so onDestroyView can unregister the same receiver instance.
     */
    private BroadcastReceiver mReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_consult, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills every @ViewInject field and binds the @OnClick methods. It must run before
        // initViews or any other use of those fields.
        ViewUtils.inject(this, getView());
        mContext = getActivity();
        // The cast requires the host to be MainActivity. The dialog reference taken here is later
        // replaced by each request's own dialog in onStart.
        mDataInterface = ((MainActivity) getActivity()).getDataInterface();
        mLoadingDialog = ((MainActivity) getActivity()).getLoadingDialog();
        titleBar.setTitle("咨询");
        titleBar.setLeftBtnVisibility(View.GONE);
        ((Activity) mContext)
                .getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Patient data and the form listeners are set up only when logged in. A logged-out start
        // leaves them for the "has_login" broadcast.
        if (WdfApplication.hasLogin()) {
            userLoginLayout.setVisibility(View.GONE);
            userConsultLayout.setVisibility(View.VISIBLE);
            initAddPatientsView();
        } else {
            userLoginLayout.setVisibility(View.VISIBLE);
            userConsultLayout.setVisibility(View.GONE);
        }
        // Registered in both branches, so a later login or logout still switches the layouts.
        initBroadcast();
    }

    /**
     * 广播接收器
     */
    private void initBroadcast() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager
                .getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("has_login");
        intentFilter.addAction("not_login");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each action repeats the matching branch of initViews. "has_login" also reloads
                // the patient list and rebuilds the grid adapter.
                if (intent.getAction().equals("has_login")) {
                    userLoginLayout.setVisibility(View.GONE);
                    userConsultLayout.setVisibility(View.VISIBLE);
                    initAddPatientsView();
                }
                if (intent.getAction().equals("not_login")) {
                    userLoginLayout.setVisibility(View.VISIBLE);
                    userConsultLayout.setVisibility(View.GONE);
                }
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent inside this app process.
        broadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration made in initBroadcast. The view is injected and a receiver
        // is registered again every time onActivityCreated runs.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    /**
     * 初始化添加患者视图
     */
    private void initAddPatientsView() {
        cacheKey = WdfApplication.getLoginUserId() + "patientList";
        userConsultApv.setPatientSelectListener(this);
        final Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userid", WdfApplication.getLoginUserId());
        // The request is asynchronous. On result code 1 the "info" payload is parsed as a
        // PatientBean array. An empty or null list leaves the view's data and the cache untouched.
        mDataInterface.getPatientList(paramsMap, new OnResponseListener() {
            @Override
            public void onSuccess(Object t) {
                int code = JsonUtil.getResultCode(t.toString());
                if (code == 1) {
                    Response response = JSON.parseObject(t.toString(),
                            Response.class);
                    List<PatientBean> list = JSON.parseArray(response.getInfo()
                            .toString(), PatientBean.class);
                    if (list != null && list.size() > 0) {
                        userConsultApv.initPatientsData(list);
                        WdfApplication.addPatientListToCache(cacheKey, list);
                    }
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailed(int resultCode, String errorMsg) {
                // Failure shows the error message passed to onFailed.
                ToastUtil.show(mContext, errorMsg);
            }
        });

        // The adapter is given the imagePaths list itself, so later adds and removes followed by
        // notifyDataSetChanged refresh the grid.
        adapter = new GridPictureAdapter(mContext, imagePaths, 0);
        user_imgs.setAdapter(adapter);
        user_imgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Passes every path and the tapped index. A PHOTO_DELETE result carrying
                // "img_position" is handled in onActivityResult.
                Intent intent = new Intent(mContext, ImagePagerActivity.class);
                intent.putExtra("image_paths", imagePaths);
                intent.putExtra("image_index", position);
                startActivityForResult(intent, Constant.PHOTO_VIEW);
            }
        });

        // The terms checkbox gates submission. Unchecked makes the button unclickable and gray,
        // checked makes it clickable and light blue.
        serviceTerms_cb
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        consult_btn.setClickable(isChecked);
                        if (!isChecked) {
                            consult_btn.setBackgroundColor(getResources()
                                    .getColor(R.color.line_gray));
                        } else {
                            consult_btn.setBackgroundColor(getResources()
                                    .getColor(R.color.light_blue));
                        }
                    }
                });
        // The terms string holds HTML markup, rendered through Html.fromHtml.
        serviceTerms_tv.setText(Html.fromHtml(getString(R.string.service_terms)));
        serviceTerms_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        ServiceTermsActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * 注册按钮
     */
    @OnClick(R.id.registerBtn)
    private void register(View v) {
        Intent intent = new Intent(mContext, RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * 登录按钮
     */
    @OnClick(R.id.loginBtn)
    private void login(View v) {
        Intent intent = new Intent(mContext, LoginActivity.class);
        startActivityForResult(intent, Constant.LOGIN);
    }

    /**
     * 添加图片
     */
    @OnClick(R.id.addImgBtn)
    private void addUserImg(View v) {
        Intent intent = new Intent(mContext, AddPictureActivity.class);
        startActivityForResult(intent, Constant.ADD_IMAGE);
        // Replaces the default activity transition with a fade for the picker screen.
        getActivity().overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two result shapes give a path. RESULT_OK carries it in the "pic_path" extra, and a
        // Constant.PHOTO_PICK result carries a content Uri that PictureUtil turns into a file
        // path.
        if (requestCode == Constant.ADD_IMAGE && data != null) {
            String imagePath = null;
            if (resultCode == Activity.RESULT_OK) {
                imagePath = data.getStringExtra("pic_path");
            } else if (resultCode == Constant.PHOTO_PICK) {

                Uri uri = data.getData();
                imagePath = PictureUtil.getRealPathFromURI(mContext, uri);

            }
            Log.i(TAG, imagePath);
            File file = new File(imagePath);
            // Upload starts straight away. The grid shows the image only after the server answers
            // with code 1.
            imageUpload(file, imagePath);
        }
        // After a consultation result, the patient list is reloaded only when the new-patient mode
        // (2) was active.
        if (requestCode == Constant.CONSULT) {
            if (selectType == 2) {
                initAddPatientsView();
            }
        }
        // Removes the same index from both parallel lists. For example, deleting position 1 from
        // [a, b, c] leaves [a, c] in imgUrls and in imagePaths.
        if (requestCode == Constant.PHOTO_VIEW && resultCode == Constant.PHOTO_DELETE && data != null) {
            int pos = data.getIntExtra("img_position", -1);
            imgUrls.remove(pos);
            imagePaths.remove(pos);
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 图片上传网络请求
     */
    private void imageUpload(File imageFile, final String imagePath) {
        // onStart replaces mLoadingDialog with a new dialog. onSuccess and onFailed then dismiss
        // whichever dialog that field holds.
        mDataInterface.consultImageUploads(imageFile,
                new OnResponseListener() {
                    @Override
                    public void onSuccess(Object t) {
                        mLoadingDialog.dismiss();
                        int code = JsonUtil.getResultCode(t.toString());
                        if (code == 1) {
                            ToastUtil.show(mContext, "图片上传成功！");
                            Response response = JSON.parseObject(t.toString(),
                                    Response.class);
                            // On success the "info" payload is the uploaded image's URL.
                            String imgUrl = response.getInfo().toString();
                            Log.e("imgUrl", imgUrl);
                            // Both lists grow together so that their indexes stay aligned.
                            imgUrls.add(imgUrl);
                            imagePaths.add(imagePath);
                            adapter.notifyDataSetChanged();
                        } else {
                            // Any code other than 1 shows an upload-failure toast that mentions a
                            // size limit.
                            ToastUtil.show(mContext, "图片上传失败！图片不得大于10M");
                        }
                    }

                    @Override
                    public void onStart() {
                        LoadingDialog.Builder builder = new LoadingDialog.Builder(
                                mContext);
                        builder.setLoadMessage("图片上传中，请稍候...");
                        mLoadingDialog = builder.create();
                        mLoadingDialog.show();
                    }

                    @Override
                    public void onFailed(int resultCode, String errorMsg) {
                        mLoadingDialog.dismiss();
                        ToastUtil.show(mContext, "图片上传失败！");
                    }
                });
    }

    @Override
    public void onSelected(PatientBean bean) {
        // Stores the chosen saved patient, which consult_btn reads when selectType is 1.
        patientBean = bean;
    }

    @Override
    public void initNewPatientView(SelectPatientsView.NewPatientView holder) {
        // Holds on to the new-patient input widgets so that consult_btn can read them when the
        // mode is neither 0 nor 1.
        apv_patient_name = holder.apv_patient_name;
        apv_patient_phone = holder.apv_patient_phone;
        apv_patient_male = holder.apv_patient_male;
        apv_patient_female = holder.apv_patient_female;
        apv_patient_age = holder.apv_patient_age;
        apv_patient_ageUnit = holder.apv_patient_ageUnit;
        apv_patient_ID = holder.apv_patient_ID;
        initSpinner(apv_patient_ageUnit);
    }

    /**
     * 初始化年龄单位
     */
    private void initSpinner(Spinner spinner) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The spinner position indexes R.array.unit_list, so the spinner entries must
                // follow that array's order.
                String units[] = getResources().getStringArray(
                        R.array.unit_list);
                age_unit = units[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void selectType(int type) {
        // Sets the mode that consult_btn uses to choose which patient data to send.
        selectType = type;
    }

    /**
     * 网络请求咨询接口
     */
    @OnClick(R.id.consult_btn)
    private void consult_btn(View v) {
        // Checks run in a fixed order: description, wanted help, patient mode, then the fields of
        // that mode. The first failure shows a toast and stops without sending.
        consult_des = consult_desc_edt.getEditableText().toString().trim();
        if (TextUtils.isEmpty(consult_des)) {
            ToastUtil.show(mContext, "请输入您的病情描述");
        } else {
            consult_help = consult_help_edt.getEditableText().toString().trim();
            if (TextUtils.isEmpty(consult_help)) {
                ToastUtil.show(mContext, "请输入您想要得到的帮助");
            } else {
                // Joined before the patient checks, so a failed check still leaves loadimgs
                // updated.
                loadimgs = ListUtils.listToString(imgUrls, "|");
                if (selectType == 0) {
                    ToastUtil.show(mContext, "请选择或添加一个患者");
                } else {
                    // For a saved patient the fields come from patientBean. divideAge's element 0
                    // becomes the age value and element 1 the unit, overriding any spinner choice.
                    if (selectType == 1) {
                        is_old = 1;
                        patinetSex = patientBean.getSex();
                        patinetPhone = patientBean.getPhone();
                        patinetName = patientBean.getName();
                        patinetId = patientBean.getCode_id();
                        patinetAge = TextUtil.divideAge(patientBean.getAge())[0];
                        age_unit = TextUtil.divideAge(patientBean.getAge())[1];
                    } else {
                        // New patient: every field is read from the inputs, trimmed, and checked
                        // below.
                        is_old = 0;
                        patinetName = apv_patient_name.getEditableText()
                                .toString().trim();
                        patinetPhone = apv_patient_phone.getEditableText()
                                .toString().trim();
                        patinetAge = apv_patient_age.getEditableText()
                                .toString().trim();
                        patinetId = apv_patient_ID.getEditableText().toString()
                                .trim();
                        // Built before the emptiness check, but isCorrect is reached only once
                        // patinetId is non-empty.
                        IdCardUtil idCardUtil = new IdCardUtil(patinetId);

                        if (TextUtils.isEmpty(patinetName)) {
                            ToastUtil.show(mContext, "请输入患者姓名");
                            return;
                        }
                        // Only the length is tested. A trimmed phone of exactly 11 characters
                        // passes, while 10 or 12 characters fail.
                        if (TextUtils.isEmpty(patinetPhone)
                                || patinetPhone.length() != 11) {
                            ToastUtil.show(mContext, "请输入正确的患者手机号码！");
                            return;
                        } else if (!apv_patient_male.isChecked()
                                && !apv_patient_female.isChecked()) {
                            ToastUtil.show(mContext, "请选择性别！");
                            return;
                        } else if (TextUtils.isEmpty(patinetAge)) {
                            ToastUtil.show(mContext, "请输入年龄！");
                            return;
                        } else if (TextUtils.isEmpty(patinetId)) {
                            ToastUtil.show(mContext, "请输入身份证号码！");
                            return;
                        } else if (idCardUtil.isCorrect() != IdCardUtil.OK) {
                            ToastUtil.show(mContext, idCardUtil.getErrMsg());
                            return;
                        } else if (apv_patient_male.isChecked()) {
                            patinetSex = 1;
                        } else if (apv_patient_female.isChecked()) {
                            patinetSex = 0;
                        }
                    }
                    // Reached directly in mode 1, or in the new-patient mode once every check has
                    // passed without returning.
                    consultDoctor();
                }
            }
        }
    }

    /**
     * 咨询网络请求
     */
    private void consultDoctor() {
        // Builds the form from the values consult_btn has just set, so it must be called only
        // after them. "source_id" is fixed at 6 and "doctor_id" is sent empty.
        final Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("is_old", String.valueOf(is_old));
        paramsMap.put("userid", WdfApplication.getLoginUserId());
        paramsMap.put("loadimg", loadimgs);
        paramsMap.put("source_id", String.valueOf(6));
        paramsMap.put("sex", String.valueOf(patinetSex));
        // Age is sent as a value ("age_1") and a unit ("age_2").
        paramsMap.put("age_1", patinetAge);
        paramsMap.put("age_2", age_unit);
        paramsMap.put("phone", patinetPhone);
        paramsMap.put("problemDescription", consult_des);
        paramsMap.put("bangzhu", consult_help);
        paramsMap.put("user_name", patinetName);
        paramsMap.put("doctor_id", "");
        paramsMap.put("code_id", patinetId);
        Log.d(TAG, paramsMap.toString());
        mDataInterface.consultDoctor(paramsMap, new OnResponseListener() {
            @Override
            public void onSuccess(Object t) {
                // On code 1 the host activity starts WaitReplyActivity with "from" set to 0 and
                // request code Constant.CONSULT.
                mLoadingDialog.dismiss();
                int code = JsonUtil.getResultCode(t.toString());
                if (code == 1) {
                    Response response = JSON.parseObject(t.toString(),
                            Response.class);
                    ToastUtil.debug(mContext, response.getInfo().toString());
                    Intent intent = new Intent(getActivity(), WaitReplyActivity.class);
                    intent.putExtra("from", 0);
                    getActivity().startActivityForResult(intent, Constant.CONSULT);
                } else {
                    ToastUtil.debug(mContext, "咨询失败");
                }
            }

            @Override
            public void onStart() {
                // Same dialog pattern as the image upload: a new dialog is created here and
                // dismissed in onSuccess or onFailed.
                LoadingDialog.Builder builder = new LoadingDialog.Builder(
                        mContext);
                builder.setLoadMessage("咨询提交中，请稍候...");
                mLoadingDialog = builder.create();
                mLoadingDialog.show();
            }

            @Override
            public void onFailed(int resultCode, String errorMsg) {
                mLoadingDialog.dismiss();
                // Shows the error message passed to onFailed. The dialog has already been
                // dismissed above.
                ToastUtil.show(mContext, errorMsg);
            }
        });
    }

}
