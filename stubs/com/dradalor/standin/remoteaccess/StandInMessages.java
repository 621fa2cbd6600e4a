/*
 * Part of the plain stand-in for the cloud sign-in/subscription service (see
 * StandInRemoteAccessService), which cannot be had here. These are the service's side of the
 * XML forms in the app's communication/remoteaccess/messages: same root and element names, but
 * every element is optional, so a value the service does not have is left out of the reply (the
 * app then reads the reply as its classes allow).
 */
package com.dradalor.standin.remoteaccess;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The request and response forms of the stand-in service, read and written with simple-xml.
 */
public final class StandInMessages {

	private StandInMessages() {
	}

	/**
	 * Every request element the service reads, whatever the request's root; the rest of a request
	 * is skipped.
	 */
	@Root(strict = false)
	public static class Request {
		@Element(required = false)
		public String SessionToken;
		@Element(required = false)
		public Integer CustomerId;
		@Element(required = false)
		public String Username;
		@Element(required = false)
		public String Password;
		@Element(required = false)
		public Boolean RememberMe;
		@Element(required = false)
		public String SeamlessLoginToken;
		@Element(required = false)
		public String PrimaryEmail;
		@Element(required = false)
		public String DesiredLoginName;
		@Element(required = false)
		public String DesiredPassword;
		@Element(required = false)
		public String EquipmentIdentifier;
		@Element(required = false)
		public PaymentInformation PaymentInfo;
		@Element(required = false)
		public String AddOn;
		@Element(required = false)
		public Integer DeviceId;
		@Element(required = false)
		public String CurrentPassword;
		@Element(required = false)
		public String NewPassword;
		@Element(required = false)
		public String Email;
		@Element(required = false)
		public String Login;
		@Element(required = false)
		public String OtherLoginName;
		@Element(required = false)
		public String OtherPassword;
		@Element(required = false)
		public Boolean DeleteOtherLogin;
		@Element(required = false)
		public String LoginName;
		@Element(required = false)
		public String SerialNumber;
		@Element(required = false)
		public String ProjectGuid;
	}

	/**
	 * The payment part of CreateCustomer and AddCustomerManagedFeature.
	 */
	@Root(name = "PaymentInformation", strict = false)
	public static class PaymentInformation {
		@Element(required = false)
		public String PaymentType;
		@Element(required = false)
		public String PaymentId;
		@Element(required = false)
		public String ValidationData;
		@Element(required = false)
		public Integer PurchaseValidUntilSeconds;
		@Element(required = false)
		public String PurchaseValidUntilDate;
	}

	/**
	 * The status of the session a request carried: "Valid", "Invalid" or "InsufficientPermissions".
	 */
	public static class Status {
		@Element(required = false)
		public String TokenStatus;
	}

	/**
	 * The reply to both logins.
	 */
	public static class LoginResponse {
		@Element(required = false)
		public String LoginResult;
		@Element(required = false)
		public String ClientVersionStatus;
		@Element(required = false)
		public Boolean HasAcceptedLegalAgreements;
		@ElementList(required = false)
		public ArrayList<CustomerPermissionItem> CustomerPermissions;
		@Element(required = false)
		public Integer DefaultCustomerId;
		@Element(required = false)
		public String SessionToken;
	}

	/**
	 * The reply to LoginNew.
	 */
	@Root(name = "LoginNewResponse")
	public static class LoginNewResponse extends LoginResponse {
		@Element(required = false)
		public String SeamlessLoginToken;
	}

	/**
	 * The reply to SeamlessLoginNew.
	 */
	@Root(name = "SeamlessLoginNewResponse")
	public static class SeamlessLoginNewResponse extends LoginResponse {
	}

	/**
	 * One customer of a login and its permissions.
	 */
	@Root(name = "CustomerPermissionItem")
	public static class CustomerPermissionItem {
		@Element(required = false)
		public Integer CustomerId;
		@Element(required = false)
		public String UnitDescription;
		@Element(required = false)
		public String ZoneInfoTimeZone;
		@Element(required = false)
		public Boolean IsDemo;
		@ElementList(required = false)
		public ArrayList<PermissionItem> Permissions;
	}

