/*
 * Wraps an AlertDialog multi-choice list whose check boxes start from the array given to
 * setSelections. Each toggle writes into that same array, and onDismiss hands it to the listener.
 * The title, items and selections must be set before onCreateDialog reads them.
 */
package com.welroto.churchlife;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * A list of items, each with a check box, under a title. When the dialog goes away, the listener
 * gets the checked state of every item, in the order of the items.
 */
public class DialogListMultiSelectFragment extends DialogFragment {

    public interface OnDismissListener {
        void onDismiss(boolean[] selected);
    }

    /**
     * The empty defaults mean onCreateDialog never receives null, even when no setter ran.
     */
    private String _title = "";
    private String[] _items = new String[0];
    /**
     * Must be as long as _items, because onClick indexes it by the position of the tapped row.
     */
    private boolean[] _selections = new boolean[0];
    private OnDismissListener _listener;

    public void setTitle(String title) {
        _title = title;
    }

    public void setItems(String[] items) {
        _items = items;
    }

    public void setSelections(boolean[] selections) {
        _selections = selections;
    }

    public void setOnDimissListener(OnDismissListener listener) {
        _listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(_title)
                .setMultiChoiceItems(_items, _selections, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Edits the caller's own array in place, because setSelections keeps the
                        // reference rather than a copy.
                        _selections[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (_listener != null) {
            // The listener receives the array itself, so it sees every toggle made in onClick.
            _listener.onDismiss(_selections);
        }
    }
}
