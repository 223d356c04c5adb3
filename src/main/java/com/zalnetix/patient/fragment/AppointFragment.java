/*
 * Shows a paged, filterable list of doctors for Config.HOSPITAL_ID, loaded through the host
 * MainActivity's DataInterface. onActivityCreated first requests the office list, whose result is
 * posted to handler to build the office and position spinners, and then requests page 1 of doctors
 * with no filters. Every doctor request goes through setResultListView, which takes the filters as
 * arguments and writes the response into list and all_num. Spinner picks, a search result and a
 * pull-down refresh each restart at page 1 using the stored office and position, while the footer
 * asks for the next page.
 */
package com.zalnetix.patient.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalnetix.patient.R;
import com.zalnetix.patient.activity.app.MainActivity;
import com.zalnetix.patient.activity.doctor.SearchDoctorActivity;
import com.zalnetix.patient.adapter.DoctorListAdapter;
import com.zalnetix.patient.constants.Config;
import com.zalnetix.patient.entity.Doctor;
import com.zalnetix.patient.entity.OfficeItem;
import com.zalnetix.patient.entity.Response;
import com.zalnetix.patient.interfacz.DataInterface;
import com.zalnetix.patient.interfacz.OnResponseListener;
import com.zalnetix.patient.utils.JsonUtil;
import com.zalnetix.patient.utils.ToastUtil;
import com.zalnetix.patient.widget.LoadingDialog;
import com.zalnetix.patient.widget.MyTitleBar;
import com.zalnetix.patient.widget.refresh.PullToRefreshBase;
import com.zalnetix.patient.widget.refresh.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能:预约挂号frag
 */
