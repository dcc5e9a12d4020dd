/*
 * Declares the callback TabsDialog uses to report either a picked list position or a cancel press,
 * the latter with the cancel view.
 */
package com.example.dialogs;

import android.widget.AdapterView;
import android.widget.TextView;

public class TabsCallback {
    public interface TabsInterface {
        void onDialogItemClick(AdapterView<?> parent, int position);
        void onDialogCancelPressed(TextView dlgTxtView);
    }
}
