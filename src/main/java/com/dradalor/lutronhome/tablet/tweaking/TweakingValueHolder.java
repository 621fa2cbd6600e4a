/*
 * Mutable holder for one control's tweaking values: scene number, tilt, lift and level,
 * integration ID, fade and delay, plus load type and object type. Each value has a plain setter
 * and getter with no checks. The ints default to 0, and the strings and the load type default to
 * null until they are set.
 */
package com.dradalor.lutronhome.tablet.tweaking;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradalor.lutronhome.common.DradalorConstant;

public class TweakingValueHolder implements Parcelable {

	private int mSceneNumber;
	private int mTiltValue;
	private int mLiftValue;
    private int mLevelValue;
    private int mIntegrationID;
    /**
     * Fade and delay are kept as strings exactly as given and are not parsed here.
     */
    private String mFade;
    private String mDelay;
    private DradalorConstant.UiTypes mTypeOfLoad; 
    /**
     * A plain int, unlike DradalorConstant.UiTypes used for the load type.
     */
    private int mObjectType;
    
    public void setSceneNumber(int mSceneNumber) {
        this.mSceneNumber = mSceneNumber;
    }

    public int getSceneNumber() {
        return mSceneNumber;
    }
    
    public void setTiltValue(int mTiltValue) {
        this.mTiltValue = mTiltValue;
    }

    public int getTiltValue() {
        return mTiltValue;
    }
    
    public void setLevelValue (int mLevelValue) {
        this.mLevelValue = mLevelValue;
    }
    public int getLiftValue() {
        return mLiftValue;
    }
    
    public void setLiftValue (int mLiftValue) {
        this.mLiftValue = mLiftValue;
    }
    
    public int getLevelValue() {
        return mLevelValue;
    }
    
    public void setIntegrationID(int mIntegrationID){
        this.mIntegrationID = mIntegrationID;    
    }
    
    /**
     * The getter's spelling differs from the setter's, setIntegrationID, but both work on the same
     * field.
     */
    public int getIntegrationId(){
        return mIntegrationID;   
    }
    
    public void setFade (String mFade) {
        this.mFade = mFade;
    }
    
    public String getFade () {
        return mFade;
    }
    
    public void setDelay (String mDelay) {
        this.mDelay = mDelay;
    }
    
    public String getDelay () {
        return mDelay;
    }
    
    public void setTypeOfLoad (DradalorConstant.UiTypes mTypeOfLoad) {
        this.mTypeOfLoad = mTypeOfLoad;
    }
    
    public DradalorConstant.UiTypes getTypeOfLoad () {
        return mTypeOfLoad;
    }
    
    public void setObjectType (int mObjectType) {
        this.mObjectType = mObjectType;
    }
    
    public int getObjectType () {
        return mObjectType;
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }
}
