/*
 * Fetches the site's address types from the web service, using the stored URL and the session's
 * site number and credentials, and keeps them as a plain list. Callers can read that list whole,
 * as a copy without chosen type ids, or as a 1-based position for a type id. buildItemList adds
 * nothing, so this loader builds no list rows.
 */
package com.welroto.churchlife.listhandling;

import android.content.Context;

import com.welroto.churchlife.AppPreferences;
import com.welroto.churchlife.GlobalState;
import com.welroto.churchlife.config;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.webservice.AddressType;
import com.welroto.churchlife.webservice.ApiIndividuals;

import java.util.ArrayList;
import java.util.List;

public class AddressTypeListLoader extends ListLoaderBase<AddressType>{

	private List<AddressType> _webServiceResults;

	@Override
	public ArrayList<AddressType> getList() {
		return (ArrayList<AddressType>)_webServiceResults;
	}

	public ArrayList<AddressType> getListLessExclusions(ArrayList<Integer> exclusionIds){
		// Builds a new list and leaves the fetched results unchanged. For example, types 1, 2, 3
		// with exclusions [2] give types 1 and 3 in their fetched order. getWebserviceResults must
		// have run first, since the loop reads the fetched list.
		ArrayList<AddressType> addressTypes = new ArrayList<AddressType>();
		for(AddressType at : this._webServiceResults){
			if(!exclusionIds.contains(at.TypeId)){
				addressTypes.add(at);
			}
		}
		return addressTypes;
	}

	// Returns the 1-based position of the type, or 0 when it is not found.
	public int getItemPosition(int addressTypeId) {
		int retval = 0;
		for(int i =0; i < _webServiceResults.size(); i++){
			AddressType at = _webServiceResults.get(i);
			if(at.TypeId == addressTypeId){
				// A match at index 2 returns 3, which keeps 0 free to mean no match. The break
				// makes the first matching entry win.
				retval = i + 1;
				break;
			}
		}
		return retval;
	}


	@Override
	protected void buildItemList() {

	}

	@Override
	protected void getWebserviceResults() throws AppException {
		// Get the data from the web service and put it into a list.
		GlobalState gs = GlobalState.getInstance();
		AppPreferences ap = new AppPreferences(_context.getApplicationContext());
		ApiIndividuals individuals = new ApiIndividuals(
				ap.getWebServiceUrl(), config.APPLICATION_ID_VALUE,
				gs.getSiteNumberInt(), gs.getUserName(),
				gs.getPassword());
		individuals.turnOnCheckForMissingNetwork(_context);

		_webServiceResults = individuals.addresstypes();

	}

	public AddressTypeListLoader(Context context) {
		super(context);
	}
}
