/*
 * Reads the site's four payment flags from the service's JSON; GetCoreAccountMerchant creates an
 * instance and fills it through fetchFromJson.
 */
package com.welroto.churchlife.webservice;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment types that the signed-in user's site takes, which decide whether giving is offered.
 */
public class CoreAccountMerchant extends CoreObject {
    public boolean AllowACH;
    public boolean AllowCreditDebitCards;
    public boolean DebitCardsOnly;
    public boolean NonMemberGivingEnabled;

    // Set class variables from JSON
    @Override
    protected void fetchFromJson(String json) throws AppException {
        _sourceJson = json;
        try {
            JSONObject jobj = new JSONObject(json);
            // All four keys are required: getBoolean throws on a missing key or a value that is
            // neither a boolean nor the text "true" or "false". That JSONException becomes an
            // AppException with the json attached.
            AllowACH = jobj.getBoolean("AllowACH");
            AllowCreditDebitCards = jobj.getBoolean("AllowCreditDebitCards");
            DebitCardsOnly = jobj.getBoolean("DebitCardsOnly");
            NonMemberGivingEnabled = jobj.getBoolean("NonMemberGivingEnabled");
        } catch (JSONException e) {
            // The parser's own message is used as the description, so the report names the key
            // that failed.
            ExceptionInfo info = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED, ExceptionInfo.SEVERITY.MODERATE, "100", "CoreAccountMerchant.FetchFromJson", e.getMessage());
            info.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(e, info);
        }
    }

    public static CoreAccountMerchant GetCoreAccountMerchant(String json) throws AppException {
        CoreAccountMerchant merchant = new CoreAccountMerchant();
        merchant.fetchFromJson(json);
        return merchant;
    }
}
