/*
 * Lets a signed-in user change their password and then signs them in again with the new one.
 * onCreate reads the site number and user name from the intent extras. A click on the button
 * validates the three fields, hides the keyboard and starts the change on a worker thread while a
 * progress dialog is shown. When the change succeeds, the UI-thread Handler starts autoLogin,
 * which on a second worker thread fetches the user and merchant data with the new password and
 * stores them in GlobalState. After that the entry list activity is opened and this one finishes.
 * Errors from either worker reach the UI thread as a bundle with what set to -1 and are rethrown
 * there so the user is notified.
 */
package com.welroto.churchlife;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;
import com.welroto.churchlife.webservice.ApiAccounts;
import com.welroto.churchlife.webservice.CoreAcsUser;

public class PasswordChangeActivity extends Activity {
	
	EditText txtCurrentPassword;
	EditText txtNewPassword;
	EditText txtConfirmNewPassword;
	Button btnChangePassword;
	
    /**
     * Dialog ids passed to showDialog and removeDialog; onCreateDialog builds the matching dialog
     * for each.
     */
    private static final int DIALOG_PROGRESS = 1;
    private static final int DIALOG_LOGIN = 2;
    
    private int _siteNumber;
    private String _userName;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try
        {
           setContentView(R.layout.passwordchange);
           
           bindControls();
            
    		Bundle extras = getIntent().getExtras();
    		if(extras == null) {
    			
    			throw AppException
    			.AppExceptionFactory(ExceptionInfo.TYPE.UNEXPECTED, 
    					ExceptionInfo.SEVERITY.CRITICAL, 
    					"100", 
    					"PasswordChangeActivity.onCreate", 
    					"No data was passed to the PasswordChange activity.");
    		}
    	    else
		    {
		      // These values identify the account for both the change request and the later
		      // sign-in.
		      _siteNumber = extras.getInt("sitenumber");
		      _userName = extras.getString("username");
		    }	
        }
        catch (Exception e) {
		    //Notify user
		    ExceptionHelper.notifyUsers(e, this);
		    
		    //Notify developers
		    ExceptionHelper.notifyNonUsers(e);
		}
    }
    
    @Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for an unknown id or when building the dialog throws.
		Dialog dialog = null;
        
		switch (id) {
		case DIALOG_PROGRESS:
			try
			{
				ProgressDialog pd = new ProgressDialog(this);
			    pd.setMessage(getString(R.string.Login_ChangePasswordProgressDialog));
			    pd.setIndeterminate(true);
			    // Not cancelable, so the user cannot dismiss the dialog with the back key while
			    // the request is running.
			    pd.setCancelable(false);
			    dialog = pd;
			}
			catch (Exception e){
				//Notify user
			    ExceptionHelper.notifyUsers(e, PasswordChangeActivity.this);
			    
			    //Notify developers
			    ExceptionHelper.notifyNonUsers(e);
			}
		    break;
		    
		case DIALOG_LOGIN:
			try
			{
				ProgressDialog pd = new ProgressDialog(this);
				
			    pd.setMessage(getString(R.string.Login_ProgressDialog));
			    pd.setIndeterminate(true);
			    pd.setCancelable(false);
			    dialog = pd;
			}
			catch (Exception e){
				//Notify user
			    ExceptionHelper.notifyUsers(e, PasswordChangeActivity.this);
			    
			    //Notify developers
			    ExceptionHelper.notifyNonUsers(e);
			}
			break;
		}
		
		return dialog;
	}
    
    /**
     * Puts the first argument into the intent under "fromlogin" and finishes this activity before
     * starting the next, so pressing back does not return to the password form.
     */
    private void launchCLEntryActivity(int fromlogin, String username) {
		Intent in = new Intent();
		in.setClass(this, IndividualListActivity.class);
		in.putExtra("fromlogin", fromlogin);
		finish();
		startActivity(in);
	}
    
    
    private void bindControls() {

		txtCurrentPassword = (EditText) findViewById(R.id.txtCurrentPassword);
		txtNewPassword = (EditText) findViewById(R.id.txtNewPassword);
		txtConfirmNewPassword = (EditText) findViewById(R.id.txtConfirmNewPassword);

		btnChangePassword = (Button) findViewById(R.id.btnChangePassword);
				
		btnChangePassword.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				if(inputIsValid()) {

					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(btnChangePassword.getWindowToken(), 0);
					
					changePasswordWithProgressWindow();
				}
			}		
		});

	}

	/**
	 * Checks run in order and each later check requires msg to still be empty, so only the first
	 * failure is shown. Example: with both current and new password empty, only the
	 * current-password message appears in the toast.
	 */
	private Boolean inputIsValid() {
		String msg = "";

		if(txtCurrentPassword.getText().length() == 0)
			msg = (String) getResources().getText(R.string.Login_Validation_CurrentPassword);
		
		if((msg.length()==0) && (txtNewPassword.getText().length() == 0))
			msg = (String) getResources().getText(R.string.Login_Validation_NewPassword);
		
		if((msg.length()==0) && (txtConfirmNewPassword.getText().length() == 0))
			msg = (String) getResources().getText(R.string.Login_Validation_ConfirmNewPassword);
		
		// The confirmation must equal the new password exactly, compared as strings.
		if((msg.length()==0) && (!txtConfirmNewPassword.getText().toString().equals(txtNewPassword.getText().toString())))
			msg = (String) getResources().getText(R.string.Login_Validation_PasswordMatch);
		
		if(msg.length() > 0)
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

		return (msg.length() == 0);

	}

    private void changePasswordWithProgressWindow() {
		// Validated again even though the click handler already checked, so a failure here only
		// shows the toast once more and starts nothing.
		if (inputIsValid()) {

			showDialog(DIALOG_PROGRESS);
			
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
				    
					// Removed before branching, so the dialog closes on success and on error
					// alike.
					removeDialog(DIALOG_PROGRESS);
					
					try
					{
						// Any non-negative what counts as success and moves straight on to signing
						// in.
						if (msg.what < 0) {
							throw ExceptionHelper.getAppExceptionFromBundle(msg.getData(), "changePasswordWithProgressWindow.handleMessage");
						}
						else {
							autoLogin();
						}
					}
					catch(Exception e)
					{
			    			ExceptionHelper.notifyUsers(e, PasswordChangeActivity.this);
			    			ExceptionHelper.notifyNonUsers(e);
					}
				}

			};

			// Loading is done in its own thread.
			Thread thread = new Thread() {
				public void run() {

					try {
						
						AppPreferences ap = new AppPreferences(getApplicationContext());
						// The proxy authenticates with the current password, while changepassword
						// receives the site, the user, the current password, the new password and
						// its confirmation.
						ApiAccounts wsProxy = new ApiAccounts(ap.getWebServiceUrl(), config.APPLICATION_ID_VALUE, _siteNumber, _userName, txtCurrentPassword.getText().toString());
						wsProxy.changepassword(_siteNumber, 
								_userName, 
								txtCurrentPassword.getText().toString(), 
								txtNewPassword.getText().toString(), 
								txtConfirmNewPassword.getText().toString());

						Message msg = handler.obtainMessage();
						msg.what = 0;
						handler.sendMessage(msg);

					} 
					catch (Exception e) {
						//Notify developers
					    ExceptionHelper.notifyNonUsers(e);
				        
						Message msg = handler.obtainMessage();
						msg.what = -1;
						msg.setData(ExceptionHelper.getBundleForException(e));
						handler.sendMessage(msg);
					}
				}
			};

			thread.start();
		}
	}

	private void autoLogin() {

		showDialog(DIALOG_LOGIN);
		
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			  
				// Removed first, so the sign-in dialog never outlives the result.
				removeDialog(DIALOG_LOGIN);
			    
				try
				{
					// On success the next screen is opened; a negative what rethrows the worker's
					// error so it reaches the notification below.
					if (msg.what >= 0) {
						launchCLEntryActivity(_siteNumber, _userName);
						finish();
					} 
					else
					{
						throw ExceptionHelper.getAppExceptionFromBundle(msg.getData(), "autoLogin.handleMessage");
					}
				}
				catch(Exception e) 
				{
	    			ExceptionHelper.notifyUsers(e, PasswordChangeActivity.this);
	    			ExceptionHelper.notifyNonUsers(e);
				}
			}
		};

		Thread thread = new Thread() {
			public void run() {
				try {
					
					AppPreferences ap = new AppPreferences(getApplicationContext());
					// Uses the new password as the credential for both the user and the merchant
					// calls.
					ApiAccounts proxy = new ApiAccounts(ap.getWebServiceUrl(), config.APPLICATION_ID_VALUE, _siteNumber, _userName, txtNewPassword.getText().toString());
			        CoreAcsUser user = proxy.user();
			        // Merchant data is attached to the user before it is stored, so GlobalState
			        // receives the combined object.
			        user.setMerchantInfo(proxy.accountmerchant());
			        
			        // The user and the password are written to shared GlobalState only after both
			        // calls return; other screens, such as the staff list, read their service
			        // credentials from there.
			        GlobalState gs = GlobalState.getInstance();
			        //save the user info, with merchant
			        gs.setUser(user);
			        //save the password so we dont have to ask for it again
			        gs.setPassword(txtNewPassword.getText().toString());
				
					Message msg = handler.obtainMessage();
					msg.what = 0;
					handler.sendMessage(msg);

				} catch (Exception e) {
					//Notify developers
				    ExceptionHelper.notifyNonUsers(e);
				    
					Message msg = handler.obtainMessage();
					// Errors are marked with -1 and carry the exception in the message data,
					// matching what the Handler above expects.
					msg.what = -1;
					msg.setData(ExceptionHelper.getBundleForException(e));
					handler.sendMessage(msg);
				}

			}
		};

		thread.start();

	}
}
