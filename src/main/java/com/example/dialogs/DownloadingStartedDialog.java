/*
 * Reuses the discard-changes layout to announce a started download with a caller-supplied title
 * and message, offering two choices reported through SaveChanges. The OK button fires
 * onDialogNoPressed and the My Videos button fires onDialogYesPressed, each passing its own view,
 * before the dialog dismisses itself.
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

public class DownloadingStartedDialog extends Dialog {

	public DownloadingStartedDialog(Context context, boolean dim, SaveChanges dlgCallback, String title, String message, boolean isDim) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.discard_changes_dialog);

		// A true dim clears FLAG_DIM_BEHIND, leaving the background undimmed.
		if (dim) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}

        getWindow().setBackgroundDrawableResource(R.drawable.white);
		// Touch-modal window: touches outside the dialog do not reach the windows behind.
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
				DownloadingStartedDialog.this.dismiss();
			}
		});

        final TextView tvSubmit = (TextView) findViewById(R.id.buttonSubmit);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgCallback.onDialogYesPressed(tvSubmit);
                DownloadingStartedDialog.this.dismiss();
            }
        });
        // These labels are fixed literals rather than string resources, so translated string files
        // do not change them.
        tvCancel.setText("OK");
        tvSubmit.setText("My Videos");


	}

}
