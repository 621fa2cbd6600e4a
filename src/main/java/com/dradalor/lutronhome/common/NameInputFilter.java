package com.dradalor.lutronhome.common;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter for timeclock event names. The name goes to the processor inside one Telnet
 * command line (see TimeclockHelper.formatNameForTelnet), so control characters such as line
 * breaks, which would end the command, and '%', the escape character of that encoding, are
 * dropped as they are typed or pasted.
 */
public class NameInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Capacity is the most that can be kept, as characters are only ever dropped.
		StringBuilder kept = new StringBuilder(end - start);
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			// Tab and other ISO control characters are dropped as well. Surrogate halves are
			// neither, so emoji pass whole.
			if (c != '%' && !Character.isISOControl(c)) {
				kept.append(c);
			}
		}
		// null keeps the input as it is
		return kept.length() == end - start ? null : kept;
	}
}
