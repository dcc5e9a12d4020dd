/*
 * Declares the yes/no callback shared by the confirm dialogs; each handler receives the button
 * view that was tapped.
 */
package com.example.dialogs;

import android.widget.TextView;

public class DiscardChangesCallbackClass {
    public interface SaveChanges {
        void onDialogYesPressed(TextView dlgTxtView);
        void onDialogNoPressed(TextView dlgTxtView);
    }
}
