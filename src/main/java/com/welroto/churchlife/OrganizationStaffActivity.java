/*
 * Shows the staff of one organization as a list built from a web service result. onCreate inflates
 * the list layout into the parent menu's content frame, reads the organization id and name from
 * the intent extras, and starts a background load. A worker thread fetches the staff into
 * _webServiceResults and posts a message to a UI-thread Handler, which either builds the list rows
 * or rethrows the worker's error, then dismisses the wait dialog. A touch listener records where
 * across the list the finger landed, and a row click hands that fraction and the row's action tag
 * to ExternalActivityHelper.
 */
package com.welroto.churchlife;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;
import com.welroto.churchlife.listhandling.IndividualListItem;
import com.welroto.churchlife.listhandling.IndividualListItemAdapter;
import com.welroto.churchlife.listhandling.OrganizationStaffListLoader;
import com.welroto.churchlife.webservice.ApiOrganizations;
import com.welroto.churchlife.webservice.CoreOrganizationStaff;
import com.welroto.churchlife.webservice.CorePagedResult;

import java.util.ArrayList;
import java.util.List;

public class OrganizationStaffActivity extends ChurchLifeMenu {

	//last touch x position as a fraction of the list width
    private float _lastXpercent = 0;
    

	private String _orgName;

	ListView detailsListview;

	TextView nameTextView;

	int _orgId;
	AppPreferences _appPrefs;
	
	OrganizationStaffListLoader _loader;
	
