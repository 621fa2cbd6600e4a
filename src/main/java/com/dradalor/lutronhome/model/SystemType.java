/*
 * Maps controller system families to enum constants, each carrying a stored integer code and a
 * string resource for its display name. Lookups go either by family name through a static map, or
 * by integer code with HWQS as the fallback.
 */
package com.dradalor.lutronhome.model;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhomeplus.R;

import java.util.HashMap;

public enum SystemType {
	RADIORA2(0, R.string.radiora_2_product_name), HWQS(1, R.string.hwqs_product_name), HWI(2, R.string.hwi_product_name),
	CCT(3, R.string.cct_product_name);

	/**
	 * Filled once in the static block, so getTypeForFamilyName returns null for any family name
	 * not listed here.
	 */
	private static final HashMap<String, SystemType> sFamilyToEnum = new HashMap<String, SystemType>();

	static {
		sFamilyToEnum.put("Homeworks", SystemType.HWI);
		sFamilyToEnum.put("RadioRA2", SystemType.RADIORA2);
		sFamilyToEnum.put("Gulliver", SystemType.HWQS);
		sFamilyToEnum.put("CCT", SystemType.CCT);
	}

	private final int mIntValue;
	private final int mStringRes;

	private SystemType(final int intValue, final int stringRes) {
		mIntValue = intValue;
		mStringRes = stringRes;
	}

	public static SystemType getTypeForFamilyName(String family) {
		return sFamilyToEnum.get(family);
	}

	public int getStringRes() {
		return mStringRes;
	}

	/**
	 * Returns an array of Strings that corresponds to the array of values in the enum.
	 */
	public static String[] getSystemTypeStrings(){
		// Entries follow declaration order, so index i holds the name of values()[i]. The global
		// context must be available.
		final int count = SystemType.values().length;
		String[] out = new String[count];
		for (int i = 0; i < count; i++) {
			out[i] = GUIGlobalSettings.getContext().getString(SystemType.values()[i].getStringRes());
		}
		return out;
	}

	public int getIntValue() {
		return mIntValue;
	}

	public static SystemType fromIntValue(final int intValue) {
		for (SystemType type : SystemType.values()) {
			if (intValue == type.mIntValue) {
				return type;
			}
		}
		// Unknown values default to HWQS.
		return SystemType.HWQS;
	}
}
