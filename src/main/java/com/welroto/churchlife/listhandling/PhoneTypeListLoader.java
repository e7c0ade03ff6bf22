package com.welroto.churchlife.listhandling;

import android.content.Context;

import com.welroto.churchlife.AppPreferences;
import com.welroto.churchlife.GlobalState;
import com.welroto.churchlife.config;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.webservice.ApiIndividuals;
import com.welroto.churchlife.webservice.PhoneType;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the whole phone type list in one call, without paging.
 */
public class PhoneTypeListLoader extends ListLoaderBase<PhoneType>{

	private List<PhoneType> _webServiceResults;
	
	public PhoneTypeListLoader(Context appcontext) {
		// need to pass this along to base class
		super(appcontext);
	}

	/**
	 * Items are used straight from the web service result, so there is nothing to build.
	 */
	protected void buildItemList() {
		//not needed
	}
	
	@Override
	public ArrayList<PhoneType> getList(){
		return (ArrayList<PhoneType>) _webServiceResults;
	}
	
	/**
	 * Drops every type whose TypeId is in exclusions. For example, exclusions [2] leaves types 1
	 * and 3 out of 1, 2 and 3.
	 */
	public ArrayList<PhoneType> getListLessExclusions(ArrayList<Integer> exclusions){
		//create a new list here so that the web service results aren't changed
		ArrayList<PhoneType> returnValue = new ArrayList<PhoneType>();
		
		for (PhoneType item : _webServiceResults) {
			if (!exclusions.contains(item.TypeId)){
				returnValue.add(item);
			}
		}

		return returnValue;
	}	
	
	/**
	 * Returns a one-based position, with 0 when the type is not found. For example, a match at
	 * index 2 returns 3.
	 */
	public int getItemPosition(int typeid){
		int returnValue = 0;
		for(int i=0;i<_webServiceResults.size();i++){
			if (_webServiceResults.get(i).TypeId == typeid){
				returnValue = i+1;
				break;
			}
		}
		
		return returnValue;
	}
	
	protected void getWebserviceResults() throws AppException {
		GlobalState state = GlobalState.getInstance();
		AppPreferences appPrefs = new AppPreferences(_context
				.getApplicationContext());
		
		ApiIndividuals api = new ApiIndividuals(appPrefs.getWebServiceUrl(),
				config.APPLICATION_ID_VALUE, state.getSiteNumberInt(),
				state.getUserName(), state.getPassword());
		
		// give the web api a way to determine network status (at point of use
		// before call to webservice)
		api.turnOnCheckForMissingNetwork(_context);

		// make the call to the web api
		_webServiceResults = api.phonetypes();
	}
}