	/**
	 * Written by the worker thread and read by bindData on the UI thread; the read is ordered
	 * after the write because the success message is only sent once the assignment has finished.
	 */
	private CorePagedResult<List<CoreOrganizationStaff>> _webServiceResults; 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try
        {
        	_appPrefs = new AppPreferences(this.getApplicationContext());
        	
        	//We will add our content to this frame
    		FrameLayout frame = (FrameLayout) findViewById(R.id.content_frame);
    		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		// The layout is inflated without attaching it to a parent and then added to the frame
    		// explicitly.
    		frame.addView(li.inflate(R.layout.listviewwtitle, null, false));
    		setTitle(R.string.Organization_Staff);  
    		
    		// Must run after the inflation above, because findViewById only finds the list and
    		// title views once they are in the frame.
    		bindControls();

    		Bundle extras = getIntent().getExtras();
    		// Missing extras are turned into an AppException that the catch below reports, so no
    		// load is started without an organization id.
    		if(extras == null) {
    			
    			throw AppException
    			.AppExceptionFactory(ExceptionInfo.TYPE.UNEXPECTED, 
    					ExceptionInfo.SEVERITY.CRITICAL, 
    					"100", 
    					"OrganizationStaffActivity.onCreate", 
    					"No data was passed to the Organization Staff activity.");
    		}
    		else
    		{
    			// Bundle.getInt yields 0 when the key is absent, so a missing id is not caught
    			// here.
    			_orgId = extras.getInt("orgid");
    			_orgName = extras.getString("orgname");

    			nameTextView.setText(_orgName);

    			loadDataWithProgressDialog();
    		}
        }
        catch (Exception e) {
		    //Notify user
		    ExceptionHelper.notifyUsers(e, this);
		    
		    //Notify developers
		    ExceptionHelper.notifyNonUsers(e);
		}
    }
    
    private void bindControls() {
        detailsListview = (ListView)findViewById(R.id.detailsListview);
        nameTextView = (TextView)findViewById(R.id.nameTextView);
		
        //capture the x value of touch events in this list
		detailsListview.setOnTouchListener(new View.OnTouchListener() {
		   @Override
		public boolean onTouch(View v, MotionEvent event) {
			//Calculate percentage
			_lastXpercent = event.getX()/(float)v.getWidth();
			return false;
		}
		});

    //connect item click events  
        detailsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1, int index,
					long arg3) {
				// The adapter's items are the IndividualListItem rows that bindData builds, so the
				// cast holds for any clicked row.
				IndividualListItem selectedItem = (IndividualListItem)adapterView.getAdapter().getItem(index);
				
				doAction(selectedItem.getActionTag());
			}
      	});
    }
	
    /**
     * Each staff member contributes a title row with the position and a name row, plus one row
     * each for phone, email and address only when that value is non-empty. Example: a member with
     * a phone number but empty email and address gives three rows.
     */
    private void bindData() throws AppException  {
    	ArrayList<IndividualListItem> items = new ArrayList<IndividualListItem>();
        for(CoreOrganizationStaff staff : _webServiceResults.Page) {
        	items.add(IndividualListItem.NewTitleOnlyItem(staff.getPositionForDisplay()));
        	items.add(IndividualListItem.NewSimpleItem("Name", staff.ContactInformation.getDisplayNameForList()));
        	if(staff.ContactInformation.PhoneNumber.length() > 0){
        		items.add(IndividualListItem.NewPhoneItem(this, staff.ContactInformation.PhoneNumber));
        	}
        	if(staff.ContactInformation.Email.length() > 0){
        		items.add(IndividualListItem.NewEmailItem(this, staff.ContactInformation.Email));
        	}
        	if(staff.ContactInformation.getAddressForDisplay().length() > 0){
        		items.add(IndividualListItem.NewAddressItem(this, staff.ContactInformation.Address, staff.ContactInformation.Address2, staff.ContactInformation.City, staff.ContactInformation.State, staff.ContactInformation.Zipcode));
        	}
        }
        
        // The placeholder row depends on PageCount, not on how many members the page held.
        if(_webServiceResults.PageCount == 0){
        	items.add(IndividualListItem.NewSimpleItem("", "Sorry, no staff records found."));
        }
        
        // A new adapter replaces any earlier one, so each call rebuilds the whole list.
        detailsListview.setAdapter(new IndividualListItemAdapter(this, items));
    }

	private void loadDataWithProgressDialog() {
		
		showWaitDialog(getResources().getString(R.string.Dialog_Loading));
		 
		// Created on the UI thread, so handleMessage runs there and bindData may touch views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			  
				try
				{
					// A what of 0 means success and a negative value carries an error bundle; any
					// positive value does nothing except dismiss the dialog.
					if(msg.what == 0) {
						bindData();
					}
					else if(msg.what < 0) {
						throw ExceptionHelper.getAppExceptionFromBundle(msg.getData(), "loadDataWithProgressDialog.handleMessage");
					}
				}
				catch(Exception e)
				{
					//Notify user
				    ExceptionHelper.notifyUsers(e, OrganizationStaffActivity.this);
				    
				    //Notify developers
				    ExceptionHelper.notifyNonUsers(e);
				}
				finally
				{
					// Runs on success, on error and on a positive what alike, so the wait dialog
					// is always closed once a message arrives.
					dismissWaitDialog();
				}
			}
			
		};
		  
		//Loading is done in its own thread.
		Thread thread = new Thread(){
			public void run()
			{
				try
				{	
				      GlobalState gs = GlobalState.getInstance();
				      AppPreferences ap = new AppPreferences(getApplicationContext());
				      
				      // The service credentials come from GlobalState, with the site number, user
				      // name and password stored there.
				      ApiOrganizations wsProxy = new ApiOrganizations(ap.getWebServiceUrl(), config.APPLICATION_ID_VALUE, gs.getSiteNumberInt(), gs.getUserName(), gs.getPassword());
				      wsProxy.turnOnCheckForMissingNetwork(OrganizationStaffActivity.this);
				      _webServiceResults = wsProxy.organizationstaff(_orgId, 0);  
					      
					Message msg = handler.obtainMessage();
					msg.what = 0;
					handler.sendMessage(msg);
				}
				catch(Exception e)
				{
					//Notify developers
				    ExceptionHelper.notifyNonUsers(e);
				    
					Message msg = handler.obtainMessage();
					// The exception travels to the UI thread as a bundle, because the worker
					// cannot show it to the user itself.
					msg.what = -1;
					msg.setData(ExceptionHelper.getBundleForException(e));
					handler.sendMessage(msg);
				}
			}
		};
		
		thread.start();
	}
	
	//does the selected action defined by the action tag
	private void doAction(String actionTag) {
		ExternalActivityHelper helper = new ExternalActivityHelper(this);
		// Passes the fraction recorded by the touch listener, so the helper sees where across the
		// list the most recent touch landed.
		helper.setLastPercentTouched(_lastXpercent);
		helper.doAction(actionTag);
	}
	
	private void loadListWithProgressDialog(int listIndex) {
		
		try
		{
			// The loader is created once; listIndex only matters on the first call, and later
			// calls reuse that loader.
			if(_loader == null)
			{
			  _loader = new OrganizationStaffListLoader(this, listIndex);
			}
			
	     // onListLoaded is the callback run when this load completes.
	     _loader.LoadNext(onListLoaded);
		}
		catch(Exception e) { 
			//Notify user
		    ExceptionHelper.notifyUsers(e, this);
		    
		    //Notify developers
		    ExceptionHelper.notifyNonUsers(e);
	     }
	}
	
	final Runnable onListLoaded = new Runnable() {

		public void run() {
			try
			{
			if(_loader.success())
			{
				bindData();
			}
			else
			{
				// On failure the loader's stored exception is thrown so that it reaches the same
				// user and developer notification as other errors.
				throw _loader.getException();
			}
			}
			catch(Throwable e) {
				//Notify user
			    ExceptionHelper.notifyUsers(e, OrganizationStaffActivity.this);
			    
			    //Notify developers
			    ExceptionHelper.notifyNonUsers(e);
			}
		}
	};
}
