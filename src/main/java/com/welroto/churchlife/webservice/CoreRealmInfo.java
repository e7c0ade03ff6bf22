/*
 * Parses realm settings from Core API JSON into flags, identifiers and a welcome message.
 * GetRealmInfo keeps the raw JSON and reads all eight values as required. A missing or mistyped
 * key therefore aborts with an AppException that carries the input text.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreRealmInfo extends CoreObject {
    public int MigrationStatus;
    public boolean PaymentDeactivated;
    public boolean GiftsDeactivated;
    public boolean ShowOption;

    public String RealmSiteNumber;
    public String RealmUrl;

    public String RealmSiteId;

    public String WelcomeMessage;

    public static CoreRealmInfo GetRealmInfo(String json) throws AppException {
        CoreRealmInfo obj = new CoreRealmInfo();
        obj._sourceJson = json;
        try {
            JSONObject JsonObject = new JSONObject(json);
            obj.WelcomeMessage = JsonObject.getString("WelcomeMessage");
            obj.ShowOption = JsonObject.getBoolean("ShowOption");
            // MigrationStatus is kept as the raw integer from the JSON, with no range check.
            obj.MigrationStatus = JsonObject.getInt("MigrationStatus");
            // The field PaymentDeactivated is filled from the JSON key PaymentsDeactivated, so
            // renaming either side means keeping this mapping in step.
            obj.PaymentDeactivated = JsonObject.getBoolean("PaymentsDeactivated");
            obj.GiftsDeactivated = JsonObject.getBoolean("GiftsDeactivated");
            obj.RealmUrl = JsonObject.getString("RealmUrl");
            obj.RealmSiteId = JsonObject.getString("RealmSiteId");
            obj.RealmSiteNumber = JsonObject.getString("RealmSiteNumber");
            return obj;
        } catch (JSONException jex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(
                    ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE,
                    "100",
                    "CoreComment.factory",
                    "Error creating object."
            );
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }
}
