/*
 * Lists the given tabs in a dialog and reports the user's choice through TabsInterface. A
 * TabAdapter fills the list from the tabs and the active WebView's tag. Tapping a row passes the
 * list and position to onDialogItemClick, and the Cancel button calls onDialogCancelPressed;
 * either path then dismisses the dialog.
 */
package com.example.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.apletv.adapters.TabAdapter;
import com.example.apletv.model.Tab;
import com.example.dialogs.TabsCallback.TabsInterface;
import com.brabevio.apletv.R;

import java.util.ArrayList;

public class TabsDialog extends Dialog {

	public TabsDialog(Context context, boolean dim, TabsInterface dlgCallback, String title, String message, boolean isDim, ArrayList<Tab> tabs, WebView webViewActiveTab) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabs_layout);

		// A true dim clears the dim-behind flag, so the background is not darkened.
		if (dim) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
        getWindow().setBackgroundDrawableResource(R.drawable.white);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		final TextView dialogTitle = (TextView) findViewById(R.id.dialogTitle);
        dialogTitle.setText(title);

		final TextView tvCancel = (TextView) findViewById(R.id.buttonCancel);
		// The Cancel label is a fixed literal, not a string resource.
		tvCancel.setText("Cancel");
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlgCallback.onDialogCancelPressed(tvCancel);
				TabsDialog.this.dismiss();
			}
		});

		final ListView listView = (ListView) findViewById(R.id.listView);
		// webViewActiveTab must not be null, because its tag is read here and handed to the
		// adapter along with the tab list.
		TabAdapter adapter = new TabAdapter(context, tabs, webViewActiveTab.getTag());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the parent and position are passed on, so the callback must look up the tab
				// itself, for example with parent.getItemAtPosition(position).
				dlgCallback.onDialogItemClick(parent, position);
				TabsDialog.this.dismiss();
			}
		});

	}

}
