/*
 * Shows a feedback form inside the ChurchLifeMenu frame and sends what the user writes in the
 * background. The Save button and the sendnotif menu item both go through one click handler, which
 * checks the input and calls saveFeedback. saveFeedback shows a save dialog that cannot be
 * cancelled and starts saveFeedbackTask, which posts a Feedback to ApiAccounts with the
 * credentials held in GlobalState. When that task finishes on the UI thread, it starts
 * createFeedbackTicket with a newticket built from the form and removes the dialog. It then either
 * reports the error or shows a toast and closes the screen. Errors are passed to both
 * ExceptionHelper.notifyUsers and notifyNonUsers.
 */
package com.welroto.churchlife;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.listhandling.FeedbackTypeListLoader;
import com.welroto.churchlife.webservice.ApiAccounts;
import com.welroto.churchlife.webservice.Feedback;
import com.welroto.churchlife.webservice.newticket;

public class FeedbackActivity extends ChurchLifeMenu {

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog; each id builds its own dialog
     * with its own message.
     */
    static final int DIALOG_PROGRESS = 1;
    static final int DIALOG_SAVE = 2;

    /**
     * Holds whichever progress dialog onCreateDialog built most recently.
     */
    ProgressDialog _progressD;
    FeedbackTypeListLoader _loader;

