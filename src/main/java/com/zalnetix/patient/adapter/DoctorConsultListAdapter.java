/*
 * Binds a list of DoctorConsult records to list rows, each showing the patient's question, the
 * doctor's answer and the answer's time. Rows are recycled through a ViewHolder whose fields
 * xUtils injects from the row layout. getView rebinds every field and the click listener on each
 * call, so a recycled row never keeps another item's text. Tapping a row opens
 * UserConsultDetailActivity with the question's id.
 */
package com.zalnetix.patient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetix.patient.R;
import com.zalnetix.patient.activity.user.UserConsultDetailActivity;
import com.zalnetix.patient.entity.DoctorConsult;
import com.zalnetix.patient.utils.DateUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class DoctorConsultListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<DoctorConsult> list;
	private Context mContext;
	private String[] genders = { "女", "男" };

	public DoctorConsultListAdapter(Context context, List<DoctorConsult> data) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// The caller's list is kept by reference, so changes made to it appear after
		// notifyDataSetChanged.
		list = data;
	}

	@Override
	public int getCount() {
		// A null list is swapped for an empty one, so the view shows zero rows and later calls on
		// this adapter do not hit null.
		if (list == null) {
			list = new ArrayList<DoctorConsult>();
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no recycled view, inflate the item layout, inject the holder's views once and store
		// the holder as the view's tag; otherwise reuse the tagged holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.doctor_consult_list_item,
					parent, false);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DoctorConsult doctorConsult = list.get(position);

		final DoctorConsult.QuestionDetail questionDetail = doctorConsult.getQuestion_info();
		final DoctorConsult.AnswerDetail answerDetail = doctorConsult.getAnswer_info();
		// The question line puts sex and age in parentheses before the title, e.g. sex M, age 30,
		// title Cough gives (M 30)Cough.
		holder.patient_question.setText("(" + questionDetail.getSex() + " "
				+ questionDetail.getAge() + ")" + questionDetail.getTitle());
		holder.doctor_answer.setText(answerDetail.getContent());
		holder.doctor_answer_time.setText(DateUtil.getDateToString(answerDetail.getTime()));
		// The listener is replaced on every bind, so a recycled row opens the question of the item
		// now bound to it.
		holder.doctor_consult_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = questionDetail.getId();
				Intent it = new Intent(mContext, UserConsultDetailActivity.class);
				it.putExtra("id", id);
				mContext.startActivity(it);
			}
		});
		return convertView;
	}

	class ViewHolder {

		@ViewInject(R.id.patient_question)
		private TextView patient_question;

		@ViewInject(R.id.doctor_answer)
		private TextView doctor_answer;

		@ViewInject(R.id.doctor_answer_time)
		private TextView doctor_answer_time;

		@ViewInject(R.id.doctor_consult_item)
		private LinearLayout doctor_consult_item;

	}
}
