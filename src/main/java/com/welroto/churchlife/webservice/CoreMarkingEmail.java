/*
 * Carries the fifteen string values of an attendance-marking email and turns them into a flat JSON
 * object for the web service. All fields come from the single constructor, which copies its
 * arguments one-to-one in the same order. toJsonObject builds the object through the private
 * markingEmailToJson, which writes one key per field. toJsonString is handed to the CoreObject
 * implementation unchanged. A JSONException while building is reported as an AppException with
 * code "100".
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.StringHelper;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * There is no default constructor, so every instance must be built with all fifteen values, even
 * where some are null.
 */
public class CoreMarkingEmail extends CoreObject {
    public String GroupID;
    public String GuestToValue;
    public String GuestAdditionalEmail;
    public String CommentsToValue;
    public String CommentsAdditionalEmail;
    public String PrayerToValue;
    public String PrayerAdditionEmail;
    public String GuestBody;
    public String CommentBody;
    public String PrayerBody;
    public String GroupName;
    public String MarkDate;
    public String UserName;
    public String UserEmail; 
    public String UserID;
    
    /**
     * The argument order must match the field order below. Every argument is a String, so swapping
     * two of them compiles without error and sends the wrong values.
     */
    public CoreMarkingEmail( String groupID,
                             String guestToValue,
                             String guestAdditionalEmail,
                             String commentsToValue,
                             String commentsAdditionalEmail,
                             String prayerToValue,
                             String prayerAdditionEmail,
                             String guestBody,
                             String commentBody,
                             String prayerBody,
                             String groupName,
                             String markDate,
                             String userName,
                             String userEmail,
                             String userId){
        GroupID                 = groupID;
        GuestToValue            = guestToValue;
        GuestAdditionalEmail    = guestAdditionalEmail;
        CommentsToValue         = commentsToValue;
        CommentsAdditionalEmail = commentsAdditionalEmail;
        PrayerToValue           = prayerToValue;
        PrayerAdditionEmail     = prayerAdditionEmail;
        GuestBody               = guestBody;
        CommentBody             = commentBody;
        PrayerBody              = prayerBody;
        GroupName               = groupName;
        MarkDate                = markDate;
        UserName                = userName;
        UserEmail               = userEmail;
        UserID                  = userId;              
    }
    
    @Override
    public String toJsonString() throws AppException{
        // Delegates to CoreObject; only toJsonObject is redefined in this class.
        return super.toJsonString();
    }
        
    @Override
    public JSONObject toJsonObject() throws AppException{
        // Gives the CoreObject serialization entry point this class's own key layout.
        return this.markingEmailToJson();
    }
    
    /**
     * Builds a new JSONObject on each call. Each value is passed through StringHelper.NullOrEmpty
     * before it is put.
     */
    private JSONObject markingEmailToJson() throws AppException{
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("GroupID", StringHelper.NullOrEmpty(GroupID));
            jObject.put("GuestToValue",StringHelper.NullOrEmpty(GuestToValue));
            jObject.put("GuestAdditionalEmail",StringHelper.NullOrEmpty(GuestAdditionalEmail));
            jObject.put("CommentsToValue",StringHelper.NullOrEmpty(CommentsToValue));
            jObject.put("CommentsAdditionalEmail", StringHelper.NullOrEmpty(CommentsAdditionalEmail));
            jObject.put("PrayerToValue", StringHelper.NullOrEmpty(PrayerToValue));
            // The field PrayerAdditionEmail is written under the key "PrayerAdditionalEmail", so
            // the JSON name and the Java field name differ here. Renaming either one changes what
            // the service receives.
            jObject.put("PrayerAdditionalEmail", StringHelper.NullOrEmpty(PrayerAdditionEmail));
            jObject.put("GuestBody", StringHelper.NullOrEmpty(GuestBody));
            jObject.put("CommentBody", StringHelper.NullOrEmpty(CommentBody));
            jObject.put("PrayerBody", StringHelper.NullOrEmpty(PrayerBody));
            jObject.put("GroupName", StringHelper.NullOrEmpty(GroupName));
            jObject.put("MarkDate", StringHelper.NullOrEmpty(MarkDate));
            jObject.put("UserName", StringHelper.NullOrEmpty(UserName));
            jObject.put("UserEmail", StringHelper.NullOrEmpty(UserEmail));
            jObject.put("UserID", StringHelper.NullOrEmpty(UserID));

            // The keys are written in constructor order, although a JSONObject does not promise to
            // keep that order when it is serialized.
            return jObject;
        } catch (JSONException e) {
            // Unlike the parsing classes, this error does not attach the field values or the
            // original exception message; it only states that building the object failed.
            throw AppException.AppExceptionFactory(e, ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE, "100", "markingemailToJson.toJsonObject", "Error creating JSONObject."));
        }
    }
}
