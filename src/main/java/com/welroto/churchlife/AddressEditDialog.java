/*
 * Shows a dialog where the user edits one address of an individual, or adds a new one, and sends
 * it to the web service as a change request. The Android lifecycle calls onViewCreated first,
 * which finds the widgets. It then calls onActivityCreated, which parses the "individualid",
 * "address" and "types" arguments and fills those widgets. Save checks the input, copies the
 * fields back into the parsed address object and wraps it in a ChangeRequest. A background
 * saveTask then submits it. That task's onPostExecute hides the progress, informs the listener and
 * either closes the dialog or reports the error.
 */
package com.welroto.churchlife;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.webservice.AddressType;
import com.welroto.churchlife.webservice.ApiIndividuals;
import com.welroto.churchlife.webservice.ChangeRequest;
import com.welroto.churchlife.webservice.CoreIndividualAddress;

import java.util.List;

/**
 * The widget fields stay null until bindControls runs, and the data fields stay unset until
 * onActivityCreated parses the arguments.
 */
public class AddressEditDialog extends DialogFragment {
    Spinner addressTypeSpinner;
    EditText line1EditText;
    EditText line2EditText;
    EditText cityEditText;
    EditText stateEditText;
    EditText zipEditText;
    CheckBox  familyCheckBox;
    CheckBox  removeCheckBox;
    Button btnSave;
    Button btnCancel;

    /**
     * Spinner choices, parsed from the "types" argument string.
     */
    List<AddressType> _addressTypes;
    /**
     * The address being edited; saveAddress overwrites its fields with the user's input and sends
     * this same object.
     */
    CoreIndividualAddress _address;
    /**
     * Sent to the service as the person id, passed to saveTask as its first parameter.
     */
    int _individualId;
    ProgressLayout progress;


