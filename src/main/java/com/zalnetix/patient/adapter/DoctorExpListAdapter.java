/*
 * Shows doctor experience posts with their useful and not-useful vote counts, and lets the user
 * cast one vote per post. A tap on a vote area first checks the item's isVoted flag. It then
 * reports the vote through the optional VoteCallBack, raises the local count, marks the item voted
 * and calls notifyDataSetChanged so the row is rebound with the new number. Vote state lives only
 * in the DoctorExperences objects of the list passed in, so the caller's list reflects every
 * change.
 */
package com.zalnetix.patient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetix.patient.R;
import com.zalnetix.patient.entity.DoctorExperences;
import com.zalnetix.patient.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class DoctorExpListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<DoctorExperences> list;
	private Context mContext;
	/**
	 * Optional; when it is null, votes still update the local counts but nothing else is told
	 * about them.
	 */
	private VoteCallBack mCallBack;

	public DoctorExpListAdapter(Context context, List<DoctorExperences> data) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		list = data;
	}

	public void setVoteCallBack(VoteCallBack callback) {
		mCallBack = callback;
	}

	@Override
	public int getCount() {
		// A null list becomes an empty one, so the view shows no rows.
		if (list == null) {
			list = new ArrayList<DoctorExperences>();
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.doctor_exp_item, parent, false);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DoctorExperences bean = list.get(position);

		holder.disease_name.setText(bean.getName());
		holder.patient_content.setText(bean.getContent());
		
		// Counts are wrapped in parentheses, e.g. good 12 gives (12).
		String usefulNum = "(" + bean.getGood() + ")";
		String unUsefulNum = "(" + bean.getBad() + ")";
		
		SpannableStringBuilder sb_useful = new SpannableStringBuilder(usefulNum.trim());
		SpannableStringBuilder sb_unuseful = new SpannableStringBuilder(unUsefulNum.trim());
		
		// Colour the vote count between the parentheses red
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
		// The span runs from index 1 to length minus 1, which covers just the digits: for (12),
		// with length 4, it spans 1 to 3. trim leaves these strings unchanged because they hold no
		// spaces, so the indexes still match.
		sb_useful.setSpan(fcs, 1, usefulNum.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb_unuseful.setSpan(fcs, 1, unUsefulNum.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		holder.useful_num.setText(sb_useful);
		holder.unuseful_num.setText(sb_unuseful);
		
		holder.useful_vote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isVoted 0 means no vote yet. The callback gets vote 1 for useful and 0 for not
				// useful. Setting isVoted to 1 makes every later tap on either button only show
				// the already-voted toast.
				if (bean.getIsVoted() == 0) {
					if (mCallBack != null) {
						mCallBack.onVote(position, 1);
					}
					bean.setGood(bean.getGood() + 1);
					bean.setIsVoted(1);
					notifyDataSetChanged();
				} else {
					ToastUtil.show(mContext, "您已投过票了");
				}
			}
		});
		
		holder.unuseful_vote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean.getIsVoted() == 0) {
					if (mCallBack != null) {
						mCallBack.onVote(position, 0);
					}
					
					bean.setBad(bean.getBad() + 1);
					bean.setIsVoted(1);
					notifyDataSetChanged();
				} else {
					ToastUtil.show(mContext, "您已投过票了");
				}
			}
		});
		return convertView;
	}

	public interface VoteCallBack {
		public void onVote(int position, int vote);
	}
	
	class ViewHolder {
		@ViewInject(R.id.exp_patientDisease)
		private TextView disease_name;
		
		@ViewInject(R.id.exp_patientContent)
		private TextView patient_content;
		
		@ViewInject(R.id.exp_useful_vote)
		private LinearLayout useful_vote;

		@ViewInject(R.id.exp_unuseful_vote)
		private LinearLayout unuseful_vote;
		
		@ViewInject(R.id.exp_usefulNum)
		private TextView useful_num;
		
		@ViewInject(R.id.exp_unusefulNum)
		private TextView unuseful_num;
	}
}
