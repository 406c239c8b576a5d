/*
 * Shows a progress dialog whose message is given at creation; the message travels in the fragment
 * arguments and is read back when the view is built.
 */
package com.solletor.camera.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solletor.camera.DataStore.ValueStore;
import com.solletor.camera.R;

/**
 * A spinner with a message that the user can't dismiss; the activity dismisses it when the work is
 * done.
 */
public class ProgressDialog extends SolletorDialog {

    private static final String EXTRA_MESSAGE = ValueStore.EXTRA_DATA;

    public static ProgressDialog instance(String message) {
        ProgressDialog dialog = new ProgressDialog();
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_MESSAGE, message);
        dialog.setArguments(arguments);
        // Not cancelable, so a back press or a tap outside leaves it up; it closes only when code
        // dismisses it.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_progress, container, false);
        TextView message = (TextView) view.findViewById(R.id.ordinary_text);
        message.setText(getArguments().getString(EXTRA_MESSAGE));
        return view;
    }
}
