/*
 * Runs one person lookup off the UI thread and gives the result to IndividualActivity as a JSON
 * string. loadIndividualWithProgressWindow shows the owning screen's wait dialog and runs
 * fetchIndividual in a background task. It then returns to the UI thread to dismiss the dialog and
 * either report the stored exception or start the screen. fetchIndividual builds its client from
 * the stored service address and the sign-in held in GlobalState, so a user must already be signed
 * in.
 */
package com.welroto.churchlife;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;
import com.welroto.churchlife.webservice.ApiIndividuals;
import com.welroto.churchlife.webservice.CoreIndividualDetail;

/**
 * Fetches one person from the web service behind a wait dialog and opens IndividualActivity with
 * the person's JSON as the "individual" extra.
 */
public class IndividualActivityLoader {

	/**
	 * The screen that shows and dismisses the wait dialog, gives the request its Context and
	 * starts IndividualActivity.
	 */
	private ChurchLifeMenu _activity;
	private String _progressMessage;

	public IndividualActivityLoader(ChurchLifeMenu activity, String progressMessage) {
		_activity = activity;
		_progressMessage = progressMessage;
	}

	/**
	 * Fetches the person as the signed-in user. The service answers a person it doesn't give
	 * with no detail, which is reported as an AppException.
	 */
	static CoreIndividualDetail fetchIndividual(Context context, int individualId) throws AppException {
		GlobalState gs = GlobalState.getInstance();
		AppPreferences prefs = new AppPreferences(context.getApplicationContext());
		ApiIndividuals api = new ApiIndividuals(prefs.getWebServiceUrl(), config.APPLICATION_ID_VALUE,
				gs.getSiteNumberInt(), gs.getUserName(), gs.getPassword());
		api.turnOnCheckForMissingNetwork(context);

		CoreIndividualDetail individual = api.individual(individualId);
		// A null reply becomes a MODERATE application exception, so this method never returns
		// null.
		if (individual == null) {
			throw AppException.AppExceptionFactory(ExceptionInfo.TYPE.APPLICATION, ExceptionInfo.SEVERITY.MODERATE,
					"100", "IndividualActivityLoader.fetchIndividual", "This person could not be loaded.");
		}
		return individual;
	}

	public void loadIndividualWithProgressWindow(final int individualId) {
		_activity.showWaitDialog(_progressMessage);

		new AsyncTask<Void, Void, Void>() {
			private String _individualJson;
			private Exception _exception;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Any failure, including the null-reply AppException, is stored rather than
					// thrown, and onPostExecute reports it on the UI thread.
					_individualJson = fetchIndividual(_activity, individualId).toJsonString();
				} catch (Exception e) {
					_exception = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Dismissed before the branch, so the dialog closes on both the error path and the
				// success path.
				_activity.dismissWaitDialog();
				if (_exception != null) {
					ExceptionHelper.notifyUsers(_exception, _activity);
					ExceptionHelper.notifyNonUsers(_exception);
					return;
				}
				Intent intent = new Intent(_activity, IndividualActivity.class);
				intent.putExtra("individual", _individualJson);
				_activity.startActivity(intent);
			}
		}.execute();
	}
}
