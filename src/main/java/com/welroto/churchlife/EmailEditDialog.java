/*
 * Lets the user add or edit one email address of an individual and send it as a change request.
 * The fragment arguments supply the individual id, the email and the list of email types. The
 * controls are bound first, then filled from that data. Save checks the input and copies the form
 * into the email object. A background task sends it to the web service, then reports the outcome,
 * tells the listener and closes the dialog.
 */
package com.welroto.churchlife;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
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
import com.welroto.churchlife.webservice.CoreIndividualEmail;
import com.welroto.churchlife.webservice.EmailType;

import java.util.List;

public class EmailEditDialog extends DialogFragment {

	/**
	 * _individualId, _email and _emailTypes are filled from the fragment arguments in
	 * onActivityCreated. saveEmail later edits _email in place before sending it.
	 */
	int _individualId;
	CoreIndividualEmail _email;
	List<EmailType> _emailTypes;
	OnChangeRequestedListener _changeRequestedlistener;
	
	// controls
	Spinner emailTypeSpinner;
	EditText emailEditText;
	CheckBox listedCheckBox;
	CheckBox preferredCheckBox;
	CheckBox removeCheckBox;
	Button btnSave;
	Button btnCancel;
	ProgressLayout progress;
	
	/**
	 * Called after a successful save, even when the dialog is no longer attached, so the host can
	 * react to the new request.
	 */
	public interface OnChangeRequestedListener {
		public void onChangeRequested();
	}
	
	/***********************************************
	 * Set up events
	 ***********************************************/
	public void setOnChangeRequestedListener(OnChangeRequestedListener l) {
		_changeRequestedlistener = l;
	}
	
