/*
 * Holds the connection settings and saved UI state for one processor system: address, telnet and
 * XML download ports, credentials, favorite and last-viewed object, export timestamps, cloud and
 * remote-access identifiers, and a broker connection flag. Most members are plain accessors, but a
 * few setters derive extra state: setSystemType fills the elevated credentials and
 * setExportDateAndTime resets the runtime export stamp. getRawData flattens most fields into one
 * comma-separated line. isRemoteAccessSystem and isRemoteAccessCompatible each combine several
 * fields into a yes/no answer.
 */
package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.DebugLog;
import com.dradalor.lutronhome.common.GeneralHelper;

import java.util.List;

public class ProcessorSystem {
    private static final String XML_FILE_SUFFIX = ".xml";
    private int mID;
    private String mName;
    private String mUrl;
    private int mTelnetPort;
    private int mXMLDownloadPort;
    private String mTelnetPassword;
    private String mTelnetUsername;
    /**
     * Both stay null until setSystemType is given a type that has elevated credentials; only
     * RADIORA2 and HWQS assign values.
     */
    private String mElevatedTelnetPassword = null;
    private String mElevatedTelnetUsername = null;
    private SystemType mSystemType;
    private String mFavoriteObjectPath;
    /**
     * The favorite and last-state object types start as Unknown rather than null, so reading
     * either before anything is saved gives Unknown.
     */
    private DradalorObjectType mFavoriteObjectType = DradalorObjectType.Unknown;
    private int mFavoriteObjectPageNum;
    private String mLastStatePath;
    private DradalorObjectType mLastStateObjectType = DradalorObjectType.Unknown;
    private int mLastStateObjectPageNum;
    private String mExportDateAndTime;
    /**
     * setExportDateAndTime overwrites this field, and getRuntimeExportDateAndTime falls back to
     * the export stamp while it is null or empty.
     */
    private String mRuntimeExportDateAndTime;
    /**
     * A positive value in either of these two IDs makes isRemoteAccessSystem return true.
     */
    private int mAlarmDotComCustomerId;
    private int mAlarmDotComDeviceId;
    private String mSerialNumber; // for remote access
    private String mGuid; // for remote access
    private int mDemoID;
    private int mCommMode;
    private List<DradalorDomainObject> mFavoriteZones;
    /**
     * Primitive flag, so it reads false until setIsConnectedToBroker is called.
     */
    private boolean mIsConnectedToBroker;

    public int getID() {
        return mID;
    }

