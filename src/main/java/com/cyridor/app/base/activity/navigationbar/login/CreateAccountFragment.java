/*
 * Runs the account-creation form. initView binds the views and listeners. Choosing a country
 * starts CountrySelectionActivity, and its result in onActivityResult sets the country code, dial
 * code, reformatted phone number and flag image. Submit checks the email, password, names,
 * country, phone number and license box in turn, then sends a register request through UserApi
 * with this fragment as the callback. onResult then signs the new user in, optionally starts SMS
 * verification, clears saved login credentials and navigates on. onError maps the masked error
 * code to a toast.
 */
package com.cyridor.app.base.activity.navigationbar.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.cyridor.api.UserApi;
import com.cyridor.app.base.AppConfig;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.CountrySelectionActivity;
import com.cyridor.app.base.activity.VerificationActivity;
import com.cyridor.app.base.activity.navigationbar.fragments.NavigationPage;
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

@SuppressLint("DefaultLocale")
public final class CreateAccountFragment extends NavigationPage
        implements ResultCallback {

    /**
     * Set only by onActivityResult. It stays null until a country is chosen, and submit rejects a
     * null or short code.
     */
    String countryCode;
    UserApi apiClient;
    CyriDorAppBase app;
    /**
     * Created once the register request is issued. It is dismissed in both onResult and onError
     * for the register path.
     */
    ProgressDialog progressDialog;
    CheckBox licenseCheckBox;
    /**
     * A fresh profile is created on every initView. Submit fills in its names, email, country and
     * phone, then serializes it with toJson.
     */
    UserProfile account;
    private TextView licenseTextView;
    private EditText countryEditText, dialCodeEditText;
    private String countryName;


    static final Pattern EMAIL_PATTERN = Pattern
            .compile("^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$");

    public CreateAccountFragment() {
        super(R.string.create_account, R.string.Cancel, R.string.submit,
                R.drawable.button_red, R.drawable.button_blue,
                R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right, true, true, false);
    }

    // A null value passes; only a present value that is too short fails.
    private boolean validateLength(String me, int length, int erres) {
        // Returns false and shows the erres message, unless erres is 0, when the text is shorter
        // than length. For example, "abcd" with length 5 gives false. "abcde" gives true.
        boolean status = false;

        if (me != null && me.length() < length) {
            if (erres != 0) {
                Toast.makeText(getActivity(),
                        getResources().getString(erres),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            status = true;
        }
        return status;

    }

    @Override
    public void initView(Bundle savedInstanceState) {

        if (getActivity() != null) {
            try {
                // Creates app, account and apiClient each time initView runs, including from
                // restoreState, so a re-init starts with an empty account.
                app = (CyriDorAppBase) getActivity().getApplication();
                account = new UserProfile();

                apiClient = new UserApi(
                        app.getNetworkErrorHandler());
                getLeftButton().setOnClickListener(new CancelClickListener(this));

                getRightButton().setOnClickListener(new SubmitClickListener(this));

                licenseTextView = (TextView) getActivity().findViewById(
                        R.id.licenseTextView);
                licenseTextView.setOnClickListener(new LicenseClickListener(this));

                countryEditText = (EditText) getActivity().findViewById(
                        R.id.countryEditText);
                countryEditText.setOnClickListener(new CountryClickListener(this));
                dialCodeEditText = (EditText) getActivity().findViewById(
                        R.id.dialCodeEditText);

                licenseCheckBox = (CheckBox) getActivity().findViewById(
                        R.id.licenseCheckBox);

                // countryName lives on the fragment, so after a re-init the field shows the
                // previously chosen country, or is emptied when none was chosen.
                refreshCountryText();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshCountryText() {
        if (countryName != null) {
            this.countryEditText.setText(countryName);
        } else {
            this.countryEditText.setText("");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 0 matches the one used by CountryClickListener. Other request codes and
        // results other than RESULT_OK are ignored.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    countryName = data.getStringExtra("country_name");
                    countryCode = data.getStringExtra("country_code");
                    String dialCode = "";
                    try {
                        // Uses the libphonenumber calling code for the region, uppercased first.
                        // For example, "de" becomes "DE", then 49, then "+49".
                        dialCode =
                                "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode.toUpperCase(Locale.ROOT));
                        dialCodeEditText.setText(
                                dialCode);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reformats any number already typed for the new country. For example, with
                    // DE, "030 123456" parses to E.164 "+4930123456", and removing "+49" leaves
                    // "30123456". A parse failure is printed and the text is left as it was.
                    try {
                        PhoneNumberUtil phoneUtil =
                                PhoneNumberUtil.getInstance();
                        String phone = ((EditText) getActivity().findViewById(
                                R.id.phoneNumberEditText)).getText().toString();
                        Phonenumber.PhoneNumber result =
                                phoneUtil.parse(phone, countryCode.toUpperCase(Locale.ROOT));
                        phone =
                                phoneUtil.format(result,
                                        PhoneNumberUtil.PhoneNumberFormat.E164);
                        // keep only the national part; the dial code is shown separately
                        phone = phone.replace(dialCode, "");
                        ((EditText) getActivity().findViewById(
                                R.id.phoneNumberEditText)).setText(phone);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ImageView flagImage = (ImageView) getActivity().findViewById(
                            R.id.countryImageView);
                    try {
                        // The asset name uses countryCode exactly as returned, not uppercased. A
                        // missing file throws IOException, which hides the flag image.
                        InputStream ims = getActivity().getResources().getAssets()
                                .open("flags/" + countryCode + ".png");
                        Bitmap bitmap = BitmapFactory.decodeStream(ims);
                        flagImage.setImageBitmap(bitmap);
                        flagImage.setVisibility(View.VISIBLE);
                        ims.close();
                    } catch (IOException e) {
                        flagImage.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                    refreshCountryText();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_account, null);
    }

    @Override
    public Bundle saveState() {
        return new Bundle();
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        this.setPendingState(savedInstanceState);
        this.initView(savedInstanceState);
    }

    @Override
    public int onError(String path, Object user, int errorCode) {
        // Only the register path is handled. Errors for any other path show nothing, and the code
        // is returned unchanged.
        switch (UserRequest.fromPath(path)) {
            case POST_REGISTER:
                // The mask keeps bits 16 to 27 and drops the low 16 bits. For example, 0x210005 &
                // 0xfff0000 gives 0x210000, which selects the invalid-email toast. Unlisted values
                // fall to the unknown-error toast.
                switch (errorCode & 0xfff0000) {
                    case 0x20000:
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string._error_user_exists),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 0x210000:
                        Toast.makeText(
                                getActivity(),
                                getResources().getString(
                                        R.string._error_invalid_email),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 0x230000:
                        Toast.makeText(
                                getActivity(),
                                getResources().getString(
                                        R.string._error_invalid_first_name),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 0x240000:
                        Toast.makeText(
                                getActivity(),
                                getResources().getString(
                                        R.string._error_invalid_last_name),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 0x10000:
                        Toast.makeText(
                                getActivity(),
                                getResources().getString(
                                        R.string._error_wrong_api_version),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 0x220000:
                        Toast.makeText(
                                getActivity(),
                                getResources().getString(
                                        R.string._error_invalid_password),
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string._error_unknown),
                                Toast.LENGTH_SHORT).show();
                        break;
                }
                // Whichever message was shown, the progress dialog opened by submit is dismissed.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            default:
                break;
        }
        return errorCode;
    }

    @Override
    public void onResult(String path, Object user, JSONObject response) {

        switch (UserRequest.fromPath(path)) {
            case POST_REGISTER:
                // Shows the success toast and closes the progress dialog before the session is
                // applied.
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.clientservice_success_post_driversignup),
                        Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // The session user must be set from the response before its id and phone are read
                // for the SMS request and the verification check below. The answer is a login
                // answer, so it signs the new user in.
                app.getSession().applySession(response);
                // The SMS request carries the new profile's id and phone. A JSONException is only
                // printed, and the request is still sent with whatever fields were put.
                if (AppConfig.verificationRequired) {
                    JSONObject requestForm = new JSONObject();
                    try {
                        requestForm.put("id", app.getSession().getProfile().id);
                        requestForm.put("phonenumber", app.getSession().getProfile().phone);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Its response also comes back through onResult or onError. Paths other than
                    // the register path reach the default branches there and do nothing.
                    apiClient.requestSmsCode(requestForm, this);
                }
                // Opens VerificationActivity only when verification is required and the profile's
                // phoneStatus is 0.
                if ((app.getSession().getProfile().phoneStatus == 0)&& AppConfig.verificationRequired) {
                    startActivity(new Intent(getActivity(), VerificationActivity.class));
                }

                // Clears the saved username and password and turns off remember in the private
                // "user" preferences. commit writes synchronously, so the reset is stored before
                // navigation.
                SharedPreferences loginCredentialsPreferences = getActivity()
                        .getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor loginCredentialsEditor = loginCredentialsPreferences
                        .edit();
                loginCredentialsEditor.putString(
                        "username", "");
                loginCredentialsEditor.putString(
                        "password", "");
                loginCredentialsEditor.putBoolean(
                        "remember", false);
                loginCredentialsEditor.commit();
                this.forwardAction(-1, null);
                break;
            default:
                break;
        }
    }

    /**
     * Cancel forwards action 1 with no data. Successful registration forwards -1 instead.
     */
    static final class CancelClickListener implements OnClickListener {

        final CreateAccountFragment fragment;

        CancelClickListener(CreateAccountFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.forwardAction(1, null);
        }
    }

    static final class SubmitClickListener implements OnClickListener {

        final CreateAccountFragment fragment;

        SubmitClickListener(CreateAccountFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            isSupported();
            // Names and email are trimmed before validation. The passwords below are taken
            // untrimmed.
            fragment.account.firstName = ((EditText) fragment.getActivity().findViewById(
                    R.id.firstNameEditText)).getText().toString().trim();
            fragment.account.lastName = ((EditText) fragment.getActivity().findViewById(
                    R.id.lastNameEditText)).getText().toString().trim();
            fragment.account.email = ((EditText) fragment.getActivity().findViewById(
                    R.id.emailEditText)).getText().toString().trim();

            fragment.account.country = fragment.countryCode;
            // Checks run in a fixed order: email, password length, password match, first and last
            // name length, country, phone, then license. The first failure shows its toast and
            // stops, so only one message appears per press.
            if (!EMAIL_PATTERN.matcher(fragment.account.email.toLowerCase()).matches()) {
                Toast.makeText(fragment.getActivity(),
                        fragment.getResources().getString(R.string.invalid_email_address),
                        Toast.LENGTH_SHORT).show();
            } else {

                String password = ((EditText) fragment.getActivity().findViewById(
                        R.id.passwordEditText)).getText().toString();
                String password2 = ((EditText) fragment.getActivity().findViewById(
                        R.id.repeatPasswordEditText)).getText().toString();

                // The password needs at least 5 characters. compareTo then requires an exact,
                // case-sensitive match with the repeat field.
                if (fragment.validateLength(password, 5,
                        R.string.invalid_password_length)) {
                    if (password.compareTo(password2) != 0) {
                        Toast.makeText(fragment.getActivity(),
                                fragment.getResources().getString(R.string.invalid_password_match),
                                Toast.LENGTH_SHORT).show();
                    } else if (fragment.validateLength(fragment.account.firstName, 2,
                            R.string.invalid_firstname_length) &&
                            fragment.validateLength(fragment.account.lastName, 2,
                                    R.string.invalid_lastname_length)) {
                        if ((fragment.account.country == null || (fragment.account.country!=null &&
                                fragment.account.country.length()<2))) {
                            Toast.makeText(fragment.getActivity(),
                                    fragment.getResources().getString(R.string.invalid_country),
                                    Toast.LENGTH_SHORT).show();
                        } else {

                            PhoneNumberUtil phoneUtil =
                                    PhoneNumberUtil.getInstance();
                            try {
                                // Parses the typed phone number with the chosen country as the
                                // default region and stores it in E.164 form. Any exception shows
                                // invalid_phone_number and returns before any request is built.
                                Phonenumber.PhoneNumber result =
                                        phoneUtil
                                                .parse(((EditText) fragment.getActivity().findViewById(
                                                        R.id.phoneNumberEditText)).getText().toString(),
                                                        fragment.countryCode.toUpperCase(Locale.ROOT));
                                fragment.account.phone =
                                        phoneUtil.format(
                                                result,
                                                PhoneNumberUtil.PhoneNumberFormat.E164);
                            } catch (Exception e) {
                                Toast.makeText(fragment.getActivity(),
                                        fragment.getResources().getString(
                                                R.string.invalid_phone_number),
                                        Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                                return;
                            }

                            // The license box is checked last, after account.phone has already
                            // been set.
                            if (fragment.licenseCheckBox.isChecked()) {
                                try {
                                    JSONObject request = new JSONObject();

                                    // The request body holds the profile JSON under "client", the
                                    // raw password under "pwd", the fixed api value 3, and the
                                    // session's client info under "tags".
                                    request.put("client", fragment.account.toJson());


                                    request.put("pwd", password);

                                    request.put("api", 3);
                                    request.put("tags", fragment.app.getSession().buildClientInfo());
                                    // The outcome arrives asynchronously through this fragment's
                                    // onResult or onError.
                                    fragment.apiClient.register(request, fragment);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // An indeterminate dialog with an empty title. Only the
                                // register-path branches of onResult and onError dismiss it.
                                fragment.progressDialog = ProgressDialog.show(fragment.getActivity(), "",
                                        fragment.getResources().getString(R.string.Submitting_ppp),
                                        true);
                            } else {
                                Toast.makeText(fragment.getActivity(),
                                        fragment.getResources().getString(R.string.must_agree_to_the_license_agreement),
                                        Toast.LENGTH_SHORT).show();

                            }

                        }

                    }
                }
            }
        }
    }

    static final class LicenseClickListener implements OnClickListener {

        final CreateAccountFragment fragment;

        LicenseClickListener(CreateAccountFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Builds the same license URL as the card form: site URL, license path and "?lang="
            // plus the device language.
            final String licenseUrl = fragment.getResources()
                    .getString(R.string.cyridor_url)
                    + fragment.getResources().getString(R.string.passenger_license_path)
                    + "?lang="
                    + Locale.getDefault().getLanguage();
            Intent viewLicenseIntent = new Intent(
                    Intent.ACTION_VIEW, Uri.parse(licenseUrl));
            fragment.startActivity(viewLicenseIntent);
            if (fragment.getResources().getBoolean(R.bool.view_animations)) {
                fragment.getActivity().overridePendingTransition(
                        R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }

    static final class CountryClickListener implements OnClickListener {

        final CreateAccountFragment fragment;

        CountryClickListener(CreateAccountFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            Intent countrySelectIntent = new Intent(fragment.getActivity(),
                    CountrySelectionActivity.class);

            // Started from the fragment with request code 0, so the result comes back to this
            // fragment's onActivityResult case 0.
            fragment.startActivityForResult(countrySelectIntent, 0);
            // The slide-up transition is applied only when the view_animations flag is set.
            if (fragment.getResources().getBoolean(R.bool.view_animations)) {
                fragment.getActivity().overridePendingTransition(
                        R.anim.slide_in_bottom, R.anim.still);
            }
        }
    }


    /**
     * Takes no input and always returns true.
     */
    public static boolean isSupported() {
        return true;
    }
}
