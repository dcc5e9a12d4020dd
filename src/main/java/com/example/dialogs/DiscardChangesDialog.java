/*
 * Shows a two-button yes/no confirmation with a caller-supplied title and message and reports the
 * choice through a SaveChanges callback. The cancel button calls onDialogNoPressed and the submit
 * button calls onDialogYesPressed, each passing its own view. The dialog then dismisses itself, so
 * the callback always runs before dismissal.
 */
package com.example.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.dialogs.DiscardChangesCallbackClass.SaveChanges;
import com.brabevio.apletv.R;

public class DiscardChangesDialog extends Dialog {

	public DiscardChangesDialog(Context context, boolean dim, SaveChanges dlgCallback, String title, String message, boolean isDim) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.discard_changes_dialog);

		// A true dim clears FLAG_DIM_BEHIND, leaving the content behind the dialog undimmed.
		if (dim) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}

        getWindow().setBackgroundDrawableResource(R.drawable.white);
		// Clearing FLAG_NOT_TOUCH_MODAL makes the window touch-modal, so touches outside it do not
		// pass through to the windows below.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		
		final TextView tvTitle = (TextView) findViewById(R.id.dialogTitle);
        tvTitle.setText(title);
		
		final TextView tvText = (TextView) findViewById(R.id.dialogText);
        tvText.setText(message);

		final TextView tvCancel = (TextView) findViewById(R.id.buttonCancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlgCallback.onDialogNoPressed(tvCancel);
				DiscardChangesDialog.this.dismiss();
			}
		});

        final TextView tvSubmit = (TextView) findViewById(R.id.buttonSubmit);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgCallback.onDialogYesPressed(tvSubmit);
                DiscardChangesDialog.this.dismiss();
            }
        });
        // Cancel gets the "no" string and submit the "yes" string, matching the callbacks they
        // fire.
        tvCancel.setText(context.getString(R.string.general_no));
        tvSubmit.setText(context.getString(R.string.general_yes));


	}

}
