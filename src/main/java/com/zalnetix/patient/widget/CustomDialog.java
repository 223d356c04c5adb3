package com.zalnetix.patient.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalnetix.patient.R;

/**
 * The app's prompt dialog: a title, a message, a confirm button and an optional cancel button,
 * built with {@link Builder}.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * A button given a null listener just closes the dialog; without setNegativeButton the cancel
	 * button is hidden.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(positiveButtonText), listener);
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getString(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.dialog_style);
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);

			Button confirmBtn = (Button) layout.findViewById(R.id.confirm_btn);
			confirmBtn.setText(positiveButtonText);
			confirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (positiveButtonClickListener != null) {
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					} else {
						dialog.dismiss();
					}
				}
			});

			Button cancelBtn = (Button) layout.findViewById(R.id.cancel_btn);
			if (negativeButtonText == null) {
				cancelBtn.setVisibility(View.GONE);
			} else {
				cancelBtn.setText(negativeButtonText);
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (negativeButtonClickListener != null) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						} else {
							dialog.dismiss();
						}
					}
				});
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
