/*
 * Dialog that edits one phone number of an individual and submits it as a change request.
 * onViewCreated binds the controls, then onActivityCreated reads the individual id, the phone and
 * the phone type list from the fragment arguments and fills the controls. Save validates the
 * number's format, copies the controls back into the phone, wraps it in a ChangeRequest and hands
 * it to a background task. On the UI thread, that task then notifies the listener and closes the
 * dialog on success.
 */
package com.welroto.churchlife;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.welroto.churchlife.webservice.ApiIndividuals;
import com.welroto.churchlife.webservice.ChangeRequest;
import com.welroto.churchlife.webservice.CoreIndividualPhone;
import com.welroto.churchlife.webservice.PhoneType;

import java.util.List;
import java.util.regex.Pattern;

public class PhoneEditDialog extends DialogFragment {

	/**
	 * Receives a call after a successful save; onPostExecute makes that call before checking
	 * whether the dialog is still attached, so it arrives even if the dialog has already been
	 * closed.
	 */
	public interface OnChangeRequestedListener {
		void onChangeRequested();
	}

	/**
	 * Id sent with the save request; set from the "individualid" argument.
	 */
	int _individualId;
	/**
	 * Phone being edited, parsed from the "phone" argument; savePhone writes the control values
	 * back into this same object before sending it. A PhoneId above zero marks an existing phone,
	 * zero or less a new one.
	 */
	CoreIndividualPhone _phone;
	/**
	 * Inserts dashes as digits are typed so the text grows into the 3-3-4 form that inputIsValid
	 * accepts. Only insertions (before == 0) trigger it, so deleting past a dash does not put the
	 * dash back.
	 */
	private TextWatcher _phoneNumberWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Worked: typing the third digit gives "555", which becomes "555-" with the cursor
			// moved to the end; typing on to "555-123" (length 7) gives "555-123-". The setText
			// call re-enters this method with length 4 or 8, which matches neither branch, so it
			// does not loop.
			String enteredValue = s.toString();
			if (enteredValue.length() == 3 && before == 0) {
				enteredValue = enteredValue + "-";
				phoneEditText.setText(enteredValue);
				phoneEditText.setSelection(enteredValue.length());

			} else if (enteredValue.length() == 7 && before == 0) {
				enteredValue = enteredValue + "-";
				phoneEditText.setText(enteredValue);
				phoneEditText.setSelection(enteredValue.length());
			}
		}

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
	};

	/**
	 * Types offered by the spinner, parsed from the "types" argument.
	 */
	List<PhoneType> _phoneTypes;
	Spinner phoneTypeSpinner;
	EditText phoneEditText;
	EditText extensionEditText;
	CheckBox listedCheckBox;
	CheckBox preferredCheckBox;
	Button btnSave;
	Button btnCancel;
	CheckBox removeCheckBox;
	/**
	 * Overlay shown while a save runs; hidden when the controls are bound.
	 */
	ProgressLayout progress;
	OnChangeRequestedListener _changeRequestedlistener;

	public void setOnChangeRequestedListener(
			OnChangeRequestedListener onChangeRequestedListener) {
		_changeRequestedlistener = onChangeRequestedListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.phone_editor2, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			// Runs before onActivityCreated, which fills these controls, so the fields must be set
			// here first.
			bindControls(view);
		} catch (Exception ex) {
			ExceptionHelper.notifyUsers(ex, getActivity());
			ExceptionHelper.notifyNonUsers(ex);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// A missing argument bundle throws here and is reported like any other failure; the
			// controls then stay unfilled.
			Bundle args = this.getArguments();
			_individualId = args.getInt("individualid");
			_phone = CoreIndividualPhone.GetCoreIndividualPhone(args
					.getString("phone"));
			_phoneTypes = PhoneType.GetPhoneTypeList(args.getString("types"));
			bindData();
		} catch (Exception ex) {
			ExceptionHelper.notifyUsers(ex, getActivity());
			ExceptionHelper.notifyNonUsers(ex);
		}
	}

	private void bindControls(View view) throws AppException {
		getDialog().setTitle(R.string.ChangeRequest_PhoneNumber_Title);
		phoneTypeSpinner = (Spinner) view.findViewById(R.id.phoneTypeSpinner);
		phoneEditText = (EditText) view.findViewById(R.id.phoneEditText);
		// Attached before bindData sets the stored number, so that setText also passes through the
		// watcher; a full stored number such as "555-123-4567" has length 12 and is left as is.
		phoneEditText.addTextChangedListener(_phoneNumberWatcher);
		extensionEditText = (EditText) view.findViewById(R.id.extensionEditText);
		listedCheckBox = (CheckBox) view.findViewById(R.id.listedCheckBox);
		preferredCheckBox = (CheckBox) view.findViewById(R.id.preferredCheckBox);
		removeCheckBox = (CheckBox) view.findViewById(R.id.removeCheckBox);

		btnSave = (Button) view.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// The save runs in the background; its task closes the dialog on success. A
					// failed save leaves the dialog open and reports the error.
					if (inputIsValid()) {
						savePhone();
					}
				} catch (Exception ex) {
					ExceptionHelper.notifyUsers(ex, getActivity());
					ExceptionHelper.notifyNonUsers(ex);
				}
			}
		});

		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		progress = (ProgressLayout) view.findViewById(R.id.progress);
		// Stays hidden until savePhone shows it.
		progress.hide();
	}

	private void bindData() throws AppException {
		ArrayAdapter<PhoneType> adapter = new ArrayAdapter<PhoneType>(
				getActivity(), android.R.layout.simple_spinner_item,
				_phoneTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		phoneTypeSpinner.setAdapter(adapter);
		phoneEditText.setText(_phone.PhoneNumber);
		extensionEditText.setText(_phone.Extension);
		listedCheckBox.setChecked(_phone.Listed);
		preferredCheckBox.setChecked(_phone.Preferred);
		// Existing phone: its type is fixed. The loop picks the spinner row whose TypeId equals
		// the phone's PhoneTypeId, falling back to row 0 when none matches, then disables the
		// spinner and offers the remove option.
		if (_phone.PhoneId > 0) {
			int index = 0;
			for (int i = 0; i < phoneTypeSpinner.getCount(); i++) {
				if (((PhoneType) phoneTypeSpinner.getItemAtPosition(i)).TypeId == _phone.PhoneTypeId) {
					index = i;
					break;
				}
			}
			phoneTypeSpinner.setSelection(index, true);
			phoneTypeSpinner.setEnabled(false);
			removeCheckBox.setVisibility(View.VISIBLE);
		} else {
			removeCheckBox.setChecked(false);
			removeCheckBox.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns true only when the whole text is three digits, dash, three digits, dash, four
	 * digits, e.g. "555-123-4567"; "5551234567" fails. The extension is not checked. Any failure
	 * shows one message in a long toast.
	 */
	private Boolean inputIsValid() {
		String validationMessages = "";
		if (phoneEditText.getText().length() == 0) {
			validationMessages = (String) getResources().getText(
					R.string.ChangeRequest_PhoneNumber_Validation_Required);
		}
		// An empty field also fails this pattern, so the format message replaces the required one
		// and is the message shown.
		Pattern phonePattern = Pattern.compile("[0-9]{3}-[0-9]{3}-[0-9]{4}$");
		if (!phonePattern.matcher(phoneEditText.getText()).matches()) {
			validationMessages = (String) getResources().getText(
					R.string.ChangeRequest_PhoneNumber_Validation_Format);
		}
		if (validationMessages.length() > 0)
			Toast.makeText(getActivity(), validationMessages, Toast.LENGTH_LONG).show();
		return validationMessages.length() == 0 ? true : false;
	}

	/**
	 * Called only after inputIsValid passes; the progress overlay shown here stays until
	 * saveTask.onPostExecute hides it.
	 */
	private void savePhone() throws Exception {
		progress.setProgressText(getString(R.string.ChangeRequest_Submitting));
		progress.show();
		_phone.PhoneNumber = phoneEditText.getText().toString();
		_phone.Extension = extensionEditText.getText().toString();
		_phone.Listed = listedCheckBox.isChecked();
		_phone.Preferred = preferredCheckBox.isChecked();
		_phone.FamilyPhone = false;
		// The type is read from the spinner only for new phones; existing phones keep their
		// PhoneTypeId, matching the disabled spinner.
		if (_phone.PhoneId <= 0) {
			_phone.PhoneTypeId = ((PhoneType) phoneTypeSpinner.getSelectedItem()).TypeId;
		}

		ChangeRequest request = new ChangeRequest();
		request.setObject(_phone);
		// The box can be checked only for existing phones, since it is hidden for new ones.
		request.Deleted = removeCheckBox.isChecked();

		saveTask task = new saveTask();
		// Argument order matters: doInBackground casts params[0] to Integer and params[1] to
		// ChangeRequest.
		task.execute(_individualId, request);
	}

	/**
	 * Runs the web service call off the UI thread; a failure is kept in _ex and reported from
	 * onPostExecute, which runs on the UI thread.
	 */
	private class saveTask extends AsyncTask<Object, Void, Boolean> {
		GlobalState _gs = GlobalState.getInstance();
		Exception _ex;

		@Override
		protected Boolean doInBackground(Object... params) {
			try {
				// The service URL comes from preferences and the site and credentials from
				// GlobalState; each save builds a new client.
				AppPreferences prefs = new AppPreferences(getActivity());
				ApiIndividuals _api = new ApiIndividuals(
						prefs.getWebServiceUrl(), config.APPLICATION_ID_VALUE,
						_gs.getSiteNumberInt(), _gs.getUserName(),
						_gs.getPassword());
				_api.turnOnCheckForMissingNetwork(getActivity());
				_api.phoneSave(_gs.getUserName(), _gs.getPassword(),
						_gs.getSiteNumber(), (Integer) params[0],
						(ChangeRequest) params[1]);
				return true;
			} catch (Exception ex) {
				_ex = ex;
				return false;
			}
		}

		/**
		 * Runs on the UI thread once the save has finished, so hiding the progress and showing the
		 * toast happen after the result is known.
		 */
		@Override
		protected void onPostExecute(Boolean success) {
			progress.hide();
			if (success && _changeRequestedlistener != null)
				_changeRequestedlistener.onChangeRequested();
			// The dialog was closed while the save ran, so there is nothing left to tell.
			if (!isAdded())
				return;
			if (success) {
				Toast toast = Toast.makeText(getActivity(),
						getString(R.string.ChangeRequest_Saved), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				dismiss();
			} else {
				ExceptionHelper.notifyUsers(_ex, getActivity());
				ExceptionHelper.notifyNonUsers(_ex);
			}
		}
	}
}
