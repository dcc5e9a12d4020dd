/*
 * Reuses the discard-changes layout to present a download error with a caller-supplied title and
 * message and two choices reported through SaveChanges. Cancel fires onDialogNoPressed and submit
 * fires onDialogYesPressed, each with its own view, before the dialog dismisses itself.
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

public class DownloadErrorDialog extends Dialog {

	public DownloadErrorDialog(Context context, boolean dim, SaveChanges dlgCallback, String title, String message, boolean isDim) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.discard_changes_dialog);

		// A true dim clears the dim-behind flag, so the screen underneath is not darkened.
		if (dim) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}

        getWindow().setBackgroundDrawableResource(R.drawable.white);
		// Making the window touch-modal keeps outside touches from reaching the windows behind it.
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
				DownloadErrorDialog.this.dismiss();
			}
		});

        final TextView tvSubmit = (TextView) findViewById(R.id.buttonSubmit);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgCallback.onDialogYesPressed(tvSubmit);
                DownloadErrorDialog.this.dismiss();
            }
        });
        // Labels come from the back and right_text string resources, so the no callback is tied to
        // the back label and the yes callback to right_text.
        tvCancel.setText(context.getString(R.string.back));
        tvSubmit.setText(context.getString(R.string.right_text));


	}

}
