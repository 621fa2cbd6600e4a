package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.GeneralHelper;

/**
 * The Class ProcessorDiscoveryData.
 *
 *	An object to store processor discovery data
 */
public class ProcessorDiscoveryData {

// -------------------------------------------------------------------------
// Class Methods and Constants
// -------------------------------------------------------------------------
	public final static int			COMM_MODE_UNKNOWN = -1;
	/**
	 * Values for mCommMode and mDesiredCommMode. mCommMode starts as unknown; mDesiredCommMode
	 * starts at 0, the same value as unconfigured.
	 */
	public final static int			COMM_MODE_UNCONFIGURED = 0;
	public final static int			COMM_MODE_REMOTE = 1;
	public final static int			COMM_MODE_LOCAL = 2;

	private String					mMACAddress;
	private String					mName;
	private String					mSerialNumber;
	private String					mGuid;
	private int						mCommMode = COMM_MODE_UNKNOWN;
	private int						mDeviceAddress;
	private int						mDesiredCommMode;
	private int						mTelnetPort;
	private int						mFTPPort;
	private String					mProductFamily;
	private String					mProductType;
	private int						mDeviceType;
	private String					mCodeVersion;
	private String					mIPAddress;
	private String					mSubnetMask;
	private String					mGatewayAddress;
	private String					mDNSAddress;
	private String					mAltDNSAddress;
	/**
	 * Gets the MAC address of this processor.
	 *
	 * @return the mMACAddress
	 */
	public String getMacAddress() {
		return mMACAddress;
	}
	public void setMacAddress(String mACAddress) {
		mMACAddress = mACAddress;
	}
	/**
	 * Gets the subnet mask of this processor.
	 *
	 * @return the mSubnetMask
	 */
	public String getSubnetMask() {
		return mSubnetMask;
	}
	/**
	 * Leading zeroes are stripped before storing; setGatewayAddress, setDNSAddress,
	 * setAltDNSAddress and setIpAddress do the same.
	 */
	public void setSubnetMask(String subnetMask) {

        //Clean the Subnet Mask of leading zeroes
        subnetMask = GeneralHelper.cleanLeadingZeroesFromURL(subnetMask);
        mSubnetMask = subnetMask;
	}
	/**
	 * Gets the gateway address of this processor.
	 *
	 * @return the mGatewayAddress
	 */
	public String getGatewayAddress() {
		return mGatewayAddress;
	}

	public void setGatewayAddress(String gatewayAddress) {

        //Clean the Gateway Address of leading zeroes
        gatewayAddress = GeneralHelper.cleanLeadingZeroesFromURL(gatewayAddress);
        mGatewayAddress = gatewayAddress;
	}

	/**
	 * Gets the DNS address of this processor.
	 *
	 * @return the mDNSAddress
	 */
	public String getDNSAddress() {
		return mDNSAddress;
	}

	public void setDNSAddress(String dnsAddress) {

        //Clean the DNS Address of leading zeroes
        dnsAddress = GeneralHelper.cleanLeadingZeroesFromURL(dnsAddress);
        mDNSAddress = dnsAddress;
	}

	/**
	 * Gets the alternate DNS address of this processor.
	 *
	 * @return the mAltDNSAddress
	 */
	public String getAltDNSAddress() {
		return mAltDNSAddress;
	}

	public void setAltDNSAddress(String altDNSAddress) {

        //Clean the AltDNS Address of leading zeroes
        altDNSAddress = GeneralHelper.cleanLeadingZeroesFromURL(altDNSAddress);
        mAltDNSAddress = altDNSAddress;
	}

	/**
	 * Gets the product family of this processor.
	 *
	 * @return the mProductFamily
	 */
	public String getProductFamily() {
		return mProductFamily;
	}
	public void setProductFamily(String productFamily) {
		mProductFamily = productFamily;
	}

	/**
	 * Gets the product type of this processor.
	 *
	 * @return the mProductType
	 */
	public String getProductType() {
		return mProductType;
	}
	public void setProductType(String productType) {
		mProductType = productType;
	}

	/**
	 * Gets the device type of this processor.
	 *
	 * @return the mDeviceType
	 */
	public int getDeviceType() {
		return mDeviceType;
	}
	public void setDeviceType(int deviceType) {
		mDeviceType = deviceType;
	}

	public String getIpAddress() {
		return mIPAddress;
	}


	public void setIpAddress(String ipAddress) {
		//Clean the IP Address of leading zeroes
		ipAddress = GeneralHelper.cleanLeadingZeroesFromURL(ipAddress);
		mIPAddress = ipAddress;
	}


	public int getTelnetPort() {
		return mTelnetPort;
	}


	public void setTelnetPort(int telnetPort) {
		mTelnetPort = telnetPort;
	}


	public int getFtpPort() {
		return mFTPPort;
	}

	public void setFtpPort(int ftpPort) {
		mFTPPort = ftpPort;
	}


	public String getCodeVersion() {
		return mCodeVersion;
	}


	public void setCodeVersion(String codeVersion) {
		mCodeVersion = codeVersion;
	}

	public String getName() {
		return mName;
	}


	public void setName(String mName) {
		this.mName = mName;
	}


	public String getSerialNumber() {
		return mSerialNumber;
	}


	public void setSerialNumber(String mSerialNumber) {
		this.mSerialNumber = mSerialNumber;
	}


	public String getGuid() {
		return mGuid;
	}


	public void setGuid(String mGuid) {
		this.mGuid = mGuid;
	}


	public int getCommMode() {
		return mCommMode;
	}


	public void setCommMode(int mCommMode) {
		this.mCommMode = mCommMode;
	}


	public int getDeviceAddress() {
		return mDeviceAddress;
	}


	public void setDeviceAddress(int mDeviceAddress) {
		this.mDeviceAddress = mDeviceAddress;
	}


	public int getDesiredCommMode() {
		return mDesiredCommMode;
	}


	public void setDesiredCommMode(int mDesiredCommMode) {
		this.mDesiredCommMode = mDesiredCommMode;
	}

	/**
	 * Copies only the GUID and serial number from the system; every other field stays at its
	 * default.
	 */
	public static ProcessorDiscoveryData fromProcessorSystem(ProcessorSystem system)
	{
		ProcessorDiscoveryData out = new ProcessorDiscoveryData();
		out.mGuid = system.getGuid();
		out.mSerialNumber = system.getSerialNumber();
		return out;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ProcessorDiscoveryData that = (ProcessorDiscoveryData) o;

		// Equality depends only on the serial number; two objects without a serial number are
		// never equal, not even to each other.
		return !(mSerialNumber == null || !mSerialNumber.equals(that.mSerialNumber));

	}

	@Override
	public int hashCode() {
		// The hash also mixes in the GUID, which equals ignores, so equal objects with different
		// GUIDs get different hashes.
		int result = (mSerialNumber != null ? mSerialNumber.hashCode() : 0);
		result = 31 * result + (mGuid != null ? mGuid.hashCode() : 0);
		return result;
	}
}
