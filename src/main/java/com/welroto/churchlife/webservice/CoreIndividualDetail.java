package com.welroto.churchlife.webservice;

import com.welroto.churchlife.StringHelper;
import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One person with all phones, emails and addresses, the picture address and whether a change
 * request waits. GetCoreIndividualDetail reads both the service's reply and the JSON that
 * toJsonString writes (the "individual" extra handed from screen to screen).
 */
public class CoreIndividualDetail extends CoreIndividual {
    public String PictureUrl;
    public boolean IsCRPending;
    public ArrayList<CoreIndividualPhone> Phones = new ArrayList<>();
    public ArrayList<CoreIndividualEmail> Emails = new ArrayList<>();
    public ArrayList<CoreIndividualAddress> Addresses = new ArrayList<>();

    /**
     * Title, first, middle and last name and suffix, joined by spaces, leaving out empty ones.
     */
    public String getEntireName() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{Title, FirstName, MiddleName, LastName, Suffix}) {
            part = StringHelper.NullOrEmpty(part).trim();
            if (part.length() > 0) {
                sb.append(sb.length() > 0 ? " " : "").append(part);
            }
        }
        return sb.toString();
    }

    /**
     * The first letters of the goes-by (else first) name and of the last name, in capitals.
     */
    public String getDisplayInitials() {
        String first = "".equals(StringHelper.NullOrEmpty(GoesByName)) ? StringHelper.NullOrEmpty(FirstName) : GoesByName;
        String last = StringHelper.NullOrEmpty(LastName);
        return ((first.length() > 0 ? first.substring(0, 1) : "") + (last.length() > 0 ? last.substring(0, 1) : "")).toUpperCase();
    }

    /**
     * "" when the person has no picture.
     */
    public String getPictureUrl() {
        return StringHelper.NullOrEmpty(PictureUrl);
    }

    public ArrayList<Integer> PhoneTypesUsed() {
        ArrayList<Integer> returnValue = new ArrayList<>();
        for (CoreIndividualPhone phone : Phones) {
            returnValue.add(phone.PhoneTypeId);
        }
        return returnValue;
    }

    public ArrayList<Integer> EmailTypesUsed() {
        ArrayList<Integer> returnValue = new ArrayList<>();
        for (CoreIndividualEmail email : Emails) {
            returnValue.add(email.EmailTypeId);
        }
        return returnValue;
    }

    public ArrayList<Integer> AddressTypesUsed() {
        ArrayList<Integer> returnValue = new ArrayList<>();
        for (CoreIndividualAddress address : Addresses) {
            returnValue.add(address.AddrTypeId);
        }
        return returnValue;
    }

    /**
     * The names through CoreIndividual, then the picture, the pending flag and the three lists;
     * a missing list reads as empty. One bad phone, email or address fails the whole person.
     */
    @Override
    protected void fetchFromJson(String json) throws AppException {
        super.fetchFromJson(json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            this.PictureUrl = StringHelper.NullOrEmpty(jsonObject.optString("PictureUrl"));
            this.IsCRPending = jsonObject.optBoolean("IsCRPending");

            JSONArray array = jsonObject.optJSONArray("Phones");
            for (int i = 0; array != null && i < array.length(); i++) {
                Phones.add(CoreIndividualPhone.GetCoreIndividualPhone(array.getJSONObject(i).toString()));
            }
            array = jsonObject.optJSONArray("Emails");
            for (int i = 0; array != null && i < array.length(); i++) {
                Emails.add(CoreIndividualEmail.GetCoreIndividualEmail(array.getJSONObject(i).toString()));
            }
            array = jsonObject.optJSONArray("Addresses");
            for (int i = 0; array != null && i < array.length(); i++) {
                Addresses.add(CoreIndividualAddress.GetCoreIndividualAddress(array.getJSONObject(i).toString()));
            }
        } catch (JSONException jex) {
            ExceptionInfo appExceptionInfo = ExceptionInfo.ExceptionInfoFactory(ExceptionInfo.TYPE.UNEXPECTED,
                    ExceptionInfo.SEVERITY.MODERATE, "100", "CoreIndividualDetail.fetchFromJson", "Error creating object.");
            appExceptionInfo.getParameters().put("json", json);
            throw AppException.AppExceptionFactory(jex, appExceptionInfo);
        }
    }

    public static CoreIndividualDetail GetCoreIndividualDetail(String json) throws AppException {
        CoreIndividualDetail obj = new CoreIndividualDetail();
        obj.fetchFromJson(json);
        return obj;
    }
}
