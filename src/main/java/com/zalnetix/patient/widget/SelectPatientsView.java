/*
 * A LinearLayout that shows patients in a grid and reports the user's pick through a listener. It
 * inflates its own layout, injects the annotated views, and binds an adapter to the shared list.
 * Clicking an existing patient removes any new-patient form, then calls onSelected and
 * selectType(1). Clicking the position equal to the list size inflates a form once and passes its
 * holder to initNewPatientView, then calls selectType(2). initPatientsData refills the list in
 * place and refreshes the grid.
 */
package com.zalnetix.patient.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.zalnetix.patient.R;
import com.zalnetix.patient.adapter.PatientsGridAdapter;
import com.zalnetix.patient.entity.PatientBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class SelectPatientsView extends LinearLayout {

	@ViewInject(R.id.apv_title)
	private LinearLayout apv_title;
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The same instance is handed to the adapter, so it is changed in place and never reassigned.
	 */
	private List<PatientBean> list = new ArrayList<PatientBean>();
	@ViewInject(R.id.patients_gv)
	private GridView patients_gv;
	@ViewInject(R.id.patient_info_container)
	private LinearLayout patientInfoContainer;
	
	private PatientsGridAdapter adapter;
	/**
	 * Null whenever the form is not in the container, so it also marks whether the form is
	 * showing.
	 */
	private View newPatient;
	private PatientSelectListener mListener;

	public SelectPatientsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public SelectPatientsView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context){
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		// Passing this as the root attaches the layout's children directly to this view before the
		// fields are injected.
		View view = mInflater.inflate(R.layout.add_patients_layout, this);
		ViewUtils.inject(this, view);
		
		adapter = new PatientsGridAdapter(mContext, list);
		patients_gv.setAdapter(adapter);
		
		patients_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is set before branching, so the new-patient entry is highlighted
				// as well.
				adapter.setSeclection(position);
				adapter.notifyDataSetChanged();
				
				// The item after the last patient is the "new patient" entry
				if (position == list.size()) {
					NewPatientView holder;
					// The form is built only once and its holder kept in the tag, so repeated
					// clicks keep what was typed.
					if (newPatient == null) {
						holder = new NewPatientView();
						patientInfoContainer.removeAllViewsInLayout();
						newPatient = mInflater.inflate(R.layout.patient_info_view, null);
						ViewUtils.inject(holder, newPatient);
						newPatient.setTag(holder);
						patientInfoContainer.addView(newPatient);
					} else {
						holder = (NewPatientView) newPatient.getTag();
					}
					if (mListener != null) {
						mListener.initNewPatientView(holder);
						mListener.selectType(2);
					}
				} else {
					// Dropping the reference means the next click on the new entry builds an empty
					// form.
					if (newPatient != null) {
						patientInfoContainer.removeView(newPatient);
						newPatient = null;
					}
					if (mListener != null) {
						mListener.onSelected(list.get(position));
						mListener.selectType(1);
					}
				}
			}
		});
	}
	
	public void initPatientsData(List<PatientBean> data) {
		// Null or empty data is ignored, so the old patients stay shown; an empty list cannot
		// clear the grid.
		if (data != null && data.size() > 0) {
			if (list.size() > 0) {
				list.clear();
			}
			list.addAll(data);
			adapter.notifyDataSetChanged();
		}
	}
	
	public void setPatientSelectListener(PatientSelectListener lis) {
		this.mListener = lis;
	}
	
	public void hideTitle() {
		apv_title.setVisibility(View.GONE);
	}
	
	public class NewPatientView {
		@ViewInject(R.id.apv_patient_name)
		public EditText apv_patient_name;
		@ViewInject(R.id.apv_patient_male)
		public RadioButton apv_patient_male;
		@ViewInject(R.id.apv_patient_female)
		public RadioButton apv_patient_female;
		@ViewInject(R.id.apv_patient_age)
		public EditText apv_patient_age;
		@ViewInject(R.id.apv_patient_phone)
		public EditText apv_patient_phone;
		@ViewInject(R.id.apv_patient_ID)
		public EditText apv_patient_ID;
		@ViewInject(R.id.apv_patient_ageUnit)
		public Spinner apv_patient_ageUnit;
	}
	
	public static interface PatientSelectListener {
		void onSelected(PatientBean pBean);
		void initNewPatientView(NewPatientView newPatient);
		void selectType(int type);
	}
}
