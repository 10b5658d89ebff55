/*
 * Shows filter parameters in a spinner: the displayed strings come from getKeyList, while the
 * Parameter objects stay in a parallel list for lookup by position.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.pelrero.websales.app.core.sale.Parameter;

import java.util.ArrayList;
import java.util.Arrays;

public class FilterListSpinnerAdapter extends ArrayAdapter<String>{
    
    private ArrayList<Parameter> _data;
    
    public FilterListSpinnerAdapter(Context context, int resource, ArrayList<String> keys, ArrayList<Parameter> data) {
        super(context, resource, keys);
        
        _data = data;
    }
    
    /**
     * Relies on keys and data having the same order and length, as they do when keys was built by
     * getKeyList from this same data.
     */
    public Parameter getParameter(int position) {
        return _data.get(position);
    }
    
    /**
     * Returns each parameter's Value in list order. A null or empty list gives an empty list.
     */
    public static ArrayList<String> getKeyList(ArrayList<Parameter> data) {
        String[] array;
        
        if (data == null || data.size() == 0) {
            array = new String[0];
        } else {
            array = new String[data.size()];
            for (int i = 0; i < data.size(); i++) {
                array[i] = data.get(i).Value;
            }
        }
        
        return new ArrayList<String>(Arrays.asList(array));
    }
    
}
