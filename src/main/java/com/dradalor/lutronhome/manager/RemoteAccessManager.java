/*
 * Runs the app's remote-access account traffic against an XML web service: login and seamless
 * re-login, account creation, legal-terms acceptance, payment, password and email changes, serial
 * checks and TCP bridge setup. Each public operation fills a request message and passes it to
 * sendObjectAndFillResponse, which serializes it with Simple XML, posts it through post after a
 * DNS check, and parses the reply into a response object created by the caller. Calls share a
 * session token, a default customer id, error fields and bridge info held on one singleton, plus
 * preferences holding the username, seamless-login token and expiration date. Calls that need a
 * session first go through makeSureWeHaveASession, which logs in with the stored seamless token if
 * no session exists, and the three-argument overload resends once after a reply whose token is not
 * Valid. The Activity passed to getInstance(Activity) is used for dialogs and string lookups, so
 * it must be set before those paths run.
 */
package com.dradalor.lutronhome.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.crittercism.app.Crittercism;
import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.activity.GUIEditSystems;
import com.dradalor.lutronhome.activity.GuiRemoteAccessPayment;
import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.DradalorConstant;
import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.common.Logger;
import com.dradalor.lutronhome.communication.remoteaccess.messages.AddCustomerManagedFeatureRequest;
import com.dradalor.lutronhome.communication.remoteaccess.messages.AddCustomerManagedFeatureResponse;
import com.dradalor.lutronhome.communication.remoteaccess.messages.Addons;
import com.dradalor.lutronhome.communication.remoteaccess.messages.Address;
import com.dradalor.lutronhome.communication.remoteaccess.messages.AddressWithName;
import com.dradalor.lutronhome.communication.remoteaccess.messages.AgreementItem;
import com.dradalor.lutronhome.communication.remoteaccess.messages.BaseLoggedOutRequest;
import com.dradalor.lutronhome.communication.remoteaccess.messages.BaseLoginResponse;
import com.dradalor.lutronhome.communication.remoteaccess.messages.BaseRequest;
import com.dradalor.lutronhome.communication.remoteaccess.messages.BaseResponse;
import com.dradalor.lutronhome.communication.remoteaccess.messages.ChangePasswordRequest;
import com.dradalor.lutronhome.communication.remoteaccess.messages.ChangePasswordResponse;
import com.dradalor.lutronhome.communication.remoteaccess.messages.CheckDradalorSerialRequest;
import com.dradalor.lutronhome.communication.remoteaccess.messages.CheckDradalorSerialResponse;
import com.dradalor.lutronhome.communication.remoteaccess.messages.CreateCustomerRequest;
import com.dradalor.lutronhome.communication.remoteaccess.messages.CreateCustomerResponse;
import com.dradalor.lutronhome.communication.remoteaccess.messages.CustomerPermissionItem;
import com.dradalor.lutronhome.communication.remoteaccess.messages.ForgotPasswordRequest;
import com.dradalor.lutronhome.communication.remoteaccess.messages.ForgotPasswordResponse;
import com.dradalor.lutronhome.communication.remoteaccess.messages.GetDradalorInfoRequest;
import com.dradalor.lutronhome.communication.remoteaccess.messages.GetDradalorInfoResponse;
import com.dradalor.lutronhome.communication.remoteaccess.messages.InitiateTcpBridgeRequest;
import com.dradalor.lutronhome.communication.remoteaccess.messages.InitiateTcpBridgeResponse;
import com.dradalor.lutronhome.communication.remoteaccess.messages.LoginNewResponse;
import com.dradalor.lutronhome.communication.remoteaccess.messages.LoginRequest;
import com.dradalor.lutronhome.communication.remoteaccess.messages.MergeLoginsRequest;
import com.dradalor.lutronhome.communication.remoteaccess.messages.MergeLoginsResponse;
import com.dradalor.lutronhome.communication.remoteaccess.messages.PaymentInformation;
import com.dradalor.lutronhome.communication.remoteaccess.messages.PermissionItem;
import com.dradalor.lutronhome.communication.remoteaccess.messages.RecordAgreementAcceptanceRequest;
import com.dradalor.lutronhome.communication.remoteaccess.messages.RecordAgreementAcceptanceResponse;
import com.dradalor.lutronhome.communication.remoteaccess.messages.SeamlessLoginNewResponse;
import com.dradalor.lutronhome.communication.remoteaccess.messages.SeamlessLoginRequest;
import com.dradalor.lutronhome.communication.remoteaccess.messages.UpdateEmailRequest;
import com.dradalor.lutronhome.communication.remoteaccess.messages.UpdateEmailResponse;
import com.dradalor.lutronhome.communication.remoteaccess.messages.UpdateLoginNameRequest;
import com.dradalor.lutronhome.communication.remoteaccess.messages.UpdateLoginNameResponse;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhomeplus.R;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Each sending method runs DNS resolution and HTTP I/O on the calling thread and can block for
 * seconds, so callers must stay off the Android main thread, where network access is refused by
 * default.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class RemoteAccessManager {
    private static final String baseServiceURL = "www.alarm.com";
    /**
     * post and RemoteDnsCheck both read the system property lhc.remoteaccess.url before falling
     * back to this value, so setting that property redirects the DNS check and every request
     * together; each request appends its method query such as ?method=LoginNew.
     */
    private static final String serviceURL = "https://" + baseServiceURL + "/MobileServlet/XmlService.ashx";
    /**
     * Copied into the Haiku field of every logged-out request by fillBaseLoggedOutRequest.
     */
    private static final String haiku = "Electric duo. From afar turn your lights on. And put down those shades.";
    /**
     * processLogin treats an account as authorised only when some customer carries this permission
     * name with the value PERMISSION_OK.
     */
    private static final String DRADALOR_PERMISSION = "DradalorRemoteAccess";
    private static final String PERMISSION_OK = "ReadWrite";
    /**
     * processLogin compares response.LoginResult against these four strings; any other value logs
     * out and yields UNKNOWN.
     */
    private static final String LOGIN_SUCCESS = "Success";
    private static final String LOGIN_BAD_CREDENTIALS = "BadCredentials";
    private static final String LOGIN_TERMINATED = "Terminated";
    private static final String LOGIN_LOCKED_OUT = "LockedOut";
    /**
     * An empty string under the seamless-token key means no stored token: logout writes it, and
     * seamlessLogin and isNewLoginRequired test for it.
     */
    private static final String ACCOUNT_NAME_PREF_KEY = "alarm.com username";
    private static final String SEAMLESS_LOGIN_TOKEN_PREF_KEY = "alarm.com seamlessLoginToken";
    private static final String ACCOUNT_EXPIRATION_DATE_PREF_KEY = "alarm.com expiration date";
    /**
     * PaymentId for primary accounts made by createAccountAndLogin; secondary accounts use their
     * own id instead.
     */
    private static final String TRIAL_PAY_ID = "TRIAL_PAY_ID_PLACEHOLDER";
    private static final String ACCOUNT_ADD_ON_FEATURE_ENUM = "DradalorRemoteAccess";
    private static final String ACCOUNT_EQUIPMENT_TYPE = "DradalorRepeater";
    /**
     * Read when the singleton is built, so GUIGlobalSettings must already hold a context on the
     * first getInstance call.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GUIGlobalSettings.getContext());
    /**
     * Read timeout in milliseconds used only when longTimeout is true, which only CreateCustomer
     * requests; every other request gets 8 seconds.
     */
    private static final int postTimeout = 30000;
    /**
     * These three values identify the agreement that createAgreementItemAndAgreeToTerms accepts
     * for the account.
     */
    private static final int AGREE_TYPE = 16;
    private static final String AGREE_CULTURE = "en-US";
    private static final int AGREE_VERSION = 1;
    /**
     * Parses the server's expiration string; displayDateFormat then renders it as month/day/year
     * for getExpirationDateForDisplay.
     */
    private final SimpleDateFormat parsingDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private final SimpleDateFormat displayDateFormat = new SimpleDateFormat("MM'/'dd'/'yyyy");
    /**
     * Set only by makeBridgeRequest when the reply carries a BridgeToken, and cleared by
     * resetBridgeInfo; getRemoteAccessBridgeConnected reports whether it is non-null.
     */
    private InitiateTcpBridgeResponse bridgeInfo;
    /**
     * Null means no session. It is set from every login or seamless-login reply, and cleared by
     * logout, forceLogin and the token-status retry path.
     */
    private String sessionToken;
    private static final String PAY_TYPE_GOOGLE = "GooglePlayStore";
    /**
     * Number of months ahead within which isExpirationDateNear reports the expiry as near.
     */
    private static final int TIME_TO_SHOW_RENEWAL_IN_MONTH = 3;
    /**
     * resolveDns polls in 250 ms steps up to 4000 ms, so at most 16 polls.
     */
    private static final int DNS_SLEEP_WAIT = 250;
    /**
     * When account creation fails with this code, addDradalorSystem retries once with a new random
     * login name.
     */
    private static final int CREATE_CUSTOMER_LOGIN_NAME_TAKEN_ERROR = 113;

    /**
     * Last error text and code. consumeError returns the text and resets both; account creation,
     * password change, email change and system add write them.
     */
    private String error;
    private int errorCode;

    /**
     * Written by the RemoteDnsCheck thread and polled by resolveDns on the caller's thread.
     */
    private boolean dnsOkay = false;

    private ProcessorDiscoveryData systemBeingAdded;

    /**
     * Taken from the latest login or seamless-login reply and sent as CustomerId for agreement,
     * password, email and merge requests.
     */
    private int defaultCustomerId;

    /**
     * True from the moment the expired-subscription dialog is built until either button is pressed
     * or the dialog is dismissed.
     */
    private boolean paymentPopupShowing = false;

    /**
     * Static and replaced on every getInstance(Activity) call; it stays null until that overload
     * has run, and the dialog and display-date code dereference it.
     */
    private static Activity context;

    /**
     * processLogin sets this from each customer it scans, so it ends with the flag of the customer
     * where the permission matched, or of the last customer if none did.
     */
    private boolean mIsDemo = false;
    private final Logger mLogger = new Logger("/lutronlogs/", "RA");

    public enum ForgotEmailResult { SUCCESS, DOESNT_EXIST, UNKNOWN }
    public enum LoginResult {SUCCESS, INVALID, MUSTAGREE, MUSTPAY, LOCKEDOUT, UNKNOWN}

    /**
     * Holder idiom: the JVM builds INSTANCE once, on the first getInstance call, with class
     * initialization guarding against concurrent creation.
     */
    private static class SingletonHolder {
        private static final RemoteAccessManager INSTANCE = new RemoteAccessManager();
    }

    public static RemoteAccessManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Same instance as getInstance(); it only also swaps the Activity used for dialogs and
     * strings.
     */
    public static RemoteAccessManager getInstance(Activity contextAct) {
        context = contextAct;
        return SingletonHolder.INSTANCE;
    }

    private RemoteAccessManager() {
        mLogger.startLogging("RemoteAccessManager created");
    }

    public InitiateTcpBridgeResponse getBridgeInfo() {
        return bridgeInfo;
    }

    /**
     * Only checks that bridge info is held; it says nothing about whether the bridge is still
     * usable.
     */
    public boolean getRemoteAccessBridgeConnected() {
        return bridgeInfo != null;
    }

    public boolean isDemo() {
        return mIsDemo;
    }

    public void resetBridgeInfo() {
        debugLog("resetBridgeInfo");
        bridgeInfo = null;
    }

    /**
     * Clears the session and the stored seamless token but keeps the username and expiration date,
     * so isNewLoginRequired returns true afterwards.
     */
    public void logout() {
        mLogger.logMessage(Logger.logMessageType.debug, "soft logout");
        sessionToken = null;
        prefs.edit().putString(SEAMLESS_LOGIN_TOKEN_PREF_KEY, "").apply();
    }

    /**
     * Returns the pending message, possibly null, and resets both error fields so the same error
     * is not reported twice.
     */
    public String consumeError() {
        String out = error;
        error = null;
        errorCode = 0;
        return out;
    }

    public boolean checkError() {
        return error != null;
    }

    public String getUsername() {
        return prefs.getString(ACCOUNT_NAME_PREF_KEY, "");
    }

    /**
     * An existing session answers false at once; without one, a login is needed only when no
     * seamless token is stored.
     */
    public boolean isNewLoginRequired() {
        if (sessionToken != null) {
            return false;
        }
        String token = prefs.getString(SEAMLESS_LOGIN_TOKEN_PREF_KEY, "");
        return token.equals("");
    }

    /**
     * Logs in with RememberMe set, asking the server for a seamless token that later sessions
     * reuse.
     */
    public LoginResult loginAndRemember(String email, String password) {
        return login(email, password, true);
    }

    /**
     * Sends LoginNew, copies the session token and default customer id from the reply even when
     * they are absent, stores the seamless token and username only when the reply includes a
     * token, then lets processLogin map the outcome.
     */
    private LoginResult login(String email, String password, boolean remember) {
        final String method = "?method=LoginNew";

        final LoginRequest request = new LoginRequest();
        fillBaseLoggedOutRequest(request);
        request.Username = email;
        request.Password = password;
        request.RememberMe = remember;

        final LoginNewResponse response = new LoginNewResponse();
        // If sending or parsing fails, the response keeps its initial fields, so LoginResult stays
        // null and processLogin returns UNKNOWN.
        sendObjectAndFillResponse(method, request, response, false);
        sessionToken = response.SessionToken;
        defaultCustomerId = response.DefaultCustomerId;
        if (response.SeamlessLoginToken != null) {
            prefs.edit().putString(SEAMLESS_LOGIN_TOKEN_PREF_KEY, response.SeamlessLoginToken).putString(ACCOUNT_NAME_PREF_KEY, email).apply();
            if (sessionToken != null) {
                Log.d("RAM", "session token received");
            }
        }

        return processLogin(response);
    }

    /**
     * Returns null with no network traffic when no seamless token is stored; otherwise it sends
     * the token and overwrites sessionToken and defaultCustomerId with whatever the reply holds.
     */
    private SeamlessLoginNewResponse seamlessLogin() {
        final String method = "?method=SeamlessLoginNew";

        final SeamlessLoginRequest request = new SeamlessLoginRequest();
        fillBaseLoggedOutRequest(request);
        request.SeamlessLoginToken = prefs.getString(SEAMLESS_LOGIN_TOKEN_PREF_KEY, "");

        SeamlessLoginNewResponse response = null;
        if (!request.SeamlessLoginToken.equals("")) {
            response = new SeamlessLoginNewResponse();
            sendObjectAndFillResponse(method, request, response, false);
            sessionToken = response.SessionToken;
            defaultCustomerId = response.DefaultCustomerId;
        }

        return response;
    }

    /**
     * Maps a login reply to a LoginResult. A null reply or result gives UNKNOWN, which covers
     * seamlessLogin returning null. A successful login with unaccepted agreements accepts them and
     * logs in again through recursion; the recursion stops once the reply shows acceptance or
     * accepting fails.
     */
    private LoginResult processLogin(final BaseLoginResponse response) {
        LoginResult result;

        if (response == null || response.LoginResult == null) {
            result = LoginResult.UNKNOWN;
        } else if (response.LoginResult.equals(LOGIN_SUCCESS)) {
            if (!response.HasAcceptedLegalAgreements) {
                // Accepting needs a session; the caller has just stored the new session token, so
                // agreeToTerms can use it directly.
                if (createAgreementItemAndAgreeToTerms()) {
                    result = processLogin(seamlessLogin());
                } else {
                    debugLog("Remote Account has not accepted legal terms and we are unable to do so at this time. =D");
                    result = LoginResult.MUSTAGREE;
                }
            } else {
                boolean remoteAccessAuth = false;
                // Both loops stop at the first matching permission; if no customer grants it, the
                // result is MUSTPAY rather than INVALID.
                for (CustomerPermissionItem cPerm: response.CustomerPermissions) {
                    mIsDemo = cPerm.IsDemo;
                    for (PermissionItem perm: cPerm.Permissions) {
                        if (perm.Permission.equals(DRADALOR_PERMISSION) && perm.PermissionValue.equals(PERMISSION_OK)) {
                            remoteAccessAuth = true;
                            break;
                        }
                    }
                    if (remoteAccessAuth) {
                        break;
                    }
                }

                if (remoteAccessAuth) {
                    // The result of the info sync is ignored, so the login still counts as SUCCESS
                    // when syncing fails.
                    getDradalorInfo();
                    result = LoginResult.SUCCESS;
                } else {
                    result = LoginResult.MUSTPAY;
                }
            }
        } else if (response.LoginResult.equals(LOGIN_BAD_CREDENTIALS)) {
            result = LoginResult.INVALID;
        } else if (response.LoginResult.equals(LOGIN_TERMINATED)) {
            // A terminated account is reported the same way as bad credentials.
            result = LoginResult.INVALID;
        } else if (response.LoginResult.equals(LOGIN_LOCKED_OUT)) {
            result = LoginResult.LOCKEDOUT;
        } else {
            debugLog(response.DefaultCustomerId + " Unknown login: " + response.LoginResult);
            // Unrecognised results also drop the stored seamless token, so later seamless logins
            // stop until the user logs in again.
            logout();
            result = LoginResult.UNKNOWN;
        }

        return result;
    }

    /**
     * Creates a primary account with the trial payment id and keeps the login remembered.
     */
    public LoginResult createAccountAndLoginAndRemember(String email, String pass, String serial, String guid) {
        return createAccountAndLogin(email, pass, serial, guid, true, false);
    }

    /**
     * Builds a CreateCustomer request from fixed payment, address and phone values plus the given
     * email and password, then logs in with those credentials if the server returns a customer.
     * The equipment identifier joins serial and guid with a slash, e.g. serial 123 and guid ab
     * gives 123/ab. Secondary accounts copy the stored expiration date into the payment so they
     * carry the same validity.
     */
    private LoginResult createAccountAndLogin(String email, String pass, String serial, String guid, boolean remember, boolean isSecondary) {
        final String method = "?method=CreateCustomer";

        final CreateCustomerRequest request = new CreateCustomerRequest();
        fillBaseLoggedOutRequest(request);

        request.PaymentInfo = new PaymentInformation();
        request.PaymentInfo.PaymentType = PAY_TYPE_GOOGLE;
        request.PaymentInfo.Amount = 20d;
        request.PaymentInfo.Currency = "USD";
        request.PaymentInfo.ValidationData = "for relaxing times, make it suntory times";
        if (isSecondary) {
            request.PaymentInfo.PaymentId = "DradalorSecondaryAccount";
            request.PaymentInfo.PurchaseValidUntilDate = getExpirationDate();
        } else {
            request.PaymentInfo.PaymentId = TRIAL_PAY_ID;
        }

        request.CustomerAddress = new AddressWithName();
        request.CustomerAddress.FirstName = "Example";
        request.CustomerAddress.LastName = "Customer";
        request.CustomerAddress.Title = "";
        request.CustomerAddress.Street1 = "100 Example Street";
        request.CustomerAddress.City = "Exampleville";
        request.CustomerAddress.State = "PA";
        request.CustomerAddress.Zip = "00000";
        request.CustomerAddress.CountryId = "USA";

        request.PrimaryPhoneNumber = "+15555550100";
        request.PrimaryEmail = email;
        request.DesiredLoginName = email;
        request.DesiredPassword = pass;

        request.InstallationAddress = new Address();
        // The installation address is copied field by field from the customer address, so the two
        // always match.
        request.InstallationAddress.Street1 = request.CustomerAddress.Street1;
        request.InstallationAddress.Street2 = request.CustomerAddress.Street2;
        request.InstallationAddress.City = request.CustomerAddress.City;
        request.InstallationAddress.State = request.CustomerAddress.State;
        request.InstallationAddress.Zip = request.CustomerAddress.Zip;
        request.InstallationAddress.CountryId = request.CustomerAddress.CountryId;

        request.PackageId = 199;

        request.Addons = new Addons();
        request.Addons.AddOnFeatureEnum = ACCOUNT_ADD_ON_FEATURE_ENUM;

        request.EquipmentType = ACCOUNT_EQUIPMENT_TYPE;
        request.EquipmentIdentifier = serial + "/" + guid;

        final CreateCustomerResponse response = new CreateCustomerResponse();
        // The only call that uses the long read timeout.
        sendObjectAndFillResponse(method, request, response, true);

        error = response.ErrorMessage;
        errorCode = response.ErrorCode;

        LoginResult result;
        // A positive CustomerId is the only success signal, and it is followed by a normal login
        // with the same credentials. error and errorCode are set either way, so addDradalorSystem
        // can inspect errorCode afterwards.
        if (response.CustomerId > 0) {
            // After this login, sessionToken and defaultCustomerId belong to the newly created
            // account, not to the account that was active before.
            result = login(email, pass, remember);
        } else {
            debugLog("Create error: " + errorCode + " " + error);
            result = LoginResult.UNKNOWN;
        }

        return result;
    }

    private boolean createAgreementItemAndAgreeToTerms() {
            AgreementItem terms = new AgreementItem();
            terms.AgreementType = AGREE_TYPE;
            terms.Culture = AGREE_CULTURE;
            terms.Version = AGREE_VERSION;
            return agreeToTerms(terms);
    }

    /**
     * Stamps device and app identity on every logged-out request. Culture joins language and
     * country, e.g. en and US give en-US. The build number keeps only the digits of the version
     * name, so 3.2.1 becomes 321; a version name with no digits makes Integer.valueOf throw
     * NumberFormatException.
     */
    private void fillBaseLoggedOutRequest(final BaseLoggedOutRequest request) {
        request.MobileDeviceUid = getDeviceUID();
        request.MobileDeviceOsVersion = Integer.toString(Build.VERSION.SDK_INT);
        request.MobileDeviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        request.MobileDeviceType = "Android";
        final Locale locale = GUIGlobalSettings.getContext().getResources().getConfiguration().locale;
        request.Culture = locale.getLanguage() + "-" + locale.getCountry();
        request.ApplicationBuildNumber = Integer.valueOf(GeneralHelper.getVersionName().replaceAll("\\D", ""));
        request.Haiku = haiku;
    }

    /**
     * Records acceptance for the default customer. The returned value reflects only the
     * token-status check of the reply, not a separate success flag.
     */
    private boolean agreeToTerms(AgreementItem terms) {
        boolean out = false;

        if (makeSureWeHaveASession()) {
            final String method = "?method=RecordAgreementAcceptance";

            final RecordAgreementAcceptanceRequest request = new RecordAgreementAcceptanceRequest();
            request.SessionToken = sessionToken;
            request.CustomerId = defaultCustomerId;
            request.AgreementType = terms.AgreementType;
            request.Culture = terms.Culture;
            request.Version = terms.Version;

            final RecordAgreementAcceptanceResponse response = new RecordAgreementAcceptanceResponse();
            sendObjectAndFillResponse(method, request, response, false);

            out = makeSureWeHaveASession(response, request, method);
        }

        return out;
    }

    /**
     * Needs a paid session, so it can raise the subscription dialog. With a valid token it hands
     * the whole reply to SystemManager to sync the local systems with the cloud list.
     */
    public boolean getDradalorInfo() {
        boolean out = false;

        if (makeSureWeHaveASession(true)) {
            final String method = "?method=GetDradalorInfo";

            final GetDradalorInfoRequest request = new GetDradalorInfoRequest();
            request.SessionToken = sessionToken;
            request.CustomerId = -1;

            final GetDradalorInfoResponse response = new GetDradalorInfoResponse();
            sendObjectAndFillResponse(method, request, response, false);

            if (makeSureWeHaveASession(response, request, method)) {
                SystemManager.getInstance().syncWithCloud(response);
                out = true;
            }
        }

        return out;
    }

    /**
     * Registers a one-year store purchase, 365*24*60*60 = 31,536,000 seconds, for each customer
     * returned by a fresh seamless login. The request is resent once per customer with only
     * CustomerId changed, and each success overwrites the stored expiration, so the last
     * customer's date remains. The first reply without a new date returns false, leaving earlier
     * dates stored.
     */
    public boolean sendPaymentInfo(String guid, String nonce) {
        boolean out = false;

        if (makeSureWeHaveASession()) {
            final String method = "?method=AddCustomerManagedFeature";

            final AddCustomerManagedFeatureRequest request = new AddCustomerManagedFeatureRequest();

            request.PaymentInfo = new PaymentInformation();
            request.PaymentInfo.PaymentType = PAY_TYPE_GOOGLE;
            request.PaymentInfo.Amount = 59.99d;
            request.PaymentInfo.Currency = "USD";
            request.PaymentInfo.PaymentId = guid;
            request.PaymentInfo.ValidationData = nonce;
            request.PaymentInfo.PurchaseValidUntilSeconds = 365*24*60*60;

            request.SessionToken = sessionToken;
            request.AddOn = ACCOUNT_ADD_ON_FEATURE_ENUM;

            final AddCustomerManagedFeatureResponse response = new AddCustomerManagedFeatureResponse();

            final SeamlessLoginNewResponse loginResponse = seamlessLogin();
            for (CustomerPermissionItem item: loginResponse.CustomerPermissions) {
                request.CustomerId = item.CustomerId;
                sendObjectAndFillResponse(method, request, response, false);
                if (response.NewExpirationDate != null) {
                    setExpirationDate(response.NewExpirationDate);
                } else {
                    return out;
                }
            }

            out = true;
        }

        return out;
    }

    /**
     * Stores the server string unparsed; the readers parse it on each call.
     */
    public void setExpirationDate(String newExpiration){
        mLogger.logMessage("Setting new Expiration date: " + newExpiration);
        prefs.edit().putString(ACCOUNT_EXPIRATION_DATE_PREF_KEY, newExpiration).apply();
    }

    /**
     * Empty when no expiration has been stored.
     */
    public String getExpirationDate() {
        return prefs.getString(ACCOUNT_EXPIRATION_DATE_PREF_KEY, "");
    }

    /**
     * Returns null when the stored string does not parse, for example when it is empty; otherwise
     * the formatted date is inserted into a resource string through the static context.
     */
    public String getExpirationDateForDisplay(){
        String out = null;
        final Date displayDate = GeneralHelper.parseDateString(getExpirationDate(), parsingDateFormat);
        if (displayDate != null) {
            out = RemoteAccessManager.context.getString(R.string.remote_access_account_expiration_date, displayDateFormat.format(displayDate));
        }

        return out;
    }

    /**
     * True when the expiry is on or before three months from now, which includes dates already
     * passed; an unparseable or missing date gives false.
     */
    public boolean isExpirationDateNear(){
        boolean out = false;

        final Date displayDate = GeneralHelper.parseDateString(getExpirationDate(), parsingDateFormat);
        if (displayDate != null) {
            final Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, TIME_TO_SHOW_RENEWAL_IN_MONTH);
            if (displayDate.compareTo(calendar.getTime()) <= 0) {
                out = true;
            }
        }

        return out;
    }

    /**
     * Needs a paid session. A reply without a BridgeToken leaves any previous bridgeInfo in place
     * and returns false.
     */
    public boolean makeBridgeRequest(int customerId, int phyGateId) {
        boolean out = false;

        if (makeSureWeHaveASession(true)) {
            final String method = "?method=InitiateTcpBridge";

            final InitiateTcpBridgeRequest request = new InitiateTcpBridgeRequest();
            request.CustomerId = customerId;
            request.DeviceId = phyGateId;
            request.SessionToken = sessionToken;

            final InitiateTcpBridgeResponse response = new InitiateTcpBridgeResponse();
            sendObjectAndFillResponse(method, request, response, false);

            if (makeSureWeHaveASession(response, request, method)) {
                if (response.BridgeToken != null) {
                    bridgeInfo = response;
                    out = true;
                    Log.d("RemoteAccessMan", "bridge token received");
                } else {
                    Log.d("RemoteAccessMan", "bridge token failure");
                }
            }
        }

        return out;
    }

    /**
     * Returns the server's Success flag; error is overwritten with the reply's message even when
     * that message is null, which clears an earlier error.
     */
    public boolean changePassword(String currentPass, String newPass) {
        boolean out = false;

        if (makeSureWeHaveASession()) {
            final String method = "?method=ChangePassword";

            final ChangePasswordRequest request = new ChangePasswordRequest();
            request.SessionToken = sessionToken;
            request.CustomerId = defaultCustomerId;
            request.CurrentPassword = currentPass;
            request.NewPassword = newPass;

            final ChangePasswordResponse response = new ChangePasswordResponse();
            sendObjectAndFillResponse(method, request, response, false);

            if (makeSureWeHaveASession(response, request, method)) {
                error = response.ErrorMessage;
                out = response.Success;
            }
        }

        return out;
    }

    /**
     * Works without a session. The mac argument is sent as ProjectGuid. A reply with no
     * TokenStatus, which is also what an unsent or unparsed request leaves, is returned as null.
     */
    public CheckDradalorSerialResponse checkSerial(String serial, String mac) {
        final String method = "?method=CheckDradalorSerial";

        final CheckDradalorSerialRequest request = new CheckDradalorSerialRequest();
        fillBaseLoggedOutRequest(request);
        request.SerialNumber = serial;
        request.ProjectGuid = mac;

        CheckDradalorSerialResponse out = new CheckDradalorSerialResponse();
        sendObjectAndFillResponse(method, request, out, false);

        if (out.TokenStatus == null) {
            out = null;
        }

        return out;
    }

    /**
     * Runs two requests in order: the email update, then the login-name update, which is sent only
     * after the first succeeds. The stored username changes only when both succeed; if the second
     * fails, the email has still been changed on the server.
     */
    public boolean changeEmail(String newEmail) {
        boolean out = false;

        if (makeSureWeHaveASession()) {
            String method = "?method=UpdateEmail";

            final UpdateEmailRequest request = new UpdateEmailRequest();
            request.SessionToken = sessionToken;
            request.CustomerId = defaultCustomerId;
            request.Email = newEmail;

            final UpdateEmailResponse response = new UpdateEmailResponse();
            sendObjectAndFillResponse(method, request, response, false);

            if (makeSureWeHaveASession(response, request, method)) {
                error = response.ErrorMessage;
                if (response.Success) {
                    method = "?method=UpdateLoginName";

                    final UpdateLoginNameRequest request2 = new UpdateLoginNameRequest();
                    request2.SessionToken = sessionToken;
                    request2.Login = newEmail;
                    request2.CustomerId = defaultCustomerId;

                    final UpdateLoginNameResponse response2 = new UpdateLoginNameResponse();
                    sendObjectAndFillResponse(method, request2, response2, false);

                    if (makeSureWeHaveASession(response2, request2, method)) {
                        error = response2.ErrorMessage;
                        if (response2.Success) {
                            prefs.edit().putString(ACCOUNT_NAME_PREF_KEY, newEmail).apply();
                        }
                        out = response2.Success;
                    }
                }
            }
        }

        return out;
    }

    /**
     * Needs a paid session. It creates a hidden secondary account with a random 30-character name
     * and 15-character password, which also logs in as that account. It then returns to the
     * original account through the stored seamless token and merges the hidden login into it
     * without deleting that login. Returns true only when the merge reports ResultCode 0.
     */
    public boolean addDradalorSystem(String serial, String mac) {
        boolean out = false;
        debugLog("addDradalorSystem called");

        if (makeSureWeHaveASession(true)) {
            debugLog("addDradalorSystem has session, going to setup hidden account");
            String acct = randomString(30) + "@accounts.example";
            // the password must contain at least one letter and one digit
            String pass = randomString(15);
            // Regenerates until the password has at least one letter and one digit; with 36
            // symbols, an all-digit draw has probability (10/36)^15, so a second pass is rare.
            while (!StringUtils.containsAny(pass, "abcdefghijklmnopqrstuvwxyz") || !StringUtils.containsAny(pass, "0123456789")) {
                pass = randomString(15);
            }

            debugLog("addDradalorSystem acct: " + acct);
            if (LoginResult.SUCCESS != createAccountAndLogin(acct, pass, serial, mac, false, true)) {
                // Only the name-taken error earns one retry, with a fresh name and the same
                // password; any other failure ends with false.
                if (errorCode == CREATE_CUSTOMER_LOGIN_NAME_TAKEN_ERROR) {
                    acct = randomString(30) + "@accounts.example";
                    if (LoginResult.SUCCESS != createAccountAndLogin(acct, pass, serial, mac, false, true)) {
                        return false;
                    }
                } else {
                    return false;
                }
            }

            debugLog("addDradalorSystem hidden acct should be all set, going to seamlessLogin back into old acct");
            // The result is not checked; the merge below uses whatever session and customer id
            // this leaves in place.
            seamlessLogin();

            debugLog("addDradalorSystem going to merge");
            final String method = "?method=MergeLogins";

            final MergeLoginsRequest request = new MergeLoginsRequest();
            request.SessionToken = sessionToken;
            request.CustomerId = defaultCustomerId;
            request.OtherLoginName = acct;
            request.OtherPassword = pass;
            request.DeleteOtherLogin = false;

            final MergeLoginsResponse response = new MergeLoginsResponse();
            sendObjectAndFillResponse(method, request, response, false);

            if (makeSureWeHaveASession(response, request, method)) {
                if (response.ResultCode == 0) {
                    out = true;
                    debugLog("Merge madness successful!");
                    // Clears any message left by account creation so checkError reports no error
                    // after a successful add.
                    error = null;
                } else {
                    debugLog("Merge error " + response.ResultCode);
                    error = "Add error " + response.ResultCode;
                }
            }
        }

        return out;
    }

    /**
     * A reply without TokenStatus means nothing was received and gives UNKNOWN; ResultCode 0 maps
     * to SUCCESS, 2 to DOESNT_EXIST and anything else to UNKNOWN.
     */
    public ForgotEmailResult sendPasswordResetLink(String email) {
        final String method = "?method=ForgotPassword";

        final ForgotPasswordRequest request = new ForgotPasswordRequest();
        fillBaseLoggedOutRequest(request);
        request.LoginName = email;

        final ForgotPasswordResponse response = new ForgotPasswordResponse();
        sendObjectAndFillResponse(method, request, response, false);

        ForgotEmailResult result;
        if (response.TokenStatus == null) {
            result = ForgotEmailResult.UNKNOWN;
        } else {
            switch (response.ResultCode) {
                case 0:
                    result = ForgotEmailResult.SUCCESS;
                    break;
                case 2:
                    result = ForgotEmailResult.DOESNT_EXIST;
                    break;
                default:
                    result = ForgotEmailResult.UNKNOWN;
                    break;
            }
        }

        return result;
    }

    /**
     * After a request, a Valid token status returns true at once, and InsufficientPermissions
     * returns false without a retry. Any other status, including null when no reply arrived, drops
     * the session, logs in again without requiring payment, and resends the same request into the
     * same response object. It then returns true whatever the second reply says, so each request
     * is retried at most once.
     */
    private boolean makeSureWeHaveASession(BaseResponse response, BaseRequest request, String method) {
        boolean out = false;

        if (!"Valid".equals(response.TokenStatus)) {
            if ("InsufficientPermissions".equals(response.TokenStatus)) {
               return out;
            }
            sessionToken = null;
            if (!makeSureWeHaveASession()) {
                return out;
            }
            request.SessionToken = sessionToken;
            sendObjectAndFillResponse(method, request, response, false);
        }

        return true;
    }

    /**
     * An existing session returns true without any check. Otherwise a seamless login is processed:
     * without requirePayment, SUCCESS and MUSTPAY both pass; with it, only SUCCESS passes, and
     * MUSTPAY shows the expired-subscription dialog and returns false. Every other result returns
     * false.
     */
    private boolean makeSureWeHaveASession(boolean requirePayment) {
        boolean out = false;

        if (sessionToken == null) {
            final LoginResult result = processLogin(seamlessLogin());
            if (!requirePayment) {
                if (result == LoginResult.SUCCESS || result == LoginResult.MUSTPAY) {
                    out = true;
                }
            } else {
                switch (result) {
                    case SUCCESS:
                        out = true;
                        break;
                    case MUSTPAY:
                        paymentPopupShowing = true;
                        // The builder uses the static Activity, so getInstance(Activity) must have
                        // run first; showing is posted to the UI thread and skipped if that
                        // Activity is finishing.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(context.getString(R.string.remote_access_subscription_expired));
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.OKButton, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // OK opens the payment screen; Cancel opens the systems list. Both
                                // clear the popup flag.
                                final Intent i = new Intent(context, GuiRemoteAccessPayment.class);
                                context.startActivity(i);
                                RemoteAccessManager.this.paymentPopupShowing = false;
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                final Intent intent = new Intent(context, GUIEditSystems.class);
                                context.startActivity(intent);
                                RemoteAccessManager.this.paymentPopupShowing = false;
                            }
                        });
                        context.runOnUiThread(new Runnable() {
                            public void run() {
                                final AlertDialog d = builder.create();
                                d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // Covers dismissals that do not pass through either
                                        // button.
                                        RemoteAccessManager.this.paymentPopupShowing = false;
                                    }
                                });
                                if (!context.isFinishing()) {
                                    d.show();
                                }
                            }
                        });
                        break;
                    default:
                        DebugLog.getInstance().debugLog("Seamless Login Result: " + result.toString());
                        break;
                }
            }
        } else {
            out = true;
        }

        return out;
    }

    private boolean makeSureWeHaveASession() {
        return makeSureWeHaveASession(false);
    }

    /**
     * Serializes the request with Simple XML, posts it and parses the reply into the response
     * object. On a serialization, encoding, network or HTTP failure, the response keeps its
     * initial field values, and callers detect failure by fields such as TokenStatus or
     * LoginResult still being null. The connection is always disconnected.
     */
    private void sendObjectAndFillResponse(String method, Object request, Object response, boolean longTimeout) {
        final Serializer serializer = new Persister();

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // A failed write is only printed, so whatever bytes were written, possibly none, are
            // still posted.
            serializer.write(request, out);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpURLConnection urlConnection = null;
        try {
            mLogger.logMessage(Logger.logMessageType.sent, request.getClass().getSimpleName());
            Log.d("RAM TX", request.getClass().getSimpleName());
            urlConnection = post(method, out.toString("UTF-8"), longTimeout);

            if (urlConnection != null) {
                // HttpURLConnection throws IOException here for HTTP error statuses, which the
                // catch below logs.
                final InputStream responseIn = urlConnection.getInputStream();
                if (responseIn != null) {
                    fillClassFromXml(responseIn, response);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            DebugLog.getInstance().logException(e);
        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.getInstance().logException(e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Reads into an existing object with strict set to false, so unknown XML elements are ignored;
     * a parse error is logged and may leave the object partly filled.
     */
    private <T> void fillClassFromXml(InputStream in, T theClass) {
        final Serializer serializer = new Persister();
        try {
            serializer.read(theClass, in, false);

            mLogger.logMessage(Logger.logMessageType.received, theClass.getClass().getSimpleName());
            Log.d("RAM RX", theClass.getClass().getSimpleName());
        } catch (Exception e){
            debugLog("deserial error: " + ExceptionUtils.getStackTrace(e));
            e.printStackTrace();
        }
    }

    /**
     * Returns null without connecting when DNS resolution fails within its window. Otherwise it
     * sends the XML body with an 8-second connect timeout and a 30- or 8-second read timeout, and
     * returns the connection for the caller to read. If an IOException occurs after the connection
     * is opened, it still returns that connection.
     */
    private HttpURLConnection post(String method, String xml, boolean longTimeout) {
        HttpURLConnection urlConnection = null;

        if (!resolveDns()) {
            return null;
        }

        Log.d("RAM", "post with long: " + longTimeout);
        try {
            final URL url = new URL(System.getProperty("lhc.remoteaccess.url", serviceURL) + method);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(8 * 1000);
            urlConnection.setRequestProperty("Content-Type", "text/xml");

            if (longTimeout) {
                urlConnection.setReadTimeout(postTimeout);
            } else {
                urlConnection.setReadTimeout(8 * 1000);
            }

            final OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
            final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.write(xml);
            writer.flush();

            writer.close();
            out.close();

            // Reading the response message completes the exchange and pulls the status line before
            // the caller opens the body stream.
            mLogger.logMessage(Logger.logMessageType.received, urlConnection.getResponseMessage());
            Log.d("RAM RX", urlConnection.getResponseMessage());

        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.getInstance().logException(e);
        }

        return urlConnection;
    }

    /**
     * Synchronized, so concurrent posts resolve one at a time. Each call starts a new
     * RemoteDnsCheck thread and polls dnsOkay every 250 ms for up to 4000 ms; if the flag is still
     * false, the thread is interrupted and false is returned.
     */
    private synchronized boolean resolveDns() {
        final RemoteDnsCheck remoteDnsCheck = new RemoteDnsCheck();
        remoteDnsCheck.start();

        int timeSlept = 0;
        try {
            while (!dnsOkay && timeSlept < 4000) {
                Thread.sleep(DNS_SLEEP_WAIT);
                timeSlept += DNS_SLEEP_WAIT;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (!dnsOkay) {
            Log.d("resolveDns", "cancelling");
            remoteDnsCheck.interrupt();
            Log.d("resolveDns", "cancelled");
        }

        return dnsOkay;
    }

    /**
     * Resolves the host of the configured service URL and sets dnsOkay only on success; an
     * UnknownHostException leaves it false.
     */
    private class RemoteDnsCheck extends Thread {
        @Override
        public void run() {
            try {
                Log.d("RemoteDnsCheck", "starting");
                dnsOkay = false;
                InetAddress addr = InetAddress.getByName(java.net.URI.create(System.getProperty("lhc.remoteaccess.url", serviceURL)).getHost());
                if (addr != null) {
                    Log.d("RemoteDnsCheck", "got addr");
                    dnsOkay = true;
                }
            } catch (UnknownHostException e) {
                Log.d("RemoteDnsCheck", "UnknownHostException");
            }
        }
    }

    /**
     * Uses the Android secure ANDROID_ID, falling back to the fixed text "not available" when none
     * is returned.
     */
    private String getDeviceUID() {
        String uid = Settings.Secure.getString(GUIGlobalSettings.getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        if (uid == null) {
            uid = "not available";
        }
        Log.d("RAM", "uid: " + uid);
        return uid;
    }

    public void setSystemBeingAdded(ProcessorDiscoveryData discoveredProcessor) {
        systemBeingAdded = discoveredProcessor;
    }

    public void resetSystemBeingAdded() {
        systemBeingAdded = null;
    }

    public ProcessorDiscoveryData getSystemBeingAdded() {
        return systemBeingAdded;
    }

    /**
     * Builds 32 characters from SecureRandom over ASCII 33 to 126 (nextInt(94) gives 0 to 93, plus
     * 33). Each comma becomes '?', so '?' is twice as likely as any other character and commas
     * never appear.
     */
    public static String generateRandomPassword() {
        String out = "";

        Random rand = new SecureRandom();
        for (int i = 0; i < 32; i++) {
            char c = (char)(rand.nextInt(94) + 33);
            if (c == ',') {
                c = '?';
            }
            out += c;
        }

        return out;
    }

    /**
     * Draws each of len characters uniformly from 36 lowercase letters and digits, e.g. len 30
     * gives a 30-character string such as the hidden account names.
     */
    private static String randomString(int len) {
        final char[] symbols = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();

        final Random random = new SecureRandom();

        final char[] buf = new char[len];

        for (int idx = 0; idx < buf.length; ++idx) {
            buf[idx] = symbols[random.nextInt(symbols.length)];
        }

        return new String(buf);
    }

    /**
     * Pauses the remote-access log while a support file is built; startLogging resumes it
     * afterwards.
     */
    public void stopLogging() {
        if (mLogger != null) {
            mLogger.stopLogging("Creating support file");
        }
    }

    public void startLogging() {
        if (mLogger != null) {
            mLogger.startLogging("Restarting logging (after support file creation)");
        }
    }

    /**
     * Always writes the full message to the local log; outside dev mode it also leaves a
     * crash-reporting breadcrumb.
     */
    private void debugLog(String message) {
        if (mLogger != null) {
            mLogger.logMessage(Logger.logMessageType.debug, message);
        }
        if (message != null && !GUIGlobalSettings.isDevMode()) {
            // Long breadcrumbs are cut. They are sent only outside dev mode, while the local log
            // always gets the full message.
            if (message.length() > DradalorConstant.MAX_BREADCRUMB_SIZE) {
                Crittercism.leaveBreadcrumb(message.substring(0, DradalorConstant.MAX_BREADCRUMB_SIZE));
            }
            else {
                Crittercism.leaveBreadcrumb(message);
            }
        }
    }

    public boolean paymentPopupShowing() {
        return paymentPopupShowing;
    }

    /**
     * Drops the session and logs in again with the stored token without processing the reply, so
     * permissions and agreements are not checked. With no stored token, sessionToken stays null.
     */
    public void forceLogin() {
        sessionToken = null;
        seamlessLogin();
    }
}
