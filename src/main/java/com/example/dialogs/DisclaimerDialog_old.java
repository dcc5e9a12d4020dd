/*
 * Builds and shows an AlertDialog around an inflated custom layout, filling its title, optional
 * body and optional button from the arguments. The last created dialog is kept in a field so the
 * button's click handler can dismiss it. Each call to show replaces that field with a new dialog.
 */
package com.example.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevio.apletv.R;

public class DisclaimerDialog_old {

	private AlertDialog dialog;

	public void show(Context context, String title, String content, String btnText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout contentHolder = (LinearLayout) inflater.inflate(R.layout.dialog_custom_layout, null);

		TextView tvTitle = (TextView) contentHolder.findViewById(R.id.title);
		tvTitle.setText(title);
		// Sizes are read as pixel dimensions and applied with COMPLEX_UNIT_PX, so they are not
		// scaled a second time.
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.dialog_custom_title_text_size_big));

		// The inflated layout, with its title and button, is attached whether or not there is
		// content.
		builder.setView(contentHolder);
		// A null content leaves the body view with whatever text the layout defines.
		if (content != null) {
			TextView tvContent = (TextView) contentHolder.findViewById(R.id.body);
			tvContent.setText(content);
			tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.dialog_custom_content_text_size));
		}

		if (btnText != null) {
			TextView btnOK = (TextView) contentHolder.findViewById(R.id.btnPositiv);
			btnOK.setText(btnText);
			btnOK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog field is read at click time, after create below has assigned it.
					dialog.dismiss();
				}
			});
		}
		
		dialog = builder.create();
		// Not cancelable: back presses and outside taps do not close it, so dismissal rests on the
		// button handler set up when btnText was given.
		dialog.setCancelable(false);
		dialog.show();
	}
}
