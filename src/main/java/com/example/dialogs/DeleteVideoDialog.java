/*
 * Builds an untitled, white-backed dialog from the delete-video layout. Its only wired control is
 * the title view: tapping it reports a "no" answer to the SaveChanges callback and closes the
 * dialog.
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

public class DeleteVideoDialog extends Dialog {

	public DeleteVideoDialog(Context context, boolean dim, SaveChanges dlgCallback, String title, String message, boolean isDim) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.delete_video_dialog);

		// When dim is true, the dim-behind flag is cleared, so the screen beneath is not darkened.
		if (dim) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}

		getWindow().setBackgroundDrawableResource(R.drawable.white);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		
		final TextView tvTitle = (TextView) findViewById(R.id.dialogTitle);
		tvTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before dismiss and receives the title view itself.
				dlgCallback.onDialogNoPressed(tvTitle);
				DeleteVideoDialog.this.dismiss();
			}
		});
	}

}
