/*
 * Shows an individual's phones, emails and addresses as tappable rows, and opens an edit dialog
 * for the tapped row. onViewCreated finds the views, then onActivityCreated parses the individual
 * from the "individual" argument JSON and fills the three lists, so bindData relies on
 * bindControls having run. For each list a type loader is started whose callback adds an "Add New"
 * footer while unused types remain. A change requested from any dialog, or an image post forwarded
 * by the activity, marks the header and _individual.IsCRPending as pending, and that flag is kept
 * across recreation under "crFlag".
 */
package com.welroto.churchlife;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welroto.churchlife.exceptionhandling.AppException;
import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.listhandling.AddressTypeListLoader;
import com.welroto.churchlife.listhandling.EmailTypeListLoader;
import com.welroto.churchlife.listhandling.PhoneTypeListLoader;
import com.welroto.churchlife.webservice.AddressType;
import com.welroto.churchlife.webservice.CoreAcsUser;
import com.welroto.churchlife.webservice.CoreIndividualAddress;
import com.welroto.churchlife.webservice.CoreIndividualDetail;
import com.welroto.churchlife.webservice.CoreIndividualEmail;
import com.welroto.churchlife.webservice.CoreIndividualPhone;
import com.welroto.churchlife.webservice.EmailType;
import com.welroto.churchlife.webservice.PhoneType;

import java.util.ArrayList;

public class IndividualChangeRequestFragment extends Fragment {

    IndividualHeaderLayout headerLayout;
    LinearLayout phoneContentLinearLayout;
    LinearLayout emailContentLinearLayout;
    LinearLayout addressContentLinearLayout;


    PhoneTypeListLoader _phoneTypeListLoader;
    EmailTypeListLoader _emailTypeListLoader;
    AddressTypeListLoader _addressTypeListLoader;

    /**
     * Set in bindData; the state save and restore, the editors and the loader callbacks all read
     * it.
     */
    CoreIndividualDetail _individual;

    /**
     * Same values as the hosting activity; only the 20/40 pair is checked, in onActivityResult.
     */
    private static final int INDIV_ACTIVITY_REQUESTCODE = 10;
    private static final int INDIV_ACTIVITY_RESULTCODE_IMAGEPOSTED = 30;
    private static final int INDIV_CR_ACTIVITY_REQUESTCODE = 20;
    private static final int INDIV_CR_ACTIVITY_RESULTCODE_IMAGEPOSTED = 40;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.individual_changerequest_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            this.bindControls(view);
        } catch (Exception ex) {
            ExceptionHelper.notifyUsers(ex, getActivity());
            ExceptionHelper.notifyNonUsers(ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            this.bindData();
        } catch (Exception ex) {
            ExceptionHelper.notifyUsers(ex, getActivity());
            ExceptionHelper.notifyNonUsers(ex);
        }
    }

   @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The arguments still hold the original JSON, so re-parsing after recreation would lose a
        // pending state set in this session; this saved flag carries it over.
        outState.putBoolean("crFlag", _individual.IsCRPending);

        if (_individual.IsCRPending == true) {
            Log.d("CL","(ICRF) Save = > cr status is True");
        }
       else{
            Log.d("CL", "(ICRF) Save = > cr status is False");
        }

    }


    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

      if (savedInstanceState != null) {
            _individual.IsCRPending = savedInstanceState.getBoolean("crFlag");
          headerLayout.setChangeRequestPending(_individual.IsCRPending);
          if (_individual.IsCRPending == true) {
              Log.d("CL","(ICRF) Restore => cr status is True");
          }
          else{
              Log.d("CL", "(ICRF) Restore => cr status is False");
          }
        }

    }

