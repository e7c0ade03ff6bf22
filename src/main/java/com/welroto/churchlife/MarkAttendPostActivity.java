/*
 * Lets a user post attendance markings for one group and see a running total that includes
 * additional visitors. The intent extras supply the group, its type, the mark date, the count
 * already marked and the markings as a JSON string. The post button builds a JSON payload and
 * hands it to the postMarkings background task, which sends it through ApiMyGroups. Small groups
 * also send an email payload, and on success a dialog leads back via goMarkAttendList. A separate
 * roster path pages a list through MyGroupSGRosterListLoader and opens an individual when a row is
 * tapped.
 */
package com.welroto.churchlife;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;
import com.welroto.churchlife.listhandling.MyGroupSGRosterListLoader;
import com.welroto.churchlife.listhandling.ThreeLineListItem;
import com.welroto.churchlife.listhandling.ThreeLineListItemAdapter;
import com.welroto.churchlife.webservice.ApiMyGroups;
import com.welroto.churchlife.webservice.CoreMarkingEmail;

import java.text.MessageFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkAttendPostActivity extends ChurchLifeMenu {

	/**
	 * Filled from the intent extras in onCreate; any key that is absent keeps its default here.
	 */
	int groupid;
	int eventid;
	String groupdescription = "Group Name";
	Boolean ismarked;

	/**
	 * Values for grouptype. The post button acts only on Groups (0) and SmallGroups (4), so for
	 * any other type, Activities included, a tap posts nothing.
	 */
	public static final int Groups = 0;
	public static final int Activities = 2;
	public static final int SmallGroups = 4;
	int grouptype = 0;
	String markdate;
	/**
	 * Count marked before this screen; it is the base of the running total shown in tvAddPart.
	 */
	int totalmarked = 0;
	String datetoday;
	/**
	 * Parsed from markString in onCreate and sent as the "Items" entry of the payload; it stays
	 * null if parsing throws.
	 */
	JSONArray array = null;

	EditText txtAddPart;
	EditText txtComment;
	String markString;
	TextView tvAddPart;
	
	LinearLayout footerLayout;
	
	MyGroupSGRosterListLoader _loader;
	ThreeLineListItemAdapter _itemArrayAdapter;
	
	private boolean mReturningWithResult = false;
	
	ListView mgListview;
		Button postMarkingsButton;

	
	@Override
	public void onCreate(Bundle instance) {
		
		super.onCreate(instance);
			
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			 if(extras.containsKey("groupid")){
				 groupid = extras.getInt("groupid");
			 }
			 if(extras.containsKey("eventid")){
				 eventid = extras.getInt("eventid");
			 }
			 if(extras.containsKey("groupdescription")){
				 groupdescription = extras.getString("groupdescription");
			 }
			 if(extras.containsKey("grouptype")) {
				 grouptype = extras.getInt("grouptype");
			 }
			 if(extras.containsKey("markdate")) {
				 markdate = extras.getString("markdate");
			 }
			 if(extras.containsKey("ismarked")) {
				 ismarked = extras.getBoolean("ismarked");
			 }
			 if(extras.containsKey("totalmarked")) {
				 totalmarked = extras.getInt("totalmarked");
			 }
			 if(extras.containsKey("markstring")) {
				 markString = extras.getString("markstring");
			 }
		}

		this.setTitle(groupdescription);
		
		// inflate the correct activity layout
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The controls found below live in this layout, so it must be inflated into content_frame
        // before any findViewById call on them.
        frameLayout.addView(inflater.inflate(R.layout.markattendpostmarkings, null, false));
		
		 overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		 
		 getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
		 getSupportActionBar().setDisplayShowHomeEnabled(true);



		 // Up navigation closes the screen with a slide-right transition.
		 toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 finish();
				 overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			 }
		 });


		try {
			  array = new JSONArray(markString);
			 } catch (JSONException e) {
				 e.printStackTrace();
			 }
		
		txtAddPart = (EditText)findViewById(R.id.etAddPart);
		txtComment = (EditText)findViewById(R.id.etComment);
		tvAddPart = (TextView)findViewById(R.id.tvAddPart);
		
		txtAddPart.setText("");
		
		// Starts the label at zero additional, e.g. totalmarked 12 gives "12 Marked + 0 Additional
		// = 12".
		tvAddPart.setText(MessageFormat.format("{0} Marked + {1} Additional = {2}",totalmarked,"0",totalmarked));

		txtAddPart.addTextChangedListener(new TextWatcher(){

			 public void afterTextChanged(Editable s) {}
			 public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			 // Text that is empty or not a whole number leaves additional at 0, so the label falls
			 // back to the marked count. With totalmarked 12 and "3" typed, it shows "12 Marked +
			 // 3 Additional = 15".
			 public void onTextChanged(CharSequence s, int start, int before, int count) {
				 int additional = 0;
				 try{
					 additional = Integer.valueOf(txtAddPart.getText().toString());
					 
				 }catch(NumberFormatException ne){
					 ne.printStackTrace();
				 }
				 
				 int newtotal = totalmarked+additional;
				 tvAddPart.setText(MessageFormat.format("{0} Marked + {1} Additional = {2}",totalmarked,additional,newtotal));
			 }
		 });
		
		Button postButton = (Button)findViewById(R.id.postMarkingsButton);
		// The raw text of the additional field is posted, not the parsed number, so empty or
		// non-numeric text is sent exactly as typed.
		postButton.setOnClickListener(new View.OnClickListener(){
			
			@Override public void onClick(View arg0) {
				GlobalState g = GlobalState.getInstance();
				
				if(grouptype == SmallGroups)
				{
					try {
						// Small groups send the roster JSON plus the sender's name and email,
						// which postSGMarking uses to build the email payload.
						postSGMarking(getSGRosterPostingString(txtComment.getText().toString(), txtAddPart.getText().toString(),g.getUser().UnifiedLoginID,array), g.getUser().FirstName + " " + g.getUser().LastName, g.getUser().Email);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if(grouptype == Groups)
				{
					try {
						// For class groups the sender details and group description go inside the
						// roster JSON itself, and no separate email payload is built.
						postClassMarking(getClassRosterPostingString(txtComment.getText().toString(), txtAddPart.getText().toString(),g.getUser().UnifiedLoginID,g.getUser().FirstName + " " + g.getUser().LastName, groupdescription, g.getUser().Email, array));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * The argument order is a contract with doInBackground, which reads [0] as the payload, [1] as
	 * the "SG" tag and [2] as the email JSON. The comment text fills two fields of the
	 * CoreMarkingEmail.
	 */
	private void postSGMarking(String postingstring, String fromname, String email) throws Exception {

		new postMarkings().execute(postingstring,"SG", new CoreMarkingEmail(String.valueOf(groupid),String.valueOf(0),"",String.valueOf(0),"",String.valueOf(0),"",txtComment.getText().toString(),txtComment.getText().toString(),"",groupdescription,markdate,fromname,email,"" ).toJsonString());
		
		
	}
	/**
	 * Passes only two arguments, which is enough because index 2 is read only on the "SG" branch.
	 */
	private void postClassMarking(String postingstring) throws Exception {
		new postMarkings().execute(postingstring,"CLASS");

	}
	/**
	 * Sends taps on roster rows to ItemSelected.
	 */
	private void bindControls(){
		mgListview = (ListView)findViewById(R.id.ListView01);

		footerLayout = (LinearLayout) findViewById(R.id.footer);
		mgListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				ThreeLineListItem itSelected = (ThreeLineListItem) parent.getAdapter().getItem(pos);
				
					ItemSelected(itSelected);
				
			}
		});	
	}
	 /**
	  * A title-only row that is not the no-results row loads the next page; any other row opens
	  * that person. Errors are shown to the user and also reported.
	  */
	 private void ItemSelected(ThreeLineListItem itSelected){
		 try {
			if (itSelected.isTitleOnlyItem() && !(itSelected.isNoResultsItem())) {
			 	 loadListWithProgressDialog(true);
			 } else {
				 startIndivActivity(itSelected.getId(), "staff");
			 }
		} catch (Exception ex) {
			ExceptionHelper.notifyUsers(ex,this);
			ExceptionHelper.notifyNonUsers(ex);
		}
	  }
	 
	/**
	 * The loader is created once and then reused, so later calls page on from the same state. The
	 * wait dialog shown here is dismissed in onListLoaded.
	 */
	private void loadListWithProgressDialog(boolean next){

		showWaitDialog(this.getString(R.string.MyGroupList_ProgressRosterDialog));

		try{
			if (_loader == null){
				_loader = new MyGroupSGRosterListLoader(this, groupid);
			}
			if (next) {
				_loader.LoadNext(onListLoaded);
			} else {
				_loader.LoadPrevious(onListLoaded);
			}
		} catch (Exception ex) {
			ExceptionHelper.notifyUsers(ex,this);
			ExceptionHelper.notifyNonUsers(ex);
		}
	}
	/**
	 * Runs once the loader finishes. It swaps in a new adapter and restores the scroll position. A
	 * failed load, or an empty list making get(0) throw, is only reported to non-users. The
	 * finally block always dismisses the wait dialog.
	 */
	final Runnable onListLoaded = new Runnable(){
        public void run() {
                try {
                	
                        if(_loader.success()){

                             // Get the first Item
                            ThreeLineListItem inSelected = _loader.getList().get(0);

                             // Save state of the listview
                            int lastItem = mgListview.getFirstVisiblePosition();
                            View v = mgListview.getChildAt(0);
                            // Pixel offset of the first visible row, or 0 when nothing is laid
                            // out, so setSelectionFromTop keeps the same visual position.
                            int top = (v == null) ? 0 : v.getTop(); 

                             // Create new adapter
                            ThreeLineListItemAdapter itemArrayAdapter = new ThreeLineListItemAdapter(MarkAttendPostActivity.this, _loader.getList());

                             // set Adapter to take it live.
                            mgListview.setAdapter(itemArrayAdapter);
                             // ==== Select the last location
                            mgListview.setSelectionFromTop(lastItem, top);

                        }else{
                                throw _loader.getException();
                        }
                }catch (Throwable ex) {
                        ExceptionHelper.notifyNonUsers(ex);
                } finally {
                        dismissWaitDialog();
                }
        }
	};

	
	/**
	 * Builds the small-group payload with a fixed Name of "MAD", the comment, the visitors text,
	 * the login id and the marking items.
	 */
	public String getSGRosterPostingString(String comment, String additionalvisitors, String unifiedloginid, JSONArray arraylist){
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject();
			jsonObj.put("Name", "MAD");
			jsonObj.put("comment", comment);
			jsonObj.put("visitors", additionalvisitors);
			jsonObj.put("unifiedloginid", unifiedloginid);
			jsonObj.put("Items", arraylist);
		} catch (JSONException e) {
				ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE, "100", "ApiAccounts.feedbacktypes","Error creating the JSON object.");			
		}
		return jsonObj.toString();

	}

	/**
	 * Builds the same payload as the small-group version, plus fromname, email and classstructure,
	 * where the caller passes the group description.
	 */
	public String getClassRosterPostingString(String comment, String additionalvisitors, String unifiedloginid, String fromname, String classstructure, String email, JSONArray arraylist){
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject();
			jsonObj.put("Name", "MAD");
			jsonObj.put("comment", comment);
			jsonObj.put("visitors", additionalvisitors);
			jsonObj.put("unifiedloginid", unifiedloginid);
			jsonObj.put("fromname", fromname);
			jsonObj.put("classstructure", classstructure);
			jsonObj.put("email", email);
			jsonObj.put("Items", arraylist);
		} catch (JSONException e) {
				ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE, "100", "ApiAccounts.feedbacktypes","Error creating the JSON object.");			
		}
		return jsonObj.toString();

	}
	
	/**
	 * Posts in the background. It returns true only if every API call finishes without throwing;
	 * otherwise it keeps the exception for onPostExecute. For "SG" the email is sent after the
	 * marking, so a failed marking skips the email.
	 */
	private class postMarkings extends AsyncTask<String, Void, Boolean> {
		 GlobalState _gs = GlobalState.getInstance();
		 Exception _ex;
		 
		 
		@Override
		protected Boolean doInBackground(String... params) {
			 try {
				 AppPreferences appPreferences = new AppPreferences(getApplicationContext());
				 // A fresh client is built on each run from the stored web service URL and the
				 // credentials held in GlobalState.
				 ApiMyGroups api = new ApiMyGroups(appPreferences.getWebServiceUrl(), config.APPLICATION_ID_VALUE, _gs.getSiteNumberInt(), _gs.getUserName(), _gs.getPassword());
				 api.turnOnCheckForMissingNetwork(MarkAttendPostActivity.this);
				 
				 if (params[1].equals("SG"))
				 {
					 api.postSGMarking(params[0]);
					 api.postSGMarkingEmail(params[2]);
				 }
				 else
				 {
					 api.postClassMarking(params[0]);
				 }
				 return true;
			 } catch (Exception ex) {
				_ex = ex;
			 }
			 return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			 super.onPostExecute(result);
			 if (!result) {
				 // Nothing is reported as posted: the failure is shown and the markings stay on screen.
				 ExceptionHelper.notifyUsers(_ex, MarkAttendPostActivity.this);
				 ExceptionHelper.notifyNonUsers(_ex);
				 return;
			 }
			 // Shown only after success; closing it hands control to goMarkAttendList.
			 AlertDialog.Builder builder = new AlertDialog.Builder(MarkAttendPostActivity.this);
		        builder.setTitle("Success");
		        builder.setMessage("Markings have been posted.");
				builder.setIcon(R.drawable.ic_announcement_black_24dp);
		        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.cancel();
						goMarkAttendList();
		            }
		        });
		        
		        builder.show(); //Show dialog
		}
	 }
	/**
	 * The type argument is not used. The id must be numeric because Integer.parseInt throws
	 * otherwise, and ItemSelected catches that and reports it.
	 */
	private void startIndivActivity(String id, String type)  {
			new IndividualActivityLoader(this, getString(R.string.IndividualList_ProgressDialogForIndiv))
					.loadIndividualWithProgressWindow(Integer.parseInt(id));
	 }
}
