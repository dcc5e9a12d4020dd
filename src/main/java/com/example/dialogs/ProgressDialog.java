/*
 * Shows a titleless progress layout on a rounded background that outside taps cannot dismiss.
 */
package com.example.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.brabevio.apletv.R;

public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context, boolean isDim) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog);

        getWindow().setBackgroundDrawableResource(R.drawable.rounded_square);
        // Here dimming stays on when isDim is true and is cleared only when it is false.
        if(!isDim) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Only outside touches are blocked; the Dialog default still lets the back key cancel it.
        setCanceledOnTouchOutside(false);
    }

}