@Override
    public void onActivityResult (int requestCode, int resultCode, Intent data)
  {

      Log.v("CL", "Values from onActivity in indiv CR Fragment => requestcode " + requestCode + ", resultcode " + resultCode);

      // Reached through the activity, which forwards only this pair; the header and the model flag
      // are both set so a later save keeps it.
      if (requestCode == INDIV_CR_ACTIVITY_REQUESTCODE  && resultCode == INDIV_CR_ACTIVITY_RESULTCODE_IMAGEPOSTED) {
          headerLayout.setChangeRequestPending(true);
         _individual.IsCRPending = true;
      }

      Log.v("CL", "Values from onActivityResult in indiv CR Fragment B => requestcode " + requestCode + ", resultcode " + resultCode);

  }



    @Override
    public void onResume() {
        super.onResume();

    }

    private void bindControls(View view) throws AppException {
        headerLayout = (IndividualHeaderLayout) view.findViewById(R.id.individualHeaderLayout);
        phoneContentLinearLayout = (LinearLayout) view.findViewById(R.id.phoneContentLinearLayout);
        emailContentLinearLayout = (LinearLayout) view.findViewById(R.id.emailContentLinearLayout);
        addressContentLinearLayout = (LinearLayout) view.findViewById(R.id.addressContentLinearLayout);
    }

    /**
     * The arguments are the activity's intent extras, which must contain the individual as JSON
     * under "individual".
     */
    private void bindData() throws AppException {
        Bundle data = getArguments();
        String individualJson = data.getString("individual");
        _individual = CoreIndividualDetail.GetCoreIndividualDetail(individualJson);

        headerLayout.setHeaderText(_individual.getEntireName());
        headerLayout.setImageUrl(_individual.getPictureUrl());
        headerLayout.setAvatarText(_individual.getDisplayInitials());
        headerLayout.setChangeRequestPending(_individual.IsCRPending);
        // The header is given the individual id and the current user's site number for its own
        // use.
        headerLayout._individualId = _individual.IndvId;

        CoreAcsUser acsUser = GlobalState.getInstance().getUser();
        headerLayout._siteNumber = acsUser.SiteNumber;

        // phones
        for (CoreIndividualPhone phone : _individual.Phones)
            addListItem(phoneContentLinearLayout, phone, phone.PhoneType, phone.getPhoneNumberToDisplay());

        _phoneTypeListLoader = new PhoneTypeListLoader(getActivity());
        // When the phone types are available, onPhoneTypeListLoaded decides whether to add the
        // footer.
        _phoneTypeListLoader.Load(0, onPhoneTypeListLoaded);

        // emails
        for (CoreIndividualEmail email : _individual.Emails)
            addListItem(emailContentLinearLayout, email, email.EmailType, email.Email);

        _emailTypeListLoader = new EmailTypeListLoader(getActivity());
        _emailTypeListLoader.Load(0, onEmailTypeListLoaded);

        // addresses
        for (CoreIndividualAddress address : _individual.Addresses)
            addListItem(addressContentLinearLayout, address, address.AddrType, address.Address);

        _addressTypeListLoader = new AddressTypeListLoader(getActivity());
        _addressTypeListLoader.Load(0, onAddressTypeListLoaded);

    }

    /**
     * Chooses the editor by the tapped row's tag type. Footer rows carry a new blank object, so
     * "Add New" opens the same editor in its new-item mode. A tag of any other type does nothing.
     */
    View.OnClickListener _clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (v.getTag() instanceof CoreIndividualPhone)
                    launchPhoneEditor((CoreIndividualPhone) v.getTag());
                else if (v.getTag() instanceof CoreIndividualEmail)
                    launchEmailEditor((CoreIndividualEmail) v.getTag());
                else if (v.getTag() instanceof CoreIndividualAddress)
                    launchAddressEditor((CoreIndividualAddress) v.getTag());

            } catch (AppException ex) {
                ExceptionHelper.notifyUsers(ex, getActivity());
                ExceptionHelper.notifyNonUsers(ex);
            }
        }
    };

    /**
     * Inflates one titled row and appends it to parent followed by a themed divider. An address
     * tag uses the second and third description lines. For example, with an empty Address2, line
     * two shows CityStateZip and line three is hidden; otherwise line two shows Address2 and line
     * three shows CityStateZip.
     */
    private void addListItem(LinearLayout parent, Object tag, String title, String description) {
        boolean isAddress = tag instanceof CoreIndividualAddress;

        View v;
        v = getActivity().getLayoutInflater().inflate(R.layout.listitem_withtitle2, parent, false);
        TextView descriptionTextView = (TextView) v.findViewById(R.id.descriptionTextView);
        TextView descriptionTextView2 = (TextView) v.findViewById(R.id.descriptionTextView2);
        TextView descriptionTextView3 = (TextView) v.findViewById(R.id.descriptionTextView3);
        TextView titleTextView = (TextView) v.findViewById(R.id.titleTextView);

        v.setTag(tag);
        descriptionTextView.setText(description);
        titleTextView.setText(title);

        // Phones and emails show only the first description line.
        if (!isAddress) {
            descriptionTextView2.setVisibility(View.GONE);
            descriptionTextView3.setVisibility(View.GONE);
        }

        if (isAddress) {
            CoreIndividualAddress addr = (CoreIndividualAddress) tag;
            if (TextUtils.isEmpty(addr.Address2)) {
                descriptionTextView2.setText(addr.CityStateZip);
                descriptionTextView3.setVisibility(View.GONE);
            } else {
                descriptionTextView2.setText(addr.Address2);
                descriptionTextView3.setText(addr.CityStateZip);
            }
        }

        v.setClickable(true);
        v.setOnClickListener(_clickListener);
        parent.addView(v);

        // get the divider to use from this app's theme
        TypedValue a = new TypedValue();
        // Looks up the theme's listDivider drawable; its resourceId becomes the divider's
        // background.
        getActivity().getTheme().resolveAttribute(android.R.attr.listDivider, a, true);

        View viewDivider = new View(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewDivider.setLayoutParams(params);
        viewDivider.setBackgroundResource(a.resourceId);

        // add the divider to the layout
        parent.addView(viewDivider);

    }

    /**
     * Adds the clickable "Add New" row, with no divider after it. It is inflated without a parent,
     * so its layout params are set explicitly before it is added.
     */
    private void addFooterView(LinearLayout parent, Object tag) {

        View v;

        v = getActivity().getLayoutInflater().inflate(R.layout.listitem_withicon, null);
        v.setTag(tag);

        TextView titleTextView = (TextView) v.findViewById(R.id.titleTextView);
        titleTextView.setText("Add New");
        ImageView iconImageView = (ImageView) v.findViewById(R.id.iconImageView);
        iconImageView.setBackgroundResource(R.drawable.ic_input_add);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        v.setClickable(true);
        v.setOnClickListener(_clickListener);
       parent.addView(v);
    }

    /**
     * An id of zero or less is treated as a new phone. It is marked preferred only when the
     * individual has no phones yet, for example 0 existing phones makes Preferred true. The type
     * choices then leave out types the individual already uses; an existing phone gets the full
     * list.
     */
    private void launchPhoneEditor(CoreIndividualPhone phone) throws AppException {
        ArrayList<PhoneType> phoneTypes = _phoneTypeListLoader.getList();
        // new phone? exclude phone types that are already used by the individual
        if (phone.PhoneId <= 0) {
            phone.Preferred = _individual.Phones.size() == 0;
            phoneTypes = _phoneTypeListLoader.getListLessExclusions(_individual.PhoneTypesUsed());
        }

        FragmentManager fm = getActivity().getSupportFragmentManager();
        Bundle args = new Bundle();
        args.putInt("individualid", _individual.IndvId);
        args.putString("types", PhoneType.GetPhoneTypeListJson(phoneTypes));
        args.putString("phone", phone.toJsonString());
        PhoneEditDialog dlg = new PhoneEditDialog();
        dlg.setArguments(args);
        // A change request confirmed in the dialog marks this screen as pending.
        dlg.setOnChangeRequestedListener(new PhoneEditDialog.OnChangeRequestedListener() {
            @Override
            public void onChangeRequested() {
                individualChangeRequested();
            }
        });
        dlg.show(fm, "phone_editor");
    }

    /**
     * Same flow as launchPhoneEditor: an id of zero or less means a new email. It is made
     * preferred only when the list is empty, and the types already used are excluded.
     */
    private void launchEmailEditor(CoreIndividualEmail email) throws AppException {
        ArrayList<EmailType> emailTypes = _emailTypeListLoader.getList();
        // new email? exclude email types that are already used by the individual
        if (email.EmailId <= 0) {
            email.Preferred = _individual.Emails.size() == 0;
            emailTypes = _emailTypeListLoader.getListLessExclusions(_individual.EmailTypesUsed());
        }

        FragmentManager fm = getActivity().getSupportFragmentManager();
        Bundle args = new Bundle();
        args.putInt("individualid", _individual.IndvId);
        args.putString("types", EmailType.GetEmailTypeListJson(emailTypes));
        args.putString("email", email.toJsonString());
        EmailEditDialog dlg = new EmailEditDialog();
        dlg.setArguments(args);
        dlg.setOnChangeRequestedListener(new EmailEditDialog.OnChangeRequestedListener() {
            @Override
            public void onChangeRequested() {
                individualChangeRequested();
            }
        });
        dlg.show(fm, "email_editor");
    }

    /**
     * Same flow as the other editors, except a new address gets no preferred setting; only the
     * type exclusion applies.
     */
    private void launchAddressEditor(CoreIndividualAddress address) throws AppException {
        ArrayList<AddressType> addressTypes = _addressTypeListLoader.getList();
        // new address? exclude address types that are already used by the individual
        if (address.AddrId <= 0)
            addressTypes = _addressTypeListLoader.getListLessExclusions(_individual.AddressTypesUsed());

        FragmentManager fm = getActivity().getSupportFragmentManager();
        Bundle args = new Bundle();
        args.putInt("individualid", _individual.IndvId);
        args.putString("types", AddressType.GetAddressTypeListJson(addressTypes));
        args.putString("address", address.toJsonString());
        AddressEditDialog dlg = new AddressEditDialog();
        dlg.setArguments(args);
        dlg.setOnChangeRequestedListener(new AddressEditDialog.OnChangeRequestedListener() {
            @Override
            public void onChangeRequested() {
                individualChangeRequested();
            }
        });
        dlg.show(fm, "address_editor");
    }

    /**
     * Shows the pending state in the header, records it on the model so onSaveInstanceState keeps
     * it, and sets the individual dirty flag in GlobalState.
     */
    private void individualChangeRequested() {
        headerLayout.setChangeRequestPending(true);
        _individual.IsCRPending = true;
        GlobalState.getInstance().setDirtyFlag(getResources().getString(R.string.Individual_DirtyFlag));
    }

    /**
     * On success, the footer is added only if at least one phone type is still unused; for
     * example, if every type is already taken, no "Add New" row appears. On failure the loader's
     * stored exception is rethrown so the shared catch reports it. Throwable is caught because
     * that is what getException returns to the throw.
     */
    final Runnable onPhoneTypeListLoaded = new Runnable() {
        @Override
        public void run() {

            try {
                if (_phoneTypeListLoader.success()) {

                    ArrayList<PhoneType> phoneTypeList = _phoneTypeListLoader.getListLessExclusions(_individual.PhoneTypesUsed());

                    if (phoneTypeList.size() > 0)
                        addFooterView(phoneContentLinearLayout, CoreIndividualPhone.NewCoreIndividualPhone());

                } else
                    throw _phoneTypeListLoader.getException();

            } catch (Throwable ex) {
                ExceptionHelper.notifyUsers(ex, getActivity());
                ExceptionHelper.notifyNonUsers(ex);
            }
        }
    };

    /**
     * Email counterpart of onPhoneTypeListLoaded: it adds the email footer only while unused email
     * types remain, and otherwise reports the loader's exception.
     */
    final Runnable onEmailTypeListLoaded = new Runnable() {
        @Override
        public void run() {

            try {
                if (_emailTypeListLoader.success()) {

                    ArrayList<EmailType> emailTypeList = _emailTypeListLoader.getListLessExclusions(_individual.EmailTypesUsed());

                    if (emailTypeList.size() > 0)
                        addFooterView(emailContentLinearLayout, CoreIndividualEmail.NewCoreIndividualEmail());

                } else
                    throw _emailTypeListLoader.getException();

            } catch (Throwable ex) {
                ExceptionHelper.notifyUsers(ex, getActivity());
                ExceptionHelper.notifyNonUsers(ex);
            }
        }
    };

    /**
     * Address counterpart: it adds the address footer only while unused address types remain, and
     * otherwise reports the loader's exception.
     */
    final Runnable onAddressTypeListLoaded = new Runnable() {
        @Override
        public void run() {

            try {
                if (_addressTypeListLoader.success()) {

                    ArrayList<AddressType> addressTypeList = _addressTypeListLoader.getListLessExclusions(_individual.AddressTypesUsed());

                    if (addressTypeList.size() > 0)
                        addFooterView(addressContentLinearLayout, CoreIndividualAddress.NewCoreIndividualAddress());

                } else
                    throw _addressTypeListLoader.getException();

            } catch (Throwable ex) {
                ExceptionHelper.notifyUsers(ex, getActivity());
                ExceptionHelper.notifyNonUsers(ex);
            }
        }
    };


}
