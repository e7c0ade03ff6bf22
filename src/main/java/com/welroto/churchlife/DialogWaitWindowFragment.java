package com.welroto.churchlife;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A wait window: a spinner with a message, shown while a call runs and dismissed by its caller.
 */
public class DialogWaitWindowFragment extends DialogFragment {

    private String _message = "";

    public void setMessage(String message) {
        _message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage(_message);
        pd.setIndeterminate(true);
        // Only the caller removes it, when the call is done.
        setCancelable(false);
        return pd;
    }
}