	/***********************************************
	 * Override methods
	 ***********************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	   return inflater.inflate(R.layout.email_editor2, container, false);
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// onViewCreated runs before onActivityCreated, so the controls found here already exist
		// when bindData fills them.
		try {
			this.bindControls(view);
		} catch (Exception e) {
			ExceptionHelper.notifyUsers(e, this.getActivity());
			ExceptionHelper.notifyNonUsers(e);
		}
	}
			
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		try {
			Bundle bundle = this.getArguments();
			// The email and types arrive as strings under these keys and are parsed by the two
			// static methods. A missing argument bundle or a parse failure is caught below and
			// reported, and the form stays unfilled.
			_individualId = bundle.getInt("individualid");
			_email = CoreIndividualEmail.GetCoreIndividualEmail(bundle.getString("email"));
			_emailTypes = EmailType.GetEmailTypeList(bundle.getString("types"));
			
			this.bindData();
		} catch (Exception e) {
			ExceptionHelper.notifyUsers(e, this.getActivity());
			ExceptionHelper.notifyNonUsers(e);
		}
	}
	
	/***********************************************
	 * Private methods
	 ***********************************************/
	private void bindControls(View view) throws AppException {		
		this.getDialog().setTitle(R.string.ChangeRequest_Email_Title);
				
		emailTypeSpinner = (Spinner) view.findViewById(R.id.emailTypeSpinner);
		emailEditText = (EditText) view.findViewById(R.id.emailEditText);
		listedCheckBox = (CheckBox) view.findViewById(R.id.listedCheckBox);
		preferredCheckBox = (CheckBox) view.findViewById(R.id.preferredCheckBox);
		removeCheckBox = (CheckBox) view.findViewById(R.id.removeCheckBox);
		
		btnSave = (Button) view.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				try {
					if (inputIsValid() == true) {
						// The save runs in the background; its task closes the dialog on success,
						// and a failed save leaves it open with the error reported.
						saveEmail();
					}
				} catch (Exception e) {
					ExceptionHelper.notifyUsers(e, EmailEditDialog.this.getActivity());
					ExceptionHelper.notifyNonUsers(e);
				}
			}
		});
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				EmailEditDialog.this.dismiss();
			}
		});
		
		progress = (ProgressLayout) view.findViewById(R.id.progress);
		// Kept hidden until saveEmail shows it while submitting; onPostExecute hides it again.
		progress.hide();
	}
	
	private void bindData() throws AppException { 
		ArrayAdapter<EmailType> adapter = new ArrayAdapter<EmailType>(getActivity(), 
                android.R.layout.simple_spinner_item, _emailTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        emailTypeSpinner.setAdapter(adapter);
		emailEditText.setText(_email.Email);
		listedCheckBox.setChecked(_email.Listed);
		preferredCheckBox.setChecked(_email.Preferred);
		
		// An EmailId above zero marks an email already stored; zero or below means a new one.
		if (_email.EmailId > 0) {
			// existing email: select its type and lock it
			int index = 0;
			// If no type matches EmailTypeId, index stays 0 and the first type is shown. saveEmail
			// skips the spinner for existing emails, so the stored type id is kept either way.
			for (int i = 0; i < emailTypeSpinner.getCount(); i++) {
				EmailType et = (EmailType) emailTypeSpinner.getItemAtPosition(i);
				if (et.TypeId == _email.EmailTypeId) {
					index = i;
					break;
				}
			}
			emailTypeSpinner.setSelection(index, true);
			emailTypeSpinner.setEnabled(false);
			removeCheckBox.setVisibility(View.VISIBLE);
		} else {
			removeCheckBox.setChecked(false); // must remove as it is out of user's direct control
			removeCheckBox.setVisibility(View.INVISIBLE);
		}
	}
	
	private Boolean inputIsValid() {
		String msg = "";
		
		// Empty text also fails the pattern check, so for empty input msg is overwritten. The
		// format message is then shown, not the required one.
		if (emailEditText.getText().length() == 0) {
			msg = (String) getResources().getText(R.string.ChangeRequest_Email_Validation_Required);
		}
		if (!Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText()).matches()) { 
			msg = (String) getResources().getText(R.string.ChangeRequest_Email_Validation_Format);
		}
		if (msg.length() > 0) {
			Toast.makeText(this.getActivity(), msg, Toast.LENGTH_LONG).show();
		}
		
		// True only when neither check set a message; a shown toast always means false.
		return (msg.length() == 0);
	}
	
	private void saveEmail() throws Exception {
		progress.setProgressText(getString(R.string.ChangeRequest_Submitting));
		progress.show();
		
		// The form values go into the same _email object that is sent, so after a failed save it
		// still holds these edits for a retry.
		_email.Email = emailEditText.getText().toString();
		_email.Listed = listedCheckBox.isChecked();
		_email.Preferred = preferredCheckBox.isChecked();
		// Only a new email takes its type from the spinner, matching the spinner being locked for
		// existing ones.
		if (_email.EmailId <= 0) {
			EmailType et = (EmailType) emailTypeSpinner.getSelectedItem();
			_email.EmailTypeId = et.TypeId;
		}
		
		ChangeRequest cr = new ChangeRequest();
		cr.setObject(_email);
		// For new emails this is always false, because bindData clears and hides the box.
		cr.Deleted = removeCheckBox.isChecked();
		
		// saves in the background
		saveTask saveTask = new saveTask();
		// The arguments travel as Objects: the id is boxed to Integer and cast back with the
		// ChangeRequest in doInBackground, so this order must match args[0] and args[1].
		saveTask.execute(_individualId, cr);
	}
	
	private class saveTask extends AsyncTask<Object, Void, Boolean> {
        /**
         * _ex carries the failure from the background thread to onPostExecute, which reads it only
         * when the result is false.
         */
        GlobalState _gs = GlobalState.getInstance();
        Exception _ex;
        
        @Override
        protected Boolean doInBackground(Object ... args) {
        	try {
        		// Runs off the UI thread. The login values from GlobalState go both to the client
        		// constructor and to emailSave. Any exception, including a missing network, turns
        		// into a false result.
        		AppPreferences prefs = new AppPreferences(getActivity());
        		ApiIndividuals api = new ApiIndividuals(prefs.getWebServiceUrl(),
        				config.APPLICATION_ID_VALUE, _gs.getSiteNumberInt(),
        				_gs.getUserName(), _gs.getPassword());
        		api.turnOnCheckForMissingNetwork(getActivity());
        		api.emailSave(_gs.getUserName(), _gs.getPassword(),
        				_gs.getSiteNumber(), (Integer) args[0], (ChangeRequest) args[1]);
        		return true;
        	} catch (Exception e) {
        		_ex = e;
            	return false;
        	}
        }     

		/**
		 * Runs on the UI thread once the save has finished, so the progress shows while it runs.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			progress.hide();
			// The listener is told before the isAdded check, so it learns of a successful save
			// even when the dialog has already closed.
			if (result == true && _changeRequestedlistener != null)
				_changeRequestedlistener.onChangeRequested();
			// The dialog was closed while the save ran, so there is nothing left to tell.
			if (!isAdded())
				return;
			if (result == true) {
				Toast t = Toast.makeText(getActivity(), getString(R.string.ChangeRequest_Saved), Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				t.show();
				EmailEditDialog.this.dismiss();
			} else {
				// False is returned only from the catch block, so _ex is always set here.
				ExceptionHelper.notifyUsers(_ex, getActivity());
				ExceptionHelper.notifyNonUsers(_ex);
			}
		}
	}
}
