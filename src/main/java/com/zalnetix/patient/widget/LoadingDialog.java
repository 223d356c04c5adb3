package com.zalnetix.patient.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalnetix.patient.R;

/**
 * The spinner dialog shown while a request runs; {@link Builder#setLoadMessage} replaces the
 * layout's default text.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String loadMessage;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setLoadMessage(String loadMessage) {
			this.loadMessage = loadMessage;
			return this;
		}

		public LoadingDialog create() {
			LoadingDialog dialog = new LoadingDialog(context, R.style.loading_dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
			if (loadMessage != null) {
				((TextView) layout.findViewById(R.id.tipTextView)).setText(loadMessage);
			}
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
