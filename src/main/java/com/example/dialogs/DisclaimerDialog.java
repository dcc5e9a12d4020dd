/*
 * Shows an informational dialog with a caller-supplied title and message and a single OK button
 * that only dismisses it. No callback is involved, so the caller is not told when it closes.
 */
package com.example.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brabevio.apletv.R;

public class DisclaimerDialog extends Dialog {

	public DisclaimerDialog(Context context, boolean dim, String title, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.disclaimer_dialog_layout);

		// A true dim clears FLAG_DIM_BEHIND, so the background is not darkened.
		if (dim) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}

        getWindow().setBackgroundDrawableResource(R.drawable.white);
		// Clearing FLAG_NOT_TOUCH_MODAL keeps outside touches from reaching the windows behind.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		
		final TextView tvTitle = (TextView) findViewById(R.id.dialogTitle);
        tvTitle.setText(title);
		
		final TextView tvText = (TextView) findViewById(R.id.dialogText);
        tvText.setText(message);

		final TextView tvOK = (TextView) findViewById(R.id.button);
		tvOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                DisclaimerDialog.this.dismiss();
			}
		});
        // The OK label comes from string resources, not from the arguments.
        tvOK.setText(context.getString(R.string.general_ok));

	}

}
