/*
 * Fetches email types from the individuals web service, using the stored service URL and the
 * global site number and credentials, and keeps the result for lookups. Callers can filter the
 * types by excluded type ids or map a type id to a one-based position. Both of these read the
 * stored results, so getWebserviceResults must have run first.
 */
package com.welroto.churchlife.listhandling;

import android.content.Context;

import com.welroto.churchlife.AppPreferences;
import com.welroto.churchlife.GlobalState;
import com.welroto.churchlife.config;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.webservice.ApiIndividuals;
import com.welroto.churchlife.webservice.EmailType;

import java.util.ArrayList;
import java.util.List;

public class EmailTypeListLoader extends ListLoaderBase<EmailType> {
    private List<EmailType> _webServiceResults;

    @Override
    protected void buildItemList() {

    }

    @Override
    public ArrayList<EmailType> getList(){
        return (ArrayList<EmailType>)_webServiceResults;
    }

    /**
     * Builds a new list in result order and skips any type whose id is in the exclusion list. An
     * empty exclusion list keeps every type.
     */
    public ArrayList<EmailType> getListLessExclusions(ArrayList<Integer> excludeTypeIds){
        ArrayList<EmailType> emailTypes;
        emailTypes = new ArrayList<>();

        for(EmailType type: _webServiceResults){
            if(!excludeTypeIds.contains(type.TypeId))
                emailTypes.add(type);
        }

        return emailTypes;
    }

    /**
     * Returns the one-based index of the first type with the given id, or 0 when none matches. For
     * results with ids 3 and 7, id 7 gives 2.
     */
    public int getItemPosition(int id){
        int pos = 0;

        for(int i=0;i<_webServiceResults.size();i++){
            if(_webServiceResults.get(i).TypeId==id){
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
        ApiIndividuals api =  new ApiIndividuals(appPrefs.getWebServiceUrl(),
                config.APPLICATION_ID_VALUE, globals.getSiteNumberInt(), globals.getUserName(),
                globals.getPassword());
        api.turnOnCheckForMissingNetwork(_context);

        _webServiceResults = api.emailtypes();


    }

    public EmailTypeListLoader(Context context) {
        super(context);
    }
}