@SuppressLint("InflateParams")
public class AppointFragment extends Fragment implements
    PullToRefreshBase.OnRefreshListener<ListView>
{
  private static final String TAG = "AppointFragment";
  @ViewInject(R.id.registrationTitleBar)
  private MyTitleBar titleBar;
  @ViewInject(R.id.doctorOffice_sp)
  private Spinner doctorOffice_sp;
  @ViewInject(R.id.doctorPosition_sp)
  private Spinner doctorPosition_sp;
  @ViewInject(R.id.doctor_results_lv)
  private PullToRefreshListView mPullToRefreshListView;
  private Context mContext;

  private ArrayAdapter<String> officeSpAdapter;
  /**
   * officeNameList holds the spinner labels in the same order as officeList, so one spinner
   * position indexes both lists.
   */
  private List<String> officeNameList = new ArrayList<String>();
  private List<OfficeItem> officeList = new ArrayList<OfficeItem>();
  private ArrayAdapter<String> positionSpAdapter;
  private List<String> positionList = new ArrayList<String>();

  private DataInterface mDataInterface;
  private LoadingDialog mLoadingDialog;
  private LayoutInflater mInflater;
  private DoctorListAdapter mDoctorListAdapter;
  private View footer;

  /**
   * page is the last page requested, and num is the fixed page size sent with every doctor
   * request.
   */
  private int page = 1;
  private int num = 10;

  /**
   * A null filter is passed on as a null map value, but the office "all" entry stores an empty
   * string instead of null.
   */
  private String doctor_office_id = null;// 按科室查询
  private String docotr_position = null;// 按职位查询
  private String doctor_name = null;// 按姓名查询

  private List<Doctor> list = new ArrayList<Doctor>();
  /**
   * all_num is the total from the last successful response, and the footer compares it with page *
   * num. Before any response it is 0, so a footer click reports that everything is loaded.
   */
  private int all_num = 0;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_appoint, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    ViewUtils.inject(this, getView());
    mContext = getActivity();
    mInflater = LayoutInflater.from(mContext);
    // The host must be MainActivity, because these casts throw for any other activity.
    mDataInterface = ((MainActivity) getActivity()).getDataInterface();
    mLoadingDialog = ((MainActivity) getActivity()).getLoadingDialog();
    // set titleBar
    titleBar.setTitle("预约挂号");
    titleBar.setLeftBtnVisibility(View.GONE);

    // initSpinners only starts the office request, and its result arrives later through handler.
    // The first doctor request from initListView can therefore return before the spinners exist.
    initSpinners();
    initListView();
  }

  private void initListView()
  {
    ListView mListView = mPullToRefreshListView.getRefreshableView();
    // init listView footer
    footer = LayoutInflater.from(mContext).inflate(R.layout.list_footer_view,
        null);
    // The footer is the next-page control, and each doctor response shows or hides it.
    footer.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Loads the next page only while rows remain, with the filters of the rows shown. ++page
        // advances the field before the request is made.
        if (page * num < all_num)// 还有更多数据，加载下一页
        {
          // With num 10 and all_num 25, the first click requests page 2 (10 < 25) and the second
          // requests page 3 (20 < 25). A third click sees 30 ≥ 25 and shows the toast instead.
          setResultListView(++page, num, doctor_office_id, docotr_position,
              doctor_name, null);
        }
        else
        {
          ToastUtil.show(mContext, "已全部加载完毕");
        }
      }
    });
    // addFooterView is called before setAdapter, which older ListView versions require.
    mListView.addFooterView(footer);

    // list is the instance handed to the adapter. Later code only clears and refills it in place
    // and never reassigns it.
    mDoctorListAdapter = new DoctorListAdapter(mContext, list);
    mListView.setAdapter(mDoctorListAdapter);
    // set listView interface
    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    // Only the header's loading labels are set, because PULL_FROM_START allows pulling from the
    // top only.
    mPullToRefreshListView.getLoadingLayoutProxy(true, false)
        .setLastUpdatedLabel("下拉刷新");
    mPullToRefreshListView.getLoadingLayoutProxy(true, false)
        .setPullLabel("");
    mPullToRefreshListView.getLoadingLayoutProxy(true, false)
        .setRefreshingLabel("正在刷新");
    mPullToRefreshListView.getLoadingLayoutProxy(true, false)
        .setReleaseLabel("放开以刷新");
    // After the listener is set, the first request asks for page 1 with every filter null and no
    // refreshView, so the loading dialog is shown.
    mPullToRefreshListView.setOnRefreshListener(this);
    // set result listView
    setResultListView(page, num, null, null, null, null);
  }

  /** 初始化科室与职务Spinners */
  private void initSpinners()
  {
    Map<String, String> paramsMap = new HashMap<String, String>();
    paramsMap.put("hid", Config.HOSPITAL_ID);
    // Only a result code of 1 with a non-empty list reaches handler. An error code or an empty
    // list leaves the office spinner without an adapter, and a failure just shows the message.
    mDataInterface.officeList(paramsMap, new OnResponseListener()
    {

      @Override
      public void onSuccess(Object t)
      {
        if (JsonUtil.getResultCode(t.toString()) == 1)
        {
          Response response = JSON.parseObject(t.toString(), Response.class);
          List<OfficeItem> list = JSON.parseArray(response.getInfo()
              .toString(), OfficeItem.class);
          if (list != null && list.size() > 0)
          {
            // Posting through handler makes the spinner setup run on the looper of the thread that
            // created the fragment, not directly inside this callback.
            Message msg = handler.obtainMessage();
            msg.obj = list;
            msg.sendToTarget();
          }
        }
      }

      @Override
      public void onStart()
      {

      }

      @Override
      public void onFailed(int resultCode, String errorMsg)
      {
        ToastUtil.show(mContext, errorMsg);
      }
    });

  }

  // 将officeItem对象转为name字符串
  private List<String> getOfficeNameList(List<OfficeItem> list)
  {
    // Maps each office to its name in the same order, so names and offices line up by index.
    List<String> nameList = new ArrayList<String>();
    for (OfficeItem item : list)
    {
      nameList.add(item.getOffice_name());
    }
    return nameList;
  }

  @SuppressLint("HandlerLeak")
  private Handler handler = new Handler()
  {
    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(android.os.Message msg)
    {
      // officeList is replaced by the posted list, and that list is then changed in place by the
      // insert below.
      officeList = (List<OfficeItem>) msg.obj;
      // Starting a fresh name list keeps the names and offices the same length if this handler
      // runs again.
      if (officeNameList.size() > 0)
      {
        officeNameList = new ArrayList<String>();
      }
      // add null item
      OfficeItem null_item = new OfficeItem();
      // An "all offices" entry goes in at index 0 with an empty office id, so choosing it sends
      // office as an empty string, not null. For example, three offices become four entries, and
      // position 2 then picks the second office.
      null_item.setOffice_name("全部科室");
      null_item.setOffice_id("");
      officeList.add(0, null_item);
      officeNameList.addAll(getOfficeNameList(officeList));

      // Both overrides read the officeNameList field rather than the list given to the
      // constructor. getDropDownView inflates a new row on each call and ignores convertView.
      officeSpAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_checked_item, officeNameList)
          {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
              View view = mInflater.inflate(R.layout.spinner_list_item, parent, false);
              TextView spinner_list_item = (TextView) view.findViewById(R.id.spinner_list_item);
              spinner_list_item.setText(officeNameList.get(position));

              return view;
            }

            @Override
            public int getCount()
            {
              return officeNameList.size();
            }
          };
      officeSpAdapter.setDropDownViewResource(R.layout.spinner_list_item);

      doctorOffice_sp.setAdapter(officeSpAdapter);
      doctorOffice_sp.setSelection(0, true);
      doctorOffice_sp
          .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
          {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id)
            {
              // position indexes officeList directly, which works because index 0 is the inserted
              // entry in both lists. A new office keeps the position filter but passes null for
              // name.
              doctor_office_id = officeList.get(position).getOffice_id();
              // 按科室搜索
              page = 1;
              setResultListView(page, num, doctor_office_id, docotr_position,
                  null, null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
              return;
            }
          });

      // ----------------------------------------
      positionList = Arrays.asList(mContext.getResources().getStringArray(
          R.array.position_list));

      // positionList comes from a resource array as a fixed-size list, and entry 0 is treated as
      // no position filter.
      positionSpAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_checked_item, positionList)
          {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
              View view = mInflater.inflate(R.layout.spinner_list_item, parent, false);
              TextView spinner_list_item = (TextView) view.findViewById(R.id.spinner_list_item);
              spinner_list_item.setText(positionList.get(position));

              return view;
            }
          };
      positionSpAdapter.setDropDownViewResource(R.layout.spinner_list_item);
      doctorPosition_sp.setAdapter(positionSpAdapter);
      doctorPosition_sp.setSelection(0, true);
      doctorPosition_sp
          .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
          {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id)
            {
              // The chosen label itself is sent as the position filter, and position 0 clears the
              // filter to null.
              if (position == 0)// 全部职务
              {
                docotr_position = null;
              }
              else
              {
                docotr_position = positionList.get(position);
              }
              // 按职务搜索
              page = 1;
              setResultListView(page, num, doctor_office_id, docotr_position,
                  null, null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
              return;
            }
          });
    }
  };

  @OnClick(R.id.actionImgBtn_search)
  private void SearchDoctor(View v)
  {
    Intent intent = new Intent(getActivity(), SearchDoctorActivity.class);
    startActivityForResult(intent, 1);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null)
    {
      String search_word = data.getStringExtra("search_word");
      // An empty search word is ignored. Paging keeps the name; spinner and refresh calls pass
      // null for name, which drops it.
      if (!TextUtils.isEmpty(search_word))
      {
        page = 1;
        doctor_name = search_word;
        setResultListView(page, num, doctor_office_id, docotr_position,
            doctor_name, null);
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /** 生成结果列表 */
  private void setResultListView(final int page, int num,
      String office, String position, String name,
      final PullToRefreshBase<ListView> refreshView)
  {
    // Every argument is put into the map even when it is null, because HashMap accepts null
    // values, so an unset filter is passed on as a null entry.
    Map<String, String> paramsMap = new HashMap<String, String>();
    paramsMap.put("hid", Config.HOSPITAL_ID);
    paramsMap.put("page", String.valueOf(page));
    paramsMap.put("num", String.valueOf(num));
    paramsMap.put("office", office);
    paramsMap.put("position", position);
    paramsMap.put("name", name);
    // Recording name here lets the footer's next-page request repeat the same name filter as the
    // rows now shown.
    doctor_name = name;
    Log.e("doctorList", paramsMap.toString());
    mDataInterface.doctorList(paramsMap, new OnResponseListener()
    {
      @Override
      public void onStart()
      {
        // A pull-to-refresh already shows its own header, so the dialog appears only for requests
        // without refreshView, and only if it is not already showing.
        if (refreshView == null)
        {
          if (!mLoadingDialog.isShowing())
          {
            mLoadingDialog.show();
          }
        }
      }

      @Override
      public void onSuccess(Object t)
      {
        // The dialog is dismissed on every outcome, including refreshes that never showed it.
        mLoadingDialog.dismiss();
        int result = JsonUtil.getResultCode(t.toString());
        if (result == 1)
        {
          Response response = JSON
              .parseObject(t.toString(), Response.class);

          // all_num updates on each successful response, even when the data is empty, which
          // changes what the footer allows next.
          all_num = response.getAll_num();
          Log.e(TAG, "总数量： —————" + all_num);
          List<Doctor> data = JSON.parseArray(response.getInfo()
              .toString(), Doctor.class);

          if (data != null && data.size() > 0)
          {
            footer.setVisibility(View.VISIBLE);
            // Page 1 replaces the rows and later pages append. An empty result hides the footer,
            // and on page 1 clears the rows.
            if (page == 1)// 刚查询，清空数据
            {
              list.clear();
            }
            list.addAll(data);
            mDoctorListAdapter.notifyDataSetChanged();

            // if is refresh,show toast
            if (refreshView != null)
            {
              ToastUtil.show(mContext, "刷新完成！");
            }
          }
          else
          {
            if (page == 1)
            {
              list.clear();
              mDoctorListAdapter.notifyDataSetChanged();
            }
            footer.setVisibility(View.GONE);
            ToastUtil.show(mContext, "很抱歉，未能找到相关医生");
          }
        }
        else
        {
          // 数据获取出错,隐藏更多
          footer.setVisibility(View.GONE);
          // On an error code the rows already shown stay as they were, and only the footer is
          // hidden.
          ToastUtil.debug(mContext, "数据获取出错");
        }

        // 刷新完成后，停止刷新
        if (refreshView != null)
        {
          // onRefreshComplete runs after success, after an error code and in onFailed, so the pull
          // header never stays spinning.
          refreshView.onRefreshComplete();
        }
      }

      @Override
      public void onFailed(int resultCode, String errorMsg)
      {
        mLoadingDialog.dismiss();
        // A failed request hides the footer and leaves the rows as they are.
        footer.setVisibility(View.GONE);
        ToastUtil.show(mContext, errorMsg);
        // 刷新完成后，停止刷新
        if (refreshView != null)
        {
          refreshView.onRefreshComplete();
        }
      }
    });

  }

  @Override
  public void onRefresh(PullToRefreshBase<ListView> refreshView)
  {
    // Do work to refresh the list here.
    if (refreshView.isHeaderShown())
    {
      // Only a header pull reloads. It requests page 1 with the stored office and position and a
      // null name, and it passes refreshView so no dialog is shown and a toast confirms success.
      page = 1;
      setResultListView(page, num, doctor_office_id, docotr_position,
          null, refreshView);
    }
  }

}