    Spinner feedbackTypeSpinner;
    EditText feedbackText;
    EditText replytoemailText;
    Button btnSave;
    Button btnCancel;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The notif_send menu supplies the sendnotif item, which acts as a second send button.
        inflater.inflate(R.menu.notif_send, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if(item.getItemId() == R.id.sendnotif) {
                //trigger the save button
                btnSave.callOnClick();
                return true;
            }
        } catch (Exception ex) {
            ExceptionHelper.notifyUsers(ex, this);
            ExceptionHelper.notifyNonUsers(ex);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Any exception during setup, including in bindControls, is reported here, and the rest of
        // the setup is skipped.
        try {
            FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View newView = inflater.inflate(R.layout.feedback, null, false);
            // The feedback layout must be attached before bindControls, because its findViewById
            // calls only find views that are already in the hierarchy.
            contentFrame.addView(newView);
            setTitle(R.string.Menu_Feedback);

            bindControls();
            bindData();

        } catch (Exception ex) {
            ExceptionHelper.notifyUsers(ex, this);
            ExceptionHelper.notifyNonUsers(ex);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        //define dialog for different possible actions
        switch (id)
        {
            // Both cases build the same dialog: indeterminate and not cancellable, so the user
            // cannot dismiss it while work runs. Only the message differs.
            case DIALOG_PROGRESS:
                _progressD = new ProgressDialog(this);
                _progressD.setMessage (getString(R.string.Dialog_Loading));
                _progressD.setIndeterminate(true);
                _progressD.setCancelable(false);
                return _progressD;
            case DIALOG_SAVE:
                _progressD = new ProgressDialog(this);
                _progressD.setMessage (getString(R.string.Feedback_SaveDialog));
                _progressD.setIndeterminate(true);
                _progressD.setCancelable(false);
                return _progressD;

            default:

        }
        return null;
    }

    private void bindControls() {

        feedbackText = (EditText)findViewById(R.id.feedbackText);
        // Turning off horizontal scrolling makes long feedback wrap, and the field grows to at
        // most seven lines.
        feedbackText.setHorizontallyScrolling(false);
        feedbackText.setMaxLines(7);


        replytoemailText = (EditText)findViewById(R.id.emailText);

        btnSave = (Button)findViewById(R.id.btnSave);
        btnCancel = (Button)findViewById(R.id.btnCancel);

        //Email Prefill
        GlobalState gs = GlobalState.getInstance();
        // Requires a signed-in user with a non-null Email. Otherwise this throws, and onCreate
        // catches the exception.
        String siteContact = gs.getUser().Email;
        // Prefills only a non-empty address; an empty one leaves the field for the user to fill
        // in.
        if(siteContact.length() > 0) {
            replytoemailText.setText(siteContact);
        }

        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (inputIsValid()){
                        // The save runs in the background; its task closes the screen on success,
                        // and a failure keeps it open and reports through ExceptionHelper.
                        saveFeedback();
                    }
                } catch (Exception ex) {
                    ExceptionHelper.notifyUsers(ex, FeedbackActivity.this);
                    ExceptionHelper.notifyNonUsers(ex);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindData() throws AppException {
    }

    private void loadFeedbackTypes() {
        showDialog(DIALOG_PROGRESS);

        try {
            _loader = new FeedbackTypeListLoader(this);
            _loader.Load(0, onListLoaded);
        } catch (Exception ex) {
            ExceptionHelper.notifyUsers(ex, this);
            ExceptionHelper.notifyNonUsers(ex);
        }
    }

    final Runnable onListLoaded = new Runnable() {
        public void run() {
        }
    };


    private Boolean inputIsValid() {
        String errDesc = "";
        Boolean v = true;

        // Checks in order and keeps only the first failure. If both fields are empty, only the
        // feedback message is shown.
        if (feedbackText.getText().length() == 0) {
            errDesc = (String) getResources().getText(R.string.Feedback_Validation_Feedback);
        }
        else if (replytoemailText.getText().length() == 0) {
            errDesc =(String) getResources().getText(R.string.Feedback_Validation_Email);
        }

        // An empty errDesc means both fields passed; any message is shown as a long toast, and the
        // method returns false.
        if (errDesc.length() > 0) {
            Toast.makeText(FeedbackActivity.this, errDesc, Toast.LENGTH_LONG).show();
            v = false;
        }

        return v;
    }

    private void callService() {

        GlobalState gs = GlobalState.getInstance();
        createFeedbackTicket cf = new createFeedbackTicket();
        newticket nt = new newticket();

        // Fills the ticket from the form and the session. The subject is the fixed prefix "subject
        // | " followed by the feedback text.
        nt.token = "YOUR_TICKET_API_TOKEN";
        nt.acsSystem = "CL_ANDROID";
        nt.siteId = gs.getSiteNumber();
        nt.contactFirstName = gs.getUser().UserName;
        nt.contactLastName = gs.getUserName();
        nt.contactEmail = replytoemailText.getText().toString();
        nt.isStaff = false;
        nt.ticketArea = "WEB";
        nt.ticketProblem = "Ticket Problem.. ";
        nt.subject = "subject | " + feedbackText.getText().toString();
        nt.notes = "notes ";

        // Runs ticket creation off the UI thread through createFeedbackTicket.
        cf.execute(nt);

    }

    private void saveFeedback() throws Exception {
        // The save dialog stays up until saveFeedbackTask's onPostExecute calls removeDialog.
        showDialog(DIALOG_SAVE);

        Feedback f = new Feedback();
        f.DeviceName = Build.MODEL;
        f.OperatingSystem = Build.VERSION.RELEASE;
        // The type is always sent as 0, and the device model and OS release come from
        // android.os.Build.
        f.TypeID = 0;
        f.Feedback = feedbackText.getText().toString();
        f.Source = config.APPLICATION_SOURCE_VALUE;
        f.Version = getVersion();

        saveFeedbackTask s = new saveFeedbackTask();
        s.execute(f);
    }

    private class saveFeedbackTask extends AsyncTask<Feedback, Void, Boolean> {
        /**
         * Read when the task is created, so the credentials in use at that moment are the ones
         * sent.
         */
        GlobalState _gs = GlobalState.getInstance();
        Exception _ex;

        @Override
        protected Boolean doInBackground(Feedback... params) {
            try {
                AppPreferences prefs = new AppPreferences(getApplicationContext());
                ApiAccounts svc = new ApiAccounts(prefs.getWebServiceUrl(), config.APPLICATION_ID_VALUE, _gs.getSiteNumberInt(), _gs.getUserName(), _gs.getPassword());
                svc.logfeedback(params[0]);
                return true;
            } catch (Exception ex) {
                _ex = ex;
            }
            return false;
        }

        /**
         * Runs on the UI thread once the save has finished, so the save dialog shows while it runs.
         */
        @Override
        protected void onPostExecute(Boolean saveResult) {
            // Starts the ticket before the save result is checked, so it runs after both success
            // and failure.
            callService();

            // removeDialog also discards the dialog, so the next showDialog(DIALOG_SAVE) builds a
            // fresh one through onCreateDialog.
            removeDialog(DIALOG_SAVE);
            if (!saveResult) {
                // _ex is set every time doInBackground returns false.
                ExceptionHelper.notifyUsers(_ex, FeedbackActivity.this);
                ExceptionHelper.notifyNonUsers(_ex);
            } else {
                Toast toast = Toast.makeText(FeedbackActivity.this, getString(R.string.Feedback_Saved), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                // The screen closes only after a successful save; after a failure the typed
                // feedback stays for another try.
                finish();
            }
        }
    }

    /**
     * Runs Ticket.CreateNewTicketFromEmailForm in the background; a failure is stored in _ex, and
     * the task returns false.
     */
    private class createFeedbackTicket extends AsyncTask<newticket, Void, Boolean> {
        GlobalState _gs = GlobalState.getInstance();
        Exception _ex;

        @Override
        protected Boolean doInBackground(newticket... params) {
            try {
                newticket nt = params[0];
                Ticket tix = new Ticket();
                tix.CreateNewTicketFromEmailForm(nt);
                return true;
            } catch (Exception ex) {
                _ex = ex;
            }
            return false;
        }
    }
}
