/*
 * Fetches the most recent responses for one connection type from the web service and offers them
 * as a list, as newline-joined text, as an array of descriptions and as a lookup from response id
 * to position. getWebserviceResults fills the list that every accessor reads, so those accessors
 * need that call to have run first.
 */
package com.welroto.churchlife.listhandling;

import android.content.Context;

import com.welroto.churchlife.AppPreferences;
import com.welroto.churchlife.GlobalState;
import com.welroto.churchlife.config;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.webservice.ApiConnections;
import com.welroto.churchlife.webservice.CoreResponse;

import java.util.ArrayList;
import java.util.List;

public class ResponseListLoader extends ListLoaderBase<CoreResponse> {

	public Context _context;
	public String _dlgtext ;
	private List<CoreResponse> _webServiceResults;
	private int _connectionTypeId;
	
	@Override
	public ArrayList<CoreResponse> getList(){
		// The cast requires mostrecentresponses to have returned an ArrayList.
		return (ArrayList<CoreResponse>) _webServiceResults;
	}
	

	public String getListasString(){
		StringBuilder theString = new StringBuilder();
		// Each description is followed by a newline, so an empty list gives an empty string.
		for(CoreResponse response: _webServiceResults){theString.append(response.Resp_Desc + "\n");}
		return theString.toString();
	}
	
	public String[] getDescriptionArray(){
		String[] theArray = new String[this._webServiceResults.size()];
		for (int i=0; i<_webServiceResults.size();i++){
			theArray[i]= _webServiceResults.get(i).Resp_Desc;
		}
		return theArray;
	}
	
	/**
	 * Returns one more than the index of the first response with this id, so a match at index 2
	 * gives 3, and 0 when none matches.
	 */
	public int getItemPosition(int responseid){
		int returnvalue = 0;
		for (int i=0;i<_webServiceResults.size();i++){
			if (_webServiceResults.get(i).RespID==responseid){
				returnvalue = i+1;
				break;
			}
			
		}
		return returnvalue;
	}
	
	
	@Override
	protected void getWebserviceResults() throws AppException {
		GlobalState gs = GlobalState.getInstance();
        // The server URL comes from the app preferences, and the site number and credentials from
        // the shared GlobalState; the same credentials are passed again with the request.
        AppPreferences ap = new AppPreferences(_context.getApplicationContext());
        
        ApiConnections connections = new ApiConnections(
        		ap.getWebServiceUrl(), 
        		config.APPLICATION_ID_VALUE, 
        		gs.getSiteNumberInt(), 
        		gs.getUserName(), 
        		gs.getPassword()
        		);
        connections.turnOnCheckForMissingNetwork(_context);
        
		this._webServiceResults = connections.mostrecentresponses(
				gs.getUserName(), 
				gs.getPassword(), 
				gs.getSiteNumber(),
				this._connectionTypeId);	
		
	}

	@Override
	protected void buildItemList() {
	}
	
	public ResponseListLoader(Context context, int pConnectionTypeId, String pDlgtxt){
		super(context);
		_context = context;
		this._dlgtext = pDlgtxt;
		this._connectionTypeId = pConnectionTypeId;
		
	}


}
