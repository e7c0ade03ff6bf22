/*
 * Loads feedback types from the accounts web service, using the stored service URL and the global
 * site number and credentials, and keeps them for the list and for position lookups. getList and
 * getItemPosition read the stored results, so getWebserviceResults must have run before either is
 * called.
 */
package com.welroto.churchlife.listhandling;

import android.content.Context;

import com.welroto.churchlife.AppPreferences;
import com.welroto.churchlife.GlobalState;
import com.welroto.churchlife.config;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.webservice.ApiAccounts;
import com.welroto.churchlife.webservice.FeedbackType;

import java.util.ArrayList;
import java.util.List;

public class FeedbackTypeListLoader extends ListLoaderBase<FeedbackType>{
    private List<FeedbackType> _webServiceResults;

    @Override
    protected void buildItemList() {

    }

    @Override
    public ArrayList<FeedbackType> getList(){
        return (ArrayList<FeedbackType>)_webServiceResults;
    }

    /**
     * Gives the one-based position of the first type whose FeedbackTypeID matches, or 0 if none
     * does. For ids 4, 9 and 2, looking up 9 gives 2.
     */
    public int getItemPosition(int feedbackTypeId){
        int pos = 0;

        for(int i=0;i<_webServiceResults.size();i++){
            if(_webServiceResults.get(i).FeedbackTypeID==feedbackTypeId){
                pos=i+1;
                break;
            }
        }

        return pos;
    }


    @Override
    protected void getWebserviceResults() throws AppException {
        GlobalState globals = GlobalState.getInstance();
        AppPreferences appPrefs = new AppPreferences(_context.getApplicationContext());
        ApiAccounts api =  new ApiAccounts(appPrefs.getWebServiceUrl(),
                config.APPLICATION_ID_VALUE, globals.getSiteNumberInt(), globals.getUserName(),
                globals.getPassword());

        _webServiceResults = api.feedbacktypes();


    }

    public FeedbackTypeListLoader(Context context) {
        super(context);
    }
}
