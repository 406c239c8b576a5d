/*
 * A DialogFragment base that gives a dialog with no title, a centered window and a transparent
 * background. onStart applies the window settings through the onSetWindow hook before
 * super.onStart shows the dialog, so a subclass can override the hook to change them.
 */
package com.solletor.camera.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class SolletorDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested here, before the fragment sets the dialog's content, because window features
        // must be requested before any content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        Window window = getDialog().getWindow();
        onSetWindow(window);
        super.onStart();
    }

    protected void onSetWindow(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        // With a transparent window background, only the dialog's own layout is drawn.
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

}
