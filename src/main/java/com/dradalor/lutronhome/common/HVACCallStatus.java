/*
 * Maps numeric HVAC call status codes 0 to 8 to named constants and back, through getValue and the
 * linear lookup in fromValue.
 */
package com.dradalor.lutronhome.common;

public enum HVACCallStatus {
    HVAC_NONE_LAST_HEAT (0),
    HVAC_HEAT_STAGE_1 (1),
    HVAC_HEAT_STAGE_1_AND_2 (2),
    HVAC_HEAT_STAGE_1_2_AND_3 (3),
    HVAC_HEAT_STAGE_3 (4),
    HVAC_NONE_LAST_COOL (5),
    HVAC_COOL_STAGE_1 (6),
    HVAC_COOL_STAGE_1_AND_2 (7),
    invalid (8);

    private final int mValue;


    private HVACCallStatus(int val){
        mValue = val;
    }

    public int getValue(){
        return mValue;
    }

    /**
     * Scans every constant for a matching code; an unmatched value such as 9 or -1 returns null
     * rather than invalid, so callers must check for null.
     */
    public static HVACCallStatus fromValue(int val){
        HVACCallStatus callStatus = null;
        for (HVACCallStatus cs : values()){
            if (cs.mValue == val){
                callStatus = cs;
                break;
            }
        }

        return callStatus;
    }
}
