package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.common.DradalorConstant.LoadTypes;
import com.dradalor.lutronhome.common.DradalorConstant.UiTypes;

/**
 * Base class for controllable load object
 * 
 * 
 */
public class Zone extends DradalorSecurityObject {


	/**
	 * Zone ID;
	 */
	private Integer mIntegrationID;

	/**
	 * Type of the zone associated with the load zone
	 */
	protected UiTypes mUIType;

	/**
	 * Type associated with the load zone
	 */
	private LoadTypes mOutputType;

	/**
	 * Query string for the security mode command. 
	 */
	protected static final String SECURITY_MODE_QUERY = ",30";

	/**
	 * Constructor 
	 * @param parent
	 * @param name
	 */
	public Zone(DradalorDomainObject parent, String name) {
		// Plain zones are tagged with the Zone object type; subclasses pass their own type through
		// the protected constructor.
		super(parent, DradalorObjectType.Zone, name);
	}

	/**
	 * Constructor for derived classes
	 * @param parent
	 * @param objectType
	 * @param name
	 */
	protected Zone(DradalorDomainObject parent, DradalorObjectType objectType, String name) {
		super(parent, objectType, name);

	}

	/**
	 * @return zone Id
	 * @see DradalorDomainObject#getIntegrationId()
	 */
	@Override
	public Integer getIntegrationId(){
		return mIntegrationID;
	}

	/**
	 * @see DradalorDomainObject#setIntegrationId(java.lang.Integer)
	 */
	@Override
	public void setIntegrationId(Integer integrationID) {
		mIntegrationID = integrationID;
	}

	/**
	 * @return output type of the load zone
	 */
	public LoadTypes getOutputType() {
		return mOutputType;
	}

	/**
	 * @param outputType output type associated with the load zone
	 */
	public void setOutputType(LoadTypes outputType) {

		// The UI type is derived here only, so it stays in step with the output type only while
		// callers go through this setter.
		mOutputType = outputType;

		// Set the UI type based on the load type
		switch(outputType)
		{
		case INC:
		case FLUORESCENT_DB:
		case NEON_CC:
		case ELV:
		case MLV:
		case TU_WIRE:
		case ZERO_TO_TEN:
		case PWM:
		case TRIDONIC1:	
		case TRIDONIC2:
		case DALI:
		case AUTO_DETECT:
		case ECO_SYSTEM_FLUORESCENT:
		case TRIDONIC_FL_LOG_SCALE:
		case DALI_FL_LOG_SCALE:
		case ZERO_TO_TEN_VOLT_FLUOR:
		case ECO_10_BALLAST:
		case ECO_SYSTEM_BALLAST_MODULE:
		case DMX_SINGLE_CHANNEL:
		case PHILIPS_CFL:
			mUIType = UiTypes.DIMMED;
			break;
		case NON_DIM:
		case NON_DIM_INC:
		case NON_DIM_FLUORESCENT:
		case NON_DIM_NEON_CC:
		case NON_DIM_ELV:
		case NON_DIM_MLV:
		case NON_DIM_40_60:
		case NON_DIM_LOFO:
		case ECO_SYSTEM_NON_DIM_FLUORESCENT:
		case CCO_MAINTAINED_LIGHTING:
		case NON_DIM_HID:
		case NON_DIM_METAL_HALIDE:
		case RELAY_LIGHTING:
			mUIType = UiTypes.SWITCHED;
			break;
		case SIVOIA_QED_LOAD_TYPE:
		case SIVOIA_QED:
		case SYSTEM_SHADE:
		case SCREEN:
			mUIType = UiTypes.SHADE;
			break;
		case VENETIAN_BLIND:
			mUIType = UiTypes.VENETIAN;
			break;
		case SHEER_BLIND:
			mUIType = UiTypes.HORIZONAL_SHEER;
			break;
		case MOTOR:
			mUIType = UiTypes.MOTOR;
			break;
		case CEILING_FAN_TYPE:
			mUIType = UiTypes.FAN;
			break;
		case SWITCHED_MOTOR:
		case RELAY:
		case CCO_MAINTAINED:
		case RECEPTACLE:
			mUIType = UiTypes.MISC_SWITCHED;
			break;
		case EXHAUST_FAN_TYPE:
		case FAN_SWITCHED:
			mUIType =UiTypes.SWITCHED_FAN;
			break;
		// Any load type not listed falls back to UNKNOWN rather than leaving the previous UI type
		// in place.
		default:
			mUIType = UiTypes.UNKNOWN;
			break;
		}
	}

	/**
	 * @return UI type associated with the zone
	 */
	public UiTypes getUIType() {
		return mUIType;
	}

	/**
	 * @see DradalorDomainObject#getArea()
	 * @return Area containing the zone
	 */
	public Area getArea() {

		DradalorDomainObject tmp = this;

		/*
		 * Find Area object as parent of the Zone
		 */
		while (!(tmp.getParent() instanceof Area))
			tmp = tmp.getParent();

		return (Area) tmp.getParent();
	}

	public boolean cannotBuildZone()
	{
		// Anything that cannot be tweaked also cannot be built, plus DMX single-channel loads.
		return cannotTweakZone() || (mOutputType == LoadTypes.DMX_SINGLE_CHANNEL);
	}

	public boolean cannotTweakZone() {
		return mOutputType == LoadTypes.CCO_MAINTAINED || mOutputType == LoadTypes.SIVOIA_QED;
	}

	@Override
	protected String getSecurityModeQueryCommand() {

		// With integration ID 12 this yields "?OUTPUT,12,30".
		return "?OUTPUT," + getIntegrationId() + SECURITY_MODE_QUERY;	
	}

}
