/*
 * Maps fixed string codes for record types to constants. Lookup is an exact, case-sensitive string
 * match, so a code in any other form falls back to UNKNOWN.
 */
package com.pelrero.websales.app.core.notepad;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum RecordType {
	UNKNOWN("00000000000000000000000000000000"),
	INBOX("8D2C1C542B188A0746B25CE19B5C0BB7"),
	DRAFT("B339755F57E3313448641590F9EB6DD5"),
	OUTBOX("B19F56CDEB94034F4028264B3547CBE8"),
	SENT("A86873CBAFEC7F834FA664F61005BE5F"),
	LAST_SYNC("A4EC2FAAB232EDD4421132EF8A069217"),
	CATEGORY("9D0A15E3B965C9324F05F8594AA07FC2");

	private static final Map<String, RecordType> LOOKUP = new HashMap<>();

	static {
		for (RecordType item : EnumSet.allOf(RecordType.class)) {
			LOOKUP.put(item.getCode(), item);
		}
	}

	private final String code;

	private RecordType(final String code) {
		this.code = code;
	}

	public static RecordType get(String code) {
		return LOOKUP.containsKey(code) ? LOOKUP.get(code) : UNKNOWN;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Returns the raw code, so printing a constant gives the value that get() accepts, and
	 * get(x.toString()) returns x.
	 */
	@Override
	public String toString() {
		return getCode();
	}
}
