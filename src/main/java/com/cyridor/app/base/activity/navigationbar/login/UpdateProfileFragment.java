/*
 * Android navigation page where the user edits their email, first and last name, country and
 * phone, prefilled from the session profile. On the right button, the values are validated and the
 * phone is normalised to E.164 with libphonenumber. The page then posts a JSON body through
 * UserApi, with itself as the ResultCallback. A country picker returns through onActivityResult.
 * The countryCode field is shared by the picker result, the flag image, phone parsing and
 * submission. initView looks up views through the activity, so it needs the inflated layout to
 * already be attached.
 */
package com.cyridor.app.base.activity.navigationbar.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.cyridor.api.UserApi;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.CountrySelectionActivity;
import com.cyridor.app.base.activity.navigationbar.fragments.NavigationPage;
import com.cyridor.app.duration.CountryCodes;
import com.cyridor.bluegrass.app.R;
import com.cyridor.devicetracker.api.request.UserRequest;
import com.cyridor.devicetracker.datatypes.UserProfile;
import com.cyridor.network.ResultCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateProfileFragment extends NavigationPage implements
        ResultCallback {

    UserApi serviceClient;
    CyriDorAppBase app;

    ProgressDialog progressDialog;

    /**
     * Only lowercase letters appear in the character classes, so callers match it against the
     * lowercased email.
     */
    static final Pattern emailPattern = Pattern.compile("^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$");

    UserProfile userProfile;

    EditText emailInput;
    EditText firstNameInput;
    EditText lastNameInput;
    private EditText countryInput;
    private LinearLayout countryUnderline;
    private EditText phoneNumberInput;
    private EditText phoneCodeInput;

    private String countryName;
    String countryCode;

    public UpdateProfileFragment() {
        // Hands NavigationPage the title, the left and right button labels and backgrounds, and
        // the enter and exit animations for this page.
        super(R.string.update_profile, R.string.Cancel, R.string.submit, R.drawable.button_red, R.drawable.button_blue, R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.slide_in_top, R.anim.slide_out_bottom, true, true, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the page's fields are later found through the activity rather
        // than through this view.
        View view = inflater.inflate(R.layout.fragment_update_profile, null);
        return view;
    }

    @Override
    public void initView(final Bundle savedInstanceState) {
        // A detached fragment has no activity or application to set up from, so initialisation is
        // skipped entirely.
        if (this.getActivity() == null)
            return;

        // Any exception in the steps below stops the rest of the setup and is only printed.
        try {
            app = (CyriDorAppBase) getActivity().getApplication();
            // A fresh profile that receives only the values gathered at submit time, separate from
            // the session's profile.
            userProfile = new UserProfile();


            this.serviceClient = new UserApi(app.getNetworkErrorHandler());

            getLeftButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes -1, where a successful update passes 1 to the same method.
                    forwardAction(-1, null);
                }
            });
            getRightButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // canSubmit always returns true, so only the checks below decide whether a
                    // request is sent.
                    if (canSubmit()) {
                        userProfile.firstName = firstNameInput.getText().toString().trim();
                        userProfile.lastName = lastNameInput.getText().toString().trim();
                        userProfile.email = emailInput.getText().toString().trim();
                        userProfile.country = countryCode;

                        // Checks run in a fixed order: email, first name, then last name
                        // (short-circuited, so only the first failing name shows a toast), then
                        // country, then phone. The first failure stops the chain.
                        if (!emailPattern.matcher(userProfile.email.toLowerCase()).matches()) {
                            Toast.makeText(UpdateProfileFragment.this.getActivity(), UpdateProfileFragment.this.getResources().getString(R.string.invalid_email_address), Toast.LENGTH_SHORT).show();
                        } else if (validateLength(userProfile.firstName, R.string.invalid_firstname_length) && validateLength(userProfile.lastName, R.string.invalid_lastname_length)) {

                            // Rejects a missing code or one shorter than two characters, e.g. ""
                            // or "d".
                            if (userProfile.country == null || userProfile.country.length() < 0x2) {
                                Toast.makeText(UpdateProfileFragment.this.getActivity(), UpdateProfileFragment.this.getResources().getString(R.string.invalid_country), Toast.LENGTH_SHORT).show();
                            } else {

                                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                                try {
                                    // Reads the same phone field that phoneNumberInput refers to,
                                    // by looking it up again by id.
                                    String phoneNumber = ((EditText) getActivity().findViewById(R.id.phoneNumberEditText)).getText().toString();
                                    // Locale.ROOT keeps the upper-casing independent of the device
                                    // language, e.g. "de" becomes "DE".
                                    String countryCode2 = countryCode.toUpperCase(Locale.ROOT);

                                    // The region is only a default for numbers without a leading
                                    // "+". For example, "030123456" with "DE" formats to
                                    // "+4930123456".
                                    Phonenumber.PhoneNumber numberProto = phoneUtil.parse(phoneNumber, countryCode2);
                                    userProfile.phone = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164);
                                } catch (Exception ex) {


                                    Toast.makeText(UpdateProfileFragment.this.getActivity(), UpdateProfileFragment.this.getResources().getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
                                    ex.printStackTrace();
                                    // An unparsable number ends the click here, so no request is
                                    // sent and no dialog appears.
                                    return;
                                }
                                try {
                                    JSONObject json = new JSONObject();

                                    json.put("client", userProfile.toJson());
                                    json.put("api", 3);
                                    json.put("tags", app.getSession().buildClientInfo());

                                    // The fragment itself receives the outcome in onResult or
                                    // onError.
                                    UpdateProfileFragment.this.serviceClient.updateProfile(json, UpdateProfileFragment.this);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }

                                // The dialog is dismissed only in onResult or
                                // onError.
                                progressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.Submitting_ppp), true);
                            }
                        }
                    }
                }
            });

            // These ids must exist in the activity's current view hierarchy.
            emailInput = (EditText) getActivity().findViewById(R.id.emailEditText);
            firstNameInput = (EditText) getActivity().findViewById(R.id.firstNameEditText);
            lastNameInput = (EditText) getActivity().findViewById(R.id.lastNameEditText);
            countryInput = (EditText) getActivity().findViewById(R.id.countryEditText);
            countryUnderline = (LinearLayout) getActivity().findViewById(R.id.countryUnderlineLinearLayout);
            phoneNumberInput = (EditText) getActivity().findViewById(R.id.phoneNumberEditText);
            phoneCodeInput = (EditText) getActivity().findViewById(R.id.phoneCodeEditText);

            // Request code 0 is the one onActivityResult handles.
            countryInput.setOnClickListener(arg0 -> {
                Intent intent = new Intent(getActivity(), CountrySelectionActivity.class);
                startActivityForResult(intent, 0);
                // Controlled by a boolean resource, so builds can turn the slide-in transition
                // off.
                if (getResources().getBoolean(R.bool.view_animations)) {
                    getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.still);
                }
            });

            // Prefills the form from the session, skipping null fields so the layout's defaults
            // stay.
            UserProfile profile = app.getSession().getProfile();

            if (profile.email != null) {
                emailInput.setText(profile.email);
            }

            if (profile.firstName != null) {
                firstNameInput.setText(profile.firstName);
            }

            if (profile.lastName != null) {
                lastNameInput.setText(profile.lastName);
            }

            if (profile.country != null && !profile.country.isEmpty()) {
                countryName = CountryCodes.countriesByIso.get(profile.country).name;
                countryCode = profile.country;
            }

            if (profile.phone != null) {
                phoneNumberInput.setText(profile.phone);
            }

            // A country already stored on the profile can no longer be changed
            if (countryName != null) {
                // Besides disabling input, the hint colour and the hidden underline show the field
                // as read-only.
                countryInput.setEnabled(false);
                countryInput.setTextColor(getResources().getColor(R.color.brand_hint_edittext));
                countryUnderline.setVisibility(View.GONE);
            } else {
                countryUnderline.setVisibility(View.VISIBLE);
            }


            String phoneCode = "";

            try {
                // A null profile country makes toUpperCase throw, leaving the code field empty.
                phoneCode = "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(profile.country.toUpperCase(Locale.ROOT));
                this.phoneCodeInput.setText(phoneCode);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Show the number without its international prefix
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // Splits the stored number into code and local part. For example, "+4930123456"
                // with code "+49" leaves "30123456" in the number field while the code field shows
                // "+49".
                Phonenumber.PhoneNumber phoneNumber1 = phoneUtil.parse(((EditText) getActivity().findViewById(R.id.phoneNumberEditText)).getText().toString(), profile.country.toUpperCase(Locale.ROOT));

                String phone = phoneUtil.format(phoneNumber1, PhoneNumberUtil.PhoneNumberFormat.E164);
                String number = phone.replace(phoneCode, "");

                ((EditText) getActivity().findViewById(R.id.phoneNumberEditText)).setText(number);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Shows the flag and country name for whichever countryCode was set above.
            loadCountryFlag();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null passes, as does any string of two or more characters. For example, a trimmed "A" fails.
     * A resource id of 0 fails silently, without a toast.
     */
    private boolean validateLength(final String match, final int strResID) {
        if (match == null || match.length() >= 0x2) {
            return true;
        } else {
            if (strResID != 0x0) {
                Toast.makeText(getActivity(), getResources().getString(strResID), Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }


    public static boolean canSubmit() {
        return true;
    }

    @Override
    public void restoreState(final Bundle savedInstanceState) {
        // Rebuilds the page from the session profile by rerunning initView. Because saveState
        // returns an empty Bundle, unsaved edits are not carried across.
        this.setPendingState(savedInstanceState);
        this.initView(savedInstanceState);
    }

    @Override
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        return bundle;
    }


    /**
     * The asset path uses countryCode as stored, without changing case, e.g. "flags/de.png". A
     * null code yields "flags/null.png".
     */
    private void loadCountryFlag() {
        ImageView ImageView = (ImageView) getActivity().findViewById(R.id.countryImageView);

        try {
            InputStream imageStream = getActivity().getResources().getAssets().open("flags/" + countryCode + ".png");

            Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
            ImageView.setImageBitmap(bitmap);

            ImageView.setVisibility(View.VISIBLE);

            imageStream.close();

        } catch (IOException ex) {
            // A missing flag asset hides the image instead of leaving a previous flag visible.
            ImageView.setVisibility(View.GONE);
            ex.printStackTrace();
        }

        // Set whether or not the flag loaded.
        if (countryName != null) {
            countryInput.setText(countryName);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the country picker's request code 0 is handled; other results are ignored.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns both the display name and the ISO code. Unlike a
                    // prefilled country, this one does not lock the field.
                    countryName = data.getStringExtra("country_name");
                    countryCode = data.getStringExtra("country_code");

                    String phoneCode = "";

                    try {
                        // Same code-and-number split as in initView, but for the newly picked
                        // region. A number already typed is reinterpreted under it.
                        phoneCode = "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode.toUpperCase(Locale.ROOT));
                        this.phoneCodeInput.setText(phoneCode);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        // An empty or unparsable number throws here and the field keeps its text.
                        Phonenumber.PhoneNumber phoneNumber1 = phoneUtil.parse(((EditText) getActivity().findViewById(R.id.phoneNumberEditText)).getText().toString(), countryCode.toUpperCase(Locale.ROOT));

                        String phone = phoneUtil.format(phoneNumber1, PhoneNumberUtil.PhoneNumberFormat.E164);
                        String number = phone.replace(phoneCode, "");

                        ((EditText) getActivity().findViewById(R.id.phoneNumberEditText)).setText(number);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Refreshes the flag and writes the picked name into the country field.
                    loadCountryFlag();
                }
                break;
        }
    }

    @Override
    public void onResult(final String path, final Object data, final JSONObject json) {
        // Paths that map to any other request are ignored.
        switch (UserRequest.fromPath(path)) {
            case POST_UPDATEPROFILE:
                Toast.makeText(getActivity(), getResources().getString(R.string.clientservice_success_post_profileupdate), Toast.LENGTH_SHORT).show();

                // The null check covers a result arriving before the dialog was ever shown.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // The server response is applied to the session before leaving the page.
                this.app.getSession().updateProfile(json);

                // 1 is the success value, where the cancel button passes -1.
                forwardAction(1, null);
                break;
        }
    }

    @Override
    public int onError(final String path, final Object data, final int errorcode) {
        // On failure the page stays open with its inputs intact, so the user can resubmit.
        switch (UserRequest.fromPath(path)) {
            case POST_UPDATEPROFILE:
                Toast.makeText(getActivity(), getResources().getString(R.string.clientservice_error_post_profileupdate), Toast.LENGTH_SHORT).show();

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
        }
        // The error code is returned unchanged to the caller.
        return errorcode;
    }
}
