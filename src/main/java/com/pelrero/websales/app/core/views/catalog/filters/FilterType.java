/*
 * Maps the integer filter type codes from the server to enum constants through a lookup table
 * filled once when the class loads. Unknown codes map to UNKNOWN, and toString prints the code,
 * not the constant name.
 */
package com.pelrero.websales.app.core.views.catalog.filters;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum FilterType
{
    UNKNOWN(0),
    COMBOBOX(1),
    CHECKBOX(2),
    GROUP(3),
    SLIDER(4);

    private final int code;

    private FilterType(int code)
	{
        this.code = code;
    }

    private static final Map<Integer, FilterType> LOOKUP = new HashMap<Integer, FilterType>();

    static
    {
        for (FilterType w : EnumSet.allOf(FilterType.class))
            LOOKUP.put(w.getCode(), w);
    }

    public static FilterType get(int code)
	{
        return	!LOOKUP.containsKey(code)
				? UNKNOWN 
				: LOOKUP.get(code); 
    }

    public int getCode()
	{
        return	code;
    }

    @Override
    public String toString()
	{
        return	Integer.toString(code);
    }
}