	/**
	 * One permission and its value.
	 */
	@Root(name = "PermissionItem")
	public static class PermissionItem {
		@Element(required = false)
		public String Permission;
		@Element(required = false)
		public String PermissionValue;
	}

	/**
	 * The reply to CreateCustomer.
	 */
	@Root(name = "CreateCustomerResponse")
	public static class CreateCustomerResponse extends Status {
		@Element(required = false)
		public Integer CustomerId;
		@Element(required = false)
		public Integer ErrorCode;
		@Element(required = false)
		public String ErrorMessage;
		@Element(required = false)
		public String LoginName;
		@Element(required = false)
		public String ExpirationDate;
	}

	/**
	 * The reply to RecordAgreementAcceptance.
	 */
	@Root(name = "RecordAgreementAcceptanceResponse")
	public static class RecordAgreementAcceptanceResponse extends Status {
	}

	/**
	 * The reply to GetDradalorInfo.
	 */
	@Root(name = "GetDradalorInfoResponse")
	public static class GetDradalorInfoResponse extends Status {
		@ElementList(required = false)
		public ArrayList<DradalorSystemItem> DradalorSystems;
	}

	/**
	 * One processor of a customer.
	 */
	@Root(name = "DradalorSystemItem")
	public static class DradalorSystemItem {
		@Element(required = false)
		public Integer DeviceId;
		@Element(required = false)
		public String Guid;
		@Element(required = false)
		public Integer CustomerId;
		@Element(required = false)
		public Boolean IsConnected;
		@Element(required = false)
		public String LocalAddress;
		@Element(required = false)
		public Integer LocalPort;
		@Element(required = false)
		public String TelnetUser;
		@Element(required = false)
		public String TelnetPass;
		@Element(required = false)
		public Integer SystemTypeId;
		@Element(required = false)
		public String DradalorRemoteAccessExpirationDate;
		@Element(required = false)
		public String ProjectName;
		@Element(required = false)
		public String RepeaterMac;
	}

	/**
	 * The reply to AddCustomerManagedFeature.
	 */
	@Root(name = "AddCustomerManagedFeatureResponse")
	public static class AddCustomerManagedFeatureResponse extends Status {
		@Element(required = false)
		public String NewExpirationDate;
	}

	/**
	 * The reply to InitiateTcpBridge.
	 */
	@Root(name = "InitiateTcpBridgeResponse")
	public static class InitiateTcpBridgeResponse extends Status {
		@Element(required = false)
		public String IpAddress;
		@Element(required = false)
		public Integer Port;
		@Element(required = false)
		public String Key;
		@Element(required = false)
		public String BridgeToken;
	}

	/**
	 * The reply to CheckDradalorSerial.
	 */
	@Root(name = "CheckDradalorSerialResponse")
	public static class CheckDradalorSerialResponse extends Status {
		@Element(required = false)
		public Boolean SerialNumberFound;
		@Element(required = false)
		public Boolean AssociatedWithCustomer;
	}

	/**
	 * A reply made of a success flag and an error text.
	 */
	public static class Outcome extends Status {
		@Element(required = false)
		public Boolean Success;
		@Element(required = false)
		public String ErrorMessage;
	}

	/**
	 * The reply to ChangePassword.
	 */
	@Root(name = "ChangePasswordResponse")
	public static class ChangePasswordResponse extends Outcome {
	}

	/**
	 * The reply to UpdateEmail.
	 */
	@Root(name = "UpdateEmailResponse")
	public static class UpdateEmailResponse extends Outcome {
	}

	/**
	 * The reply to UpdateLoginName.
	 */
	@Root(name = "UpdateLoginNameResponse")
	public static class UpdateLoginNameResponse extends Outcome {
	}

	/**
	 * A reply made of a result code, 0 for success.
	 */
	public static class ResultCodeResponse extends Status {
		@Element(required = false)
		public Integer ResultCode;
	}

	/**
	 * The reply to ForgotPassword: 0 when the login exists, 2 when it does not.
	 */
	@Root(name = "ForgotPasswordResponse")
	public static class ForgotPasswordResponse extends ResultCodeResponse {
	}

	/**
	 * The reply to MergeLogins: 0 when merged, 1 when the other login's credentials are wrong.
	 */
	@Root(name = "MergeLoginsResponse")
	public static class MergeLoginsResponse extends ResultCodeResponse {
	}
}