    /**
     * Implemented by the host to learn that a save succeeded; it is never called on cancel or
     * failure.
     */
    public static interface OnChangeRequestedListener {
        public void onChangeRequested();
    }
    AddressEditDialog.OnChangeRequestedListener _changeRequestedlistener;
    public void setOnChangeRequestedListener(AddressEditDialog.OnChangeRequestedListener listener) {
        this._changeRequestedlistener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.address_editor2, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            bindControls(view);
        } catch (Exception ex) {
            ExceptionHelper.notifyUsers(ex, getActivity());
            ExceptionHelper.notifyNonUsers(ex);
        }
    }

    /**
     * This runs after onViewCreated, so bindData can rely on the widgets already being found. A
     * missing argument or unparsable string throws, and the catch reports it, leaving the fields
     * empty.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // load in data passed in
        try {
            Bundle args = getArguments();
            _individualId = args.getInt("individualid");
            _address = CoreIndividualAddress.GetCoreIndividualAddress(args.getString("address"));
            // give the view the data specific to the object we are editing
            _addressTypes = AddressType.GetAddressTypeList(args.getString("types"));

            bindData();

        } catch (Exception ex) {
            ExceptionHelper.notifyUsers(ex, getActivity());
            ExceptionHelper.notifyNonUsers(ex);
        }
    }

    /**
     * The progress overlay starts hidden and is shown only while a save is running.
     */
    private void bindControls(View view) throws AppException {
        getDialog().setTitle(R.string.ChangeRequest_Address_Title);

        addressTypeSpinner = (Spinner) view.findViewById(R.id.addressTypeSpinner);
        line1EditText = (EditText) view.findViewById(R.id.line1EditText);
        line2EditText = (EditText) view.findViewById(R.id.line2EditText);
        cityEditText = (EditText) view.findViewById(R.id.cityEditText);
        stateEditText = (EditText) view.findViewById(R.id.stateEditText);
        zipEditText = (EditText) view.findViewById(R.id.zipEditText);
        familyCheckBox = (CheckBox) view.findViewById(R.id.familyCheckBox);
        removeCheckBox = (CheckBox) view.findViewById(R.id.removeCheckBox);

        btnSave = (Button) view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (inputIsValid()) {
                        // The save runs in the background; its task closes the dialog on success.
                        saveAddress();
                    }
                } catch (Exception e) {
                    // static ExceptionHandling methods to fill in the blanks if we chose to pass in the exception
                    ExceptionHelper.notifyUsers(e, getActivity());
                    ExceptionHelper.notifyNonUsers(e);
                }
            }
        });

        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddressEditDialog.this.dismiss();
            }
        });
        progress = (ProgressLayout) view.findViewById(R.id.progress);
        progress.hide();
    }

    /**
     * The adapter must be set before the selection loop below, because getCount and
     * getItemAtPosition read from it.
     */
    private void bindData() throws AppException {
        // Prepare the spinner adapter
        ArrayAdapter<AddressType> adapter = new ArrayAdapter<AddressType>(getActivity(), android.R.layout.simple_spinner_item, _addressTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        addressTypeSpinner.setAdapter(adapter);

        // bind the data
        line1EditText.setText(_address.Address);
        line2EditText.setText(_address.Address2);
        cityEditText.setText(_address.City);
        stateEditText.setText(_address.State);
        zipEditText.setText(_address.Zipcode);
        familyCheckBox.setChecked(_address.FamilyAddress);
        // An AddrId above zero marks an address that already exists on the server, so only its
        // type is locked and it may be removed.
        if (_address.AddrId > 0) {
            // select the id matching item in the spinner (the object)
            // disable the spinner
            // show the remove address checkbox
            int pos = 0;
            // Finds the spinner position of the saved type. For example, with type ids [1, 3, 5]
            // and AddrTypeId 3, pos becomes 1. If no id matches, pos stays 0 and the first type is
            // shown.
            for (int i = 0; i < addressTypeSpinner.getCount(); i++) {
                AddressType addressType = (AddressType) addressTypeSpinner.getItemAtPosition(i);
                if (addressType.TypeId == _address.AddrTypeId) {
                    pos = i;
                    break;
                }
            }
            addressTypeSpinner.setSelection(pos, true);
            addressTypeSpinner.setEnabled(false); // can't change an address type that has been saved
            removeCheckBox.setVisibility(View.VISIBLE);
        } else {
            // hide the "removal" checkbox
            removeCheckBox.setChecked(false); // reset
            // A new address cannot be removed: the checkbox is unchecked so ChangeRequest.Deleted
            // stays false, and INVISIBLE keeps its layout space.
            removeCheckBox.setVisibility(View.INVISIBLE);
        }
    }

    private Boolean inputIsValid() {

        String errmsg = "";
        if (line1EditText.getText().length() == 0) {
            errmsg = (String) getResources().getText(R.string.ChangeRequest_Address_Validation_Required_Line1);
        }
        if (stateEditText.getText().length() > 0 && stateEditText.getText().length() != 2) {
            errmsg = (String) getResources().getText(R.string.ChangeRequest_Address_Validation_State);
        }

        // show a message with validation errors
        if (errmsg.length() > 0){
            Toast.makeText(getActivity(), errmsg, Toast.LENGTH_LONG).show();
        }
        return errmsg.length() == 0;
    }

    /**
     * Shows the progress before starting the task so it stays visible for the whole network call.
     */
    private void saveAddress() throws Exception {
        // build a ChangeRequest object and hit the service

        progress.setProgressText(getString(R.string.ChangeRequest_Submitting));
        progress.show();

        _address.Address = line1EditText.getText().toString();
        _address.Address2 = line2EditText.getText().toString();
        _address.City = cityEditText.getText().toString();
        _address.State = stateEditText.getText().toString();
        _address.Zipcode = zipEditText.getText().toString();
        _address.FamilyAddress = familyCheckBox.isChecked();
        // Only a new address takes its type from the spinner; a saved address keeps the type it
        // has, matching the disabled spinner.
        if (_address.AddrId <= 0) {
            _address.AddrTypeId = ((AddressType)addressTypeSpinner.getSelectedItem()).TypeId;
        }

        ChangeRequest changeRequest = new ChangeRequest();
        changeRequest.setObject(_address);
        // When checked, the request asks the server to delete this address rather than update it.
        changeRequest.Deleted = removeCheckBox.isChecked();

        saveTask task = new saveTask();
        // doInBackground reads its parameters by position: index 0 is the autoboxed individual id
        // and index 1 is the ChangeRequest.
        task.execute(_individualId, changeRequest);
    }

    /**
     * Runs the service call off the UI thread. _ex carries any failure from doInBackground to
     * onPostExecute, and _gs supplies the site number and credentials.
     */
    private class saveTask extends AsyncTask<Object, Void, Boolean> {
        Exception _ex;
        GlobalState _gs = GlobalState.getInstance();

        @Override
        protected Boolean doInBackground(Object... params) {
            Boolean r = false;
            // get the async objects we need
            try {
                AppPreferences prefs = new AppPreferences(getActivity());
                // A fresh API client is built on each save from the stored service URL and the
                // current global login.
                ApiIndividuals api = new ApiIndividuals(prefs.getWebServiceUrl(), config.APPLICATION_ID_VALUE, _gs.getSiteNumberInt(), _gs.getUserName(), _gs.getPassword());
                api.turnOnCheckForMissingNetwork(getActivity());
                // call the save
                Integer personId = (Integer) params[0];
                ChangeRequest cr = (ChangeRequest) params[1];
                api.addressSave(_gs.getUserName(), _gs.getPassword(), _gs.getSiteNumber(), personId, cr);
                // Success means addressSave returned without throwing. Any exception, including a
                // failed cast of the parameters, yields false and is kept in _ex.
                r = true;
            } catch (Exception ex) {
                _ex = ex;
                r = false;
            }
            return r;
        }

        /**
         * Runs on the UI thread once the save has finished, so the progress shows while it runs.
         * A failure is reported and leaves the dialog open.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // Hidden before the isAdded check, so the overlay is cleared even if the dialog is
            // gone.
            progress.hide();
            // The listener is told of a successful save even when the dialog has already been
            // closed, so the host can still refresh.
            if (result && _changeRequestedlistener != null) {
                _changeRequestedlistener.onChangeRequested();
            }
            // The dialog was closed while the save ran, so there is nothing left to tell.
            if (!isAdded()) {
                return;
            }
            // On failure the message comes from the exception stored by doInBackground.
            if (!result) {
                ExceptionHelper.notifyUsers(_ex, getActivity());
                ExceptionHelper.notifyNonUsers(_ex);
                return;
            }

            Toast toast = Toast.makeText(getActivity(), getString(R.string.ChangeRequest_Saved), Toast.LENGTH_LONG);
            // Centres the confirmation vertically so it is seen as the dialog closes.
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            AddressEditDialog.this.dismiss();
        }
    }
}
