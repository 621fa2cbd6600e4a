/*
 * Plain stand-in for the cloud sign-in/subscription service that the app's RemoteAccessManager
 * posts to (https://<service host>/MobileServlet/XmlService.ashx?method=<Name>). That service
 * cannot be had here, so this one answers the same methods in the same simple-xml forms over plain
 * HTTP on 127.0.0.1, from in-memory state: logins and their customers, sessions, and the processors
 * registered with it. The app is pointed at it with the Java system property lhc.remoteaccess.url
 * (see getServiceUrl()).
 *
 * Every customer is unpaid (its DradalorRemoteAccess permission is not ReadWrite) until
 * AddCustomerManagedFeature records a purchase, which the app sends only after its billing
 * stand-in reports one. Nothing else here grants the permission, except that a secondary account
 * created by the app while adding a system (CreateCustomer with PaymentId
 * "DradalorSecondaryAccount") carries over a paid expiration date that an earlier recorded
 * purchase produced. InitiateTcpBridge is refused to unpaid customers.
 */
package com.dradalor.standin.remoteaccess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import com.dradalor.standin.remoteaccess.StandInMessages.AddCustomerManagedFeatureResponse;
import com.dradalor.standin.remoteaccess.StandInMessages.ChangePasswordResponse;
import com.dradalor.standin.remoteaccess.StandInMessages.CheckDradalorSerialResponse;
import com.dradalor.standin.remoteaccess.StandInMessages.CreateCustomerResponse;
import com.dradalor.standin.remoteaccess.StandInMessages.CustomerPermissionItem;
import com.dradalor.standin.remoteaccess.StandInMessages.DradalorSystemItem;
import com.dradalor.standin.remoteaccess.StandInMessages.ForgotPasswordResponse;
import com.dradalor.standin.remoteaccess.StandInMessages.GetDradalorInfoResponse;
import com.dradalor.standin.remoteaccess.StandInMessages.InitiateTcpBridgeResponse;
import com.dradalor.standin.remoteaccess.StandInMessages.LoginNewResponse;
import com.dradalor.standin.remoteaccess.StandInMessages.LoginResponse;
import com.dradalor.standin.remoteaccess.StandInMessages.MergeLoginsResponse;
import com.dradalor.standin.remoteaccess.StandInMessages.PermissionItem;
import com.dradalor.standin.remoteaccess.StandInMessages.RecordAgreementAcceptanceResponse;
import com.dradalor.standin.remoteaccess.StandInMessages.Request;
import com.dradalor.standin.remoteaccess.StandInMessages.SeamlessLoginNewResponse;
import com.dradalor.standin.remoteaccess.StandInMessages.Status;
import com.dradalor.standin.remoteaccess.StandInMessages.UpdateEmailResponse;
import com.dradalor.standin.remoteaccess.StandInMessages.UpdateLoginNameResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The stand-in service. Tests start it in-process with {@link #start(int)}, register processors
 * with {@link #registerSystem} and point the app at {@link #getServiceUrl()}; {@link #main} runs
 * it on its own.
 */
public class StandInRemoteAccessService {

	/** The path the app posts to. */
	public static final String PATH = "/MobileServlet/XmlService.ashx";
	/** The system property that RemoteAccessManager reads the service URL from. */
	public static final String URL_PROPERTY = "lhc.remoteaccess.url";

	private static final String PERMISSION = "DradalorRemoteAccess";
	private static final String PERMISSION_PAID = "ReadWrite";
	private static final String PERMISSION_UNPAID = "None";
	private static final String SECONDARY_PAYMENT_ID = "DradalorSecondaryAccount";
	private static final String VALID = "Valid";
	private static final String INVALID = "Invalid";
	private static final String INSUFFICIENT = "InsufficientPermissions";
	private static final String CLIENT_VERSION_STATUS = "Current";
	/** The expiration date of a customer that never paid. */
	private static final String NEVER_PAID = "0001-01-01T00:00:00";
	/** CreateCustomer's error code for a login name in use; the app retries on it. */
	private static final int ERROR_LOGIN_NAME_TAKEN = 113;
	private static final int ERROR_MISSING_CREDENTIALS = 1;
	private static final int ERROR_UNKNOWN_EQUIPMENT = 2;
	private static final int ERROR_EQUIPMENT_TAKEN = 3;
	/** Wrong passwords in a row after which a login answers LockedOut. */
	private static final int MAX_FAILED_LOGINS = 5;
	private static final int YEAR_SECONDS = 365 * 24 * 60 * 60;

	private final Serializer mSerializer = new Persister();
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
	private final SecureRandom mRandom = new SecureRandom();
	private final Map<String, Account> mLogins = new HashMap<String, Account>();
	private final Map<String, Account> mSessions = new HashMap<String, Account>();
	private final Map<String, Account> mSeamlessTokens = new HashMap<String, Account>();
	private final Map<String, Processor> mSystems = new HashMap<String, Processor>();
	private final List<StandInBridge> mBridges = new ArrayList<StandInBridge>();
	private int mNextCustomerId = 1001;
	private int mNextDeviceId = 501;
	private HttpServer mServer;

	/**
	 * A login: its name, password and e-mail, and the customers it may act for.
	 */
	private static class Account {
		String mLoginName;
		String mPassword;
		String mEmail;
		int mDefaultCustomerId;
		boolean mAcceptedAgreements;
		int mFailedLogins;
		final List<Customer> mCustomers = new ArrayList<Customer>();
	}

	/**
	 * A customer: its processors and how long its remote access is paid for.
	 */
	private static class Customer {
		int mId;
		String mDescription;
		/** Null until a purchase is recorded. */
		Date mPaidUntil;
		final List<Processor> mSystems = new ArrayList<Processor>();
	}

	/**
	 * A processor registered with the service.
	 */
	private static class Processor {
		int mDeviceId;
		String mSerial;
		String mGuid;
		String mName;
		int mSystemTypeId;
		String mLocalAddress;
		int mLocalPort;
		String mTelnetUser;
		String mTelnetPass;
		String mTelnetHost;
		int mTelnetPort;
		String mXmlSource;
		Customer mOwner;
	}

	/**
	 * Runs the service until the process is stopped. Options: {@code --port N} (0, the default,
	 * takes a free port), {@code --system serial,guid,name,systemTypeId,localAddress,localPort,
	 * telnetUser,telnetPass,telnetHost,telnetPort[,xmlSource]} and
	 * {@code --account loginName,password[,serial]}, each as often as needed.
	 */
	public static void main(String[] args) throws IOException {
		int port = 0;
		List<String[]> systems = new ArrayList<String[]>();
		List<String[]> accounts = new ArrayList<String[]>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--port")) {
				port = Integer.parseInt(args[i + 1]);
			} else if (args[i].equals("--system")) {
				systems.add(args[i + 1].split(",", -1));
			} else if (args[i].equals("--account")) {
				accounts.add(args[i + 1].split(",", -1));
			} else {
				throw new IllegalArgumentException("Unknown option " + args[i]);
			}
		}

		StandInRemoteAccessService service = new StandInRemoteAccessService();
		service.start(port);
		for (String[] s : systems) {
			int deviceId = service.registerSystem(s[0], s[1], s[2], Integer.parseInt(s[3]), s[4], Integer.parseInt(s[5]),
					s[6], s[7], s[8], Integer.parseInt(s[9]), s.length > 10 ? s[10] : null);
			System.out.println("system " + s[0] + " registered as device " + deviceId);
		}
		for (String[] a : accounts) {
			int customerId = service.createAccount(a[0], a[1], a.length > 2 ? a[2] : null);
			System.out.println("account " + a[0] + " created as customer " + customerId);
		}
		System.out.println("listening: -D" + URL_PROPERTY + "=" + service.getServiceUrl());
	}

	/**
	 * Starts serving on 127.0.0.1.
	 *
	 * @param port the port, or 0 for a free one (see {@link #getPort()})
	 */
	public synchronized void start(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext(PATH, this::handle);
		mServer.start();
	}

	/**
	 * @return the port the service listens on
	 */
	public synchronized int getPort() {
		return mServer.getAddress().getPort();
	}

	/**
	 * @return the value to give the lhc.remoteaccess.url property
	 */
	public String getServiceUrl() {
		return "http://127.0.0.1:" + getPort() + PATH;
	}

	/**
	 * Stops serving and closes every open bridge.
	 */
	public synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mServer = null;
		}
		for (StandInBridge bridge : mBridges) {
			bridge.close();
		}
		mBridges.clear();
	}

	/**
	 * Registers a processor as connected to the service, as a processor does once remote access
	 * is enabled on it. CheckDradalorSerial then finds it, CreateCustomer can take it, and
	 * InitiateTcpBridge bridges to its telnet port.
	 *
	 * @param serial its serial number
	 * @param guid its project GUID
	 * @param name the project name shown in the app
	 * @param systemTypeId the service's system type: 1 RA2, 2 HWQS, 3 HWI, 4 CCT
	 * @param localAddress the address the app is told for local connections
	 * @param localPort the telnet port the app is told for local connections
	 * @param telnetUser the telnet login the bridge and the app use
	 * @param telnetPass its password
	 * @param telnetHost where the processor's telnet listens, for the bridge
	 * @param telnetPort its port
	 * @param xmlSource the project XML sent for ?SYSTEM,12 over the bridge: an http URL or a file
	 *        path; null means http://telnetHost:80/DbXmlInfo.xml
	 * @return the processor's DeviceId
	 */
	public synchronized int registerSystem(String serial, String guid, String name, int systemTypeId,
			String localAddress, int localPort, String telnetUser, String telnetPass, String telnetHost, int telnetPort,
			String xmlSource) {
		Processor p = new Processor();
		p.mDeviceId = mNextDeviceId++;
		p.mSerial = serial;
		p.mGuid = guid;
		p.mName = name;
		p.mSystemTypeId = systemTypeId;
		p.mLocalAddress = localAddress;
		p.mLocalPort = localPort;
		p.mTelnetUser = telnetUser;
		p.mTelnetPass = telnetPass;
		p.mTelnetHost = telnetHost;
		p.mTelnetPort = telnetPort;
		p.mXmlSource = xmlSource != null ? xmlSource : "http://" + telnetHost + ":80/DbXmlInfo.xml";
		mSystems.put(key(serial), p);
		return p.mDeviceId;
	}

	/**
	 * Creates a login with one unpaid customer, as CreateCustomer does, without the app.
	 *
	 * @param loginName the login name
	 * @param password its password
	 * @param serial a registered processor the customer takes, or null for none
	 * @return the customer id
	 */
	public synchronized int createAccount(String loginName, String password, String serial) {
		Account account = newAccount(loginName, password, loginName);
		Processor p = serial == null ? null : mSystems.get(key(serial));
		if (p != null && p.mOwner == null) {
			take(account.mCustomers.get(0), p);
		}
		return account.mDefaultCustomerId;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String method = queryValue(exchange.getRequestURI().getRawQuery(), "method");
			Request request = mSerializer.read(Request.class, exchange.getRequestBody(), false);
			Object response = answer(method, request);
			if (response == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			mSerializer.write(response, body);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.size());
			OutputStream out = exchange.getResponseBody();
			out.write(body.toByteArray());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private static String queryValue(String query, String name) throws IOException {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
				}
			}
		}
		return "";
	}

	private synchronized Object answer(String method, Request r) throws IOException {
		switch (method) {
			case "LoginNew":
				return loginNew(r);
			case "SeamlessLoginNew":
				return seamlessLoginNew(r);
			case "CreateCustomer":
				return createCustomer(r);
			case "RecordAgreementAcceptance":
				return recordAgreementAcceptance(r);
			case "GetDradalorInfo":
				return getDradalorInfo(r);
			case "AddCustomerManagedFeature":
				return addCustomerManagedFeature(r);
			case "InitiateTcpBridge":
				return initiateTcpBridge(r);
			case "ChangePassword":
				return changePassword(r);
			case "UpdateEmail":
				return updateEmail(r);
			case "UpdateLoginName":
				return updateLoginName(r);
			case "CheckDradalorSerial":
				return checkDradalorSerial(r);
			case "ForgotPassword":
				return forgotPassword(r);
			case "MergeLogins":
				return mergeLogins(r);
			default:
				return null;
		}
	}

	private LoginNewResponse loginNew(Request r) {
		LoginNewResponse response = new LoginNewResponse();
		Account account = r.Username == null ? null : mLogins.get(key(r.Username));
		if (account == null) {
			loginFailed(response, "BadCredentials");
		} else if (account.mFailedLogins >= MAX_FAILED_LOGINS) {
			loginFailed(response, "LockedOut");
		} else if (!account.mPassword.equals(r.Password)) {
			account.mFailedLogins++;
			loginFailed(response, "BadCredentials");
		} else {
			account.mFailedLogins = 0;
			loggedIn(response, account);
			if (Boolean.TRUE.equals(r.RememberMe)) {
				response.SeamlessLoginToken = newToken();
				mSeamlessTokens.put(response.SeamlessLoginToken, account);
			}
		}
		return response;
	}

	private SeamlessLoginNewResponse seamlessLoginNew(Request r) {
		SeamlessLoginNewResponse response = new SeamlessLoginNewResponse();
		Account account = r.SeamlessLoginToken == null ? null : mSeamlessTokens.get(r.SeamlessLoginToken);
		if (account == null || !mLogins.containsValue(account)) {
			loginFailed(response, "BadCredentials");
		} else if (account.mFailedLogins >= MAX_FAILED_LOGINS) {
			loginFailed(response, "LockedOut");
		} else {
			loggedIn(response, account);
		}
		return response;
	}

	private static void loginFailed(LoginResponse response, String result) {
		response.LoginResult = result;
		response.ClientVersionStatus = CLIENT_VERSION_STATUS;
		response.DefaultCustomerId = 0;
	}

	/**
	 * Fills a successful login with a new session and the customers' permissions.
	 */
	private void loggedIn(LoginResponse response, Account account) {
		response.LoginResult = "Success";
		response.ClientVersionStatus = CLIENT_VERSION_STATUS;
		response.HasAcceptedLegalAgreements = account.mAcceptedAgreements;
		response.DefaultCustomerId = account.mDefaultCustomerId;
		response.SessionToken = newToken();
		mSessions.put(response.SessionToken, account);
		response.CustomerPermissions = new ArrayList<CustomerPermissionItem>();
		for (Customer c : account.mCustomers) {
			CustomerPermissionItem item = new CustomerPermissionItem();
			item.CustomerId = c.mId;
			item.UnitDescription = c.mDescription;
			item.ZoneInfoTimeZone = TimeZone.getDefault().getID();
			item.IsDemo = false;
			PermissionItem permission = new PermissionItem();
			permission.Permission = PERMISSION;
			permission.PermissionValue = isPaid(c) ? PERMISSION_PAID : PERMISSION_UNPAID;
			item.Permissions = new ArrayList<PermissionItem>();
			item.Permissions.add(permission);
			response.CustomerPermissions.add(item);
		}
	}

	private CreateCustomerResponse createCustomer(Request r) {
		CreateCustomerResponse response = new CreateCustomerResponse();
		response.TokenStatus = VALID;
		response.CustomerId = 0;
		String serial = r.EquipmentIdentifier == null ? "" : r.EquipmentIdentifier.split("/")[0];
		Processor p = mSystems.get(key(serial));
		if (isEmpty(r.DesiredLoginName) || isEmpty(r.DesiredPassword)) {
			response.ErrorCode = ERROR_MISSING_CREDENTIALS;
			response.ErrorMessage = "A login name and a password are required.";
		} else if (mLogins.containsKey(key(r.DesiredLoginName))) {
			response.ErrorCode = ERROR_LOGIN_NAME_TAKEN;
			response.ErrorMessage = "The login name is already taken.";
		} else if (p == null) {
			response.ErrorCode = ERROR_UNKNOWN_EQUIPMENT;
			response.ErrorMessage = "The equipment is not known.";
		} else if (p.mOwner != null) {
			response.ErrorCode = ERROR_EQUIPMENT_TAKEN;
			response.ErrorMessage = "The equipment belongs to another customer.";
		} else {
			Account account = newAccount(r.DesiredLoginName, r.DesiredPassword, r.PrimaryEmail);
			Customer customer = account.mCustomers.get(0);
			take(customer, p);
			if (r.PaymentInfo != null && SECONDARY_PAYMENT_ID.equals(r.PaymentInfo.PaymentId)) {
				customer.mPaidUntil = recordedExpiration(r.PaymentInfo.PurchaseValidUntilDate);
			}
			response.ErrorCode = 0;
			response.CustomerId = customer.mId;
			response.LoginName = account.mLoginName;
			response.ExpirationDate = expiration(customer);
		}
		return response;
	}

	/**
	 * @return the paid-until date of a customer whose recorded purchase ends at the given date, if
	 *         that date is still to come; otherwise null
	 */
	private Date recordedExpiration(String date) {
		for (Account account : mLogins.values()) {
			for (Customer c : account.mCustomers) {
				if (isPaid(c) && mDateFormat.format(c.mPaidUntil).equals(date)) {
					return c.mPaidUntil;
				}
			}
		}
		return null;
	}

	private RecordAgreementAcceptanceResponse recordAgreementAcceptance(Request r) {
		RecordAgreementAcceptanceResponse response = new RecordAgreementAcceptanceResponse();
		if (checkSession(r, response, true)) {
			mSessions.get(r.SessionToken).mAcceptedAgreements = true;
		}
		return response;
	}

	private GetDradalorInfoResponse getDradalorInfo(Request r) {
		GetDradalorInfoResponse response = new GetDradalorInfoResponse();
		// CustomerId -1 asks for the systems of every customer of the login.
		boolean all = r.CustomerId != null && r.CustomerId == -1;
		if (checkSession(r, response, !all)) {
			response.DradalorSystems = new ArrayList<DradalorSystemItem>();
			for (Customer c : mSessions.get(r.SessionToken).mCustomers) {
				if (!all && c.mId != r.CustomerId) {
					continue;
				}
				for (Processor p : c.mSystems) {
					DradalorSystemItem item = new DradalorSystemItem();
					item.DeviceId = p.mDeviceId;
					item.Guid = p.mGuid;
					item.CustomerId = c.mId;
					item.IsConnected = isReachable(p);
					item.LocalAddress = p.mLocalAddress;
					item.LocalPort = p.mLocalPort;
					item.TelnetUser = p.mTelnetUser;
					item.TelnetPass = p.mTelnetPass;
					item.SystemTypeId = p.mSystemTypeId;
					item.DradalorRemoteAccessExpirationDate = expiration(c);
					item.ProjectName = p.mName;
					item.RepeaterMac = p.mSerial;
					response.DradalorSystems.add(item);
				}
			}
		}
		return response;
	}

	/**
	 * Records a purchase of the remote-access add-on: the customer's permission becomes ReadWrite
	 * until the paid time is over, counted from the end of any time still paid.
	 */
	private AddCustomerManagedFeatureResponse addCustomerManagedFeature(Request r) {
		AddCustomerManagedFeatureResponse response = new AddCustomerManagedFeatureResponse();
		if (checkSession(r, response, true) && PERMISSION.equals(r.AddOn) && r.PaymentInfo != null
				&& !isEmpty(r.PaymentInfo.PaymentId)) {
			Customer c = customer(mSessions.get(r.SessionToken), r.CustomerId);
			Integer seconds = r.PaymentInfo.PurchaseValidUntilSeconds;
			long from = isPaid(c) ? c.mPaidUntil.getTime() : System.currentTimeMillis();
			c.mPaidUntil = new Date(from + 1000L * (seconds != null && seconds > 0 ? seconds : YEAR_SECONDS));
			response.NewExpirationDate = expiration(c);
		}
		return response;
	}

	private InitiateTcpBridgeResponse initiateTcpBridge(Request r) throws IOException {
		InitiateTcpBridgeResponse response = new InitiateTcpBridgeResponse();
		if (checkSession(r, response, true)) {
			Customer c = customer(mSessions.get(r.SessionToken), r.CustomerId);
			Processor p = null;
			for (Processor s : c.mSystems) {
				if (r.DeviceId != null && s.mDeviceId == r.DeviceId) {
					p = s;
				}
			}
			if (!isPaid(c) || p == null) {
				// The app's reply class requires all four bridge fields, so a refusal carries them too, naming no bridge.
				response.TokenStatus = INSUFFICIENT;
				response.IpAddress = "0.0.0.0";
				response.Port = 0;
				response.Key = "none";
				response.BridgeToken = "none";
				return response;
			}
			StandInBridge bridge = new StandInBridge(p.mTelnetHost, p.mTelnetPort, p.mTelnetUser, p.mTelnetPass,
					p.mXmlSource);
			mBridges.add(bridge);
			response.IpAddress = "127.0.0.1";
			response.Port = bridge.open();
			response.Key = bridge.getKey();
			response.BridgeToken = bridge.getToken();
		}
		return response;
	}

	private ChangePasswordResponse changePassword(Request r) {
		ChangePasswordResponse response = new ChangePasswordResponse();
		if (checkSession(r, response, true)) {
			Account account = mSessions.get(r.SessionToken);
			if (!account.mPassword.equals(r.CurrentPassword)) {
				response.Success = false;
				response.ErrorMessage = "The current password is not correct.";
			} else if (isEmpty(r.NewPassword)) {
				response.Success = false;
				response.ErrorMessage = "The new password is empty.";
			} else {
				account.mPassword = r.NewPassword;
				response.Success = true;
			}
		}
		return response;
	}

	private UpdateEmailResponse updateEmail(Request r) {
		UpdateEmailResponse response = new UpdateEmailResponse();
		if (checkSession(r, response, true)) {
			if (isEmpty(r.Email)) {
				response.Success = false;
				response.ErrorMessage = "The e-mail address is empty.";
			} else {
				mSessions.get(r.SessionToken).mEmail = r.Email;
				response.Success = true;
			}
		}
		return response;
	}

	private UpdateLoginNameResponse updateLoginName(Request r) {
		UpdateLoginNameResponse response = new UpdateLoginNameResponse();
		if (checkSession(r, response, true)) {
			Account account = mSessions.get(r.SessionToken);
			Account other = isEmpty(r.Login) ? null : mLogins.get(key(r.Login));
			if (isEmpty(r.Login)) {
				response.Success = false;
				response.ErrorMessage = "The login name is empty.";
			} else if (other != null && other != account) {
				response.Success = false;
				response.ErrorMessage = "The login name is already taken.";
			} else {
				mLogins.remove(key(account.mLoginName));
				account.mLoginName = r.Login;
				mLogins.put(key(r.Login), account);
				response.Success = true;
			}
		}
		return response;
	}

	private CheckDradalorSerialResponse checkDradalorSerial(Request r) {
		CheckDradalorSerialResponse response = new CheckDradalorSerialResponse();
		Processor p = r.SerialNumber == null ? null : mSystems.get(key(r.SerialNumber));
		response.TokenStatus = VALID;
		response.SerialNumberFound = p != null;
		response.AssociatedWithCustomer = p != null && p.mOwner != null;
		return response;
	}

	private ForgotPasswordResponse forgotPassword(Request r) {
		ForgotPasswordResponse response = new ForgotPasswordResponse();
		response.TokenStatus = VALID;
		// There is no mail here: a known login only gets result 0.
		response.ResultCode = r.LoginName != null && mLogins.containsKey(key(r.LoginName)) ? 0 : 2;
		return response;
	}

	/**
	 * Gives the session's login the other login's customers; the other login keeps them too
	 * unless DeleteOtherLogin is set.
	 */
	private MergeLoginsResponse mergeLogins(Request r) {
		MergeLoginsResponse response = new MergeLoginsResponse();
		if (checkSession(r, response, true)) {
			Account account = mSessions.get(r.SessionToken);
			Account other = r.OtherLoginName == null ? null : mLogins.get(key(r.OtherLoginName));
			if (other == null || !other.mPassword.equals(r.OtherPassword)) {
				response.ResultCode = 1;
			} else {
				for (Customer c : other.mCustomers) {
					if (!account.mCustomers.contains(c)) {
						account.mCustomers.add(c);
					}
				}
				if (Boolean.TRUE.equals(r.DeleteOtherLogin) && other != account) {
					mLogins.remove(key(other.mLoginName));
				}
				response.ResultCode = 0;
			}
		}
		return response;
	}

	/**
	 * Sets the reply's TokenStatus from the request's session and, when asked, its CustomerId.
	 *
	 * @return whether the request may go on
	 */
	private boolean checkSession(Request r, Status response, boolean needsCustomer) {
		Account account = r.SessionToken == null ? null : mSessions.get(r.SessionToken);
		if (account == null || !mLogins.containsValue(account)) {
			response.TokenStatus = INVALID;
		} else if (needsCustomer && customer(account, r.CustomerId) == null) {
			response.TokenStatus = INSUFFICIENT;
		} else {
			response.TokenStatus = VALID;
		}
		return VALID.equals(response.TokenStatus);
	}

	private static Customer customer(Account account, Integer customerId) {
		for (Customer c : account.mCustomers) {
			if (customerId != null && c.mId == customerId) {
				return c;
			}
		}
		return null;
	}

	private Account newAccount(String loginName, String password, String email) {
		Customer customer = new Customer();
		customer.mId = mNextCustomerId++;
		customer.mDescription = loginName;
		Account account = new Account();
		account.mLoginName = loginName;
		account.mPassword = password;
		account.mEmail = email;
		account.mDefaultCustomerId = customer.mId;
		account.mCustomers.add(customer);
		mLogins.put(key(loginName), account);
		return account;
	}

	private static void take(Customer customer, Processor p) {
		p.mOwner = customer;
		customer.mSystems.add(p);
	}

	/** A processor is connected to the service while its telnet port accepts a connection. */
	private static boolean isReachable(Processor p) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(p.mTelnetHost, p.mTelnetPort), 2000);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean isPaid(Customer c) {
		return c.mPaidUntil != null && c.mPaidUntil.after(new Date());
	}

	private String expiration(Customer c) {
		return c.mPaidUntil == null ? NEVER_PAID : mDateFormat.format(c.mPaidUntil);
	}

	private String newToken() {
		byte[] bytes = new byte[16];
		mRandom.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b));
		}
		return token.toString();
	}

	private static String key(String name) {
		return name.toLowerCase(Locale.US);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
