/*
 * Builds notification objects from JSON and collects them into a CorePagedResult. Unlike the
 * roster types, parsing is done by the static factory GetCoreNotification, which creates the
 * instance, stores the raw text in _sourceJson and reads every key as required. Its string values
 * are assigned exactly as returned, with no StringHelper step. GetCoreNotificationPagedList reads
 * the paging numbers and calls that factory once per element of the Page array, so a single bad
 * notification makes the whole list fail.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoreNotification extends  CoreObject{
    public int id;
    public int userid;
    public String username;
    public int sitenumber;
    public String line1;
    public String line2;
    public String dateAdded;
    public String dateUpdated;
    public boolean isdeleted;


    /**
     * Returns a new instance or throws. An absent key, or a value that getInt or getBoolean cannot
     * convert, is reported through an AppException whose message includes the JSONException text.
     */
    public static CoreNotification GetCoreNotification(String json) throws AppException {
        CoreNotification note = new CoreNotification();
        note._sourceJson = json;
        try{
            JSONObject jObj = new JSONObject(json);
            note.id = jObj.getInt("id");
            note.userid = jObj.getInt("userid");
            note.username = jObj.getString("username");
            note.sitenumber = jObj.getInt("sitenumber");
            note.line1 = jObj.getString("line1");
            note.line2 = jObj.getString("line2");
            note.dateAdded = jObj.getString("dateAdded");
            note.dateUpdated = jObj.getString("dateUpdated");
            note.isdeleted = jObj.getBoolean("isdeleted");
            return note;
        }catch(JSONException e){
            ExceptionInfo exceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreNotification.factory",
                    "Error creating Core Notification object. : " + e.getMessage());
            exceptionInfo.getParameters().put("json",json);
            throw AppException.AppExceptionFactory(e, exceptionInfo);
        }
    }



        /**
         * An empty Page array returns an empty list. A failure inside GetCoreNotification surfaces
         * as its own AppException, while a missing top-level key produces the generic message
         * below with the JSONException as cause.
         */
        public static  CorePagedResult<List<CoreNotification>> GetCoreNotificationPagedList(String json) throws AppException {
        CorePagedResult<List<CoreNotification>> results = new CorePagedResult<List<CoreNotification>>(json);
        try{
            JSONObject jObj = new JSONObject(json);
            results.PageCount = jObj.getInt("PageCount");
            results.PageIndex = jObj.getInt("PageIndex");
            results.PageSize = jObj.getInt("PageSize");
            JSONArray jsonA = jObj.getJSONArray("Page");

            results.Page = new ArrayList<CoreNotification>();
            for(int i=0;i<jsonA.length();i++){
                JSONObject jsonobj = jsonA.getJSONObject(i);
                CoreNotification val = GetCoreNotification(jsonobj.toString());
                results.Page.add(val);
            }
            return  results;
        }catch(JSONException e){
            ExceptionInfo exceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreNotification.factory",
                    "Error creating object.");
            exceptionInfo.getParameters().put("json",json);
            throw AppException.AppExceptionFactory(e, exceptionInfo);
        }

    }
}