    public void setID(int id) {
        mID = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public SystemType getSystemType() {
        return mSystemType;
    }

    public void setSystemType(SystemType t) {
        mSystemType = t;
        // Must run after the type is stored, because setElevatedCredentials reads mSystemType.
        setElevatedCredentials();
    }

    /**
     * Only RADIORA2 and HWQS assign fixed elevated usernames and passwords. Any other type leaves
     * the fields as they were, so changing from RADIORA2 to another type keeps the RADIORA2
     * values.
     */
    private void setElevatedCredentials() {
        if (mSystemType == SystemType.RADIORA2) {
            mElevatedTelnetUsername = "admin";
            mElevatedTelnetPassword = "RADIORA2_ELEVATED_PASSWORD_PLACEHOLDER";
        } else if (mSystemType == SystemType.HWQS) {
            mElevatedTelnetUsername = "eng";
            mElevatedTelnetPassword = "HWQS_ELEVATED_PASSWORD_PLACEHOLDER";
        }
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        // The raw URL is stored first so that, if cleanLeadingZeroesFromURL throws
        // NumberFormatException, the field holds the input unchanged rather than the previous URL.
        mUrl = url;
        try {
            mUrl = GeneralHelper.cleanLeadingZeroesFromURL(url);
        } catch (NumberFormatException ignored) {

        }
    }

    public String getTelnetPassword() {
        return mTelnetPassword;
    }

    public void setTelnetPassword(String telnetPassword) {
        mTelnetPassword = telnetPassword;
    }

    public String getTelnetUsername() {
        return mTelnetUsername;
    }

    public void setTelnetUsername(String telnetUsername) {
        mTelnetUsername = telnetUsername;
    }

    public String getElevatedTelnetUsername() {
        return mElevatedTelnetUsername;
    }

    public String getElevatedTelnetPassword() {
        return mElevatedTelnetPassword;
    }

    public int getTelnetPort() {
        return mTelnetPort;
    }

    public int getXMLDownloadPort() {
        return mXMLDownloadPort;
    }

    public void setXMLDownloadPort(int httpPort) {
        mXMLDownloadPort = httpPort;
    }

    public void setTelnetPort(int telnetPort) {
        mTelnetPort = telnetPort;
    }

    public String getFavoriteObjectPath() {
        return mFavoriteObjectPath;
    }

    public void setFavoriteObjectPath(String favoriteObjectPath) {
        mFavoriteObjectPath = favoriteObjectPath;
    }

    public int getFavoriteObjectPageNum() {
        return mFavoriteObjectPageNum;
    }

    public void setFavoriteObjectPageNum(int pageNum) {
        mFavoriteObjectPageNum = pageNum;
    }

    public DradalorObjectType getFavoriteObjectType() {
        return mFavoriteObjectType;
    }

    public void setFavoriteObjectType(DradalorObjectType favoriteObjectType) {
        mFavoriteObjectType = favoriteObjectType;
    }

    public String getLastStatePath() {
        DebugLog.getInstance().debugLog("ProcessorSystem getLastStatePath: " + mLastStatePath);
        return mLastStatePath;
    }

    public void setLastStatePath(String lastStatePath) {
        DebugLog.getInstance().debugLog("ProcessorSystem setLastStatePath: " + lastStatePath);
        mLastStatePath = lastStatePath;
    }

    public DradalorObjectType getLastStateObjectType() {
        DebugLog.getInstance().debugLog("ProcessorSystem getLastStatePath: " + mLastStateObjectType);
        return mLastStateObjectType;
    }

    public void setLastStateObjectType(DradalorObjectType lastStateObjectType) {
        DebugLog.getInstance().debugLog("ProcessorSystem setLastStateObjectType: " + lastStateObjectType);
        mLastStateObjectType = lastStateObjectType;
    }

    public void setLastStateObjectPageNum(int mLastStateObjectPageNum) {
        this.mLastStateObjectPageNum = mLastStateObjectPageNum;
    }

    public int getLastStateObjectPageNum() {
        return mLastStateObjectPageNum;
    }

    /**
     * The name comes only from the ID: ID 42 yields "42.xml", and an unset ID of 0 yields "0.xml".
     */
    public String getFileName() {
        return getID() + XML_FILE_SUFFIX;
    }

    public String getExportDateAndTime() {
        return mExportDateAndTime;
    }

    public void setExportDateAndTime(String exportDateAndTime) {
        this.mExportDateAndTime = exportDateAndTime;
        // Setting the export stamp also resets the runtime stamp to it, discarding any earlier
        // runtime value.
        mRuntimeExportDateAndTime = mExportDateAndTime;
    }

    public String getRuntimeExportDateAndTime() {
        // Fall back to the export date and time unless a runtime one has been set
        if (mRuntimeExportDateAndTime == null || mRuntimeExportDateAndTime.equals("")) {
            // The fallback is written back into the field, so later calls keep returning it until
            // a setter changes it.
            mRuntimeExportDateAndTime = mExportDateAndTime;
        }
        return mRuntimeExportDateAndTime;
    }

    public void setRuntimeExportDateAndTime(String mRuntimeExportDateAndTime) {
        this.mRuntimeExportDateAndTime = mRuntimeExportDateAndTime;
    }

    public void setCloudDeviceId(int deviceId) {
        mAlarmDotComDeviceId = deviceId;
    }

    public int getCloudDeviceId() {
        return mAlarmDotComDeviceId;
    }

    public void setCloudCustomerId(int cid) {
        mAlarmDotComCustomerId = cid;
    }

    public int getCloudCustomerId() {
        return mAlarmDotComCustomerId;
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

    public int getDemoID() {
        return mDemoID;
    }

    public void setDemoID(int mDemoID) {
        this.mDemoID = mDemoID;
    }

    public int getCommMode() {
        return mCommMode;
    }

    public void setCommMode(int mCommMode) {
        this.mCommMode = mCommMode;
    }

    public void setFavoriteZones(List<DradalorDomainObject> favoriteZones) {
        mFavoriteZones = favoriteZones;
    }

    public List<DradalorDomainObject> getFavoriteZones() {
        return mFavoriteZones;
    }

    @Override
    public String toString() {
        return mName;
    }

    public String getRawData() {
        // Joins the fields with ", " in a fixed order. Passwords, the demo ID, the favorite zone
        // list and the broker flag are left out, and null strings appear as the text "null". For
        // example, ID 3 named Home with no URL starts "3, Home, null, ...".
        String rawData = mID + ", " +
                mName + ", " +
                mUrl + ", " +
                mTelnetPort + ", " +
                mXMLDownloadPort + ", " +
                mTelnetUsername + ", " +
                mExportDateAndTime + ", " +
                mSystemType + ", " +
                mFavoriteObjectPath + ", " +
                mFavoriteObjectType + ", " +
                mFavoriteObjectPageNum + ", " +
                mLastStatePath + ", " +
                mLastStateObjectType + ", " +
                mLastStateObjectPageNum + ", " +
                mAlarmDotComCustomerId + ", " +
                mAlarmDotComDeviceId + ", " +
                mCommMode + ", " +
                mSerialNumber + ", " +
                mGuid;
        return rawData;
    }

    public boolean isRemoteAccessSystem() {
        // True when either cloud ID is positive; both at the int default of 0 gives false.
        return mAlarmDotComCustomerId > 0 || mAlarmDotComDeviceId > 0;
    }

    public boolean isRemoteAccessCompatible() {
        // Requires a RADIORA2 or HWQS type plus a non-empty GUID and serial number; a null or any
        // other type gives false.
        return (mSystemType == SystemType.HWQS || mSystemType == SystemType.RADIORA2)
                && mGuid != null && !mGuid.equals("")
                && mSerialNumber != null && !mSerialNumber.equals("");
    }

    public void setIsConnectedToBroker(Boolean isConnected) {
        // The Boolean is unboxed on assignment, so passing null throws NullPointerException.
        mIsConnectedToBroker = isConnected;
    }

    public boolean getIsConnectedToBroker() {
        return mIsConnectedToBroker;
    }
}
