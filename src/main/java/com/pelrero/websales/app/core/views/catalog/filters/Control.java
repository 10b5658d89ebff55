/*
 * Parses a single filter control: its identifiers, the kind it belongs to, its FilterType, a title
 * and sort order, a numeric min and max, and optionally lists of selectable boxes and slider
 * values. The min and max can be changed after parsing through their setters; the other fields
 * keep the values read from the JSON.
 */
package com.pelrero.websales.app.core.views.catalog.filters;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Control 
{
	private static final String JSON_ID = "id";
	private static final String JSON_BASE_ID = "baseId";
	private static final String JSON_KIND_ID = "kindId";
	private static final String JSON_TYPE = "type";
	private static final String JSON_TITLE = "title";
	private static final String JSON_SORT = "sort";
	private static final String JSON_BOXES = "boxes";
	private static final String JSON_MIN = "min";
	private static final String JSON_MAX = "max";
	private static final String JSON_VALUES = "values";

	private String _id;
	private String _baseId;
	private int    _kindId;

	private FilterType _type;

	private String _title;
	private int    _sort;

	private ArrayList<Item>      _boxes;

	private float _min;
	private float _max;

	private ArrayList<SliderItem> _values;

	public Control(JSONObject json) throws JSONException
	{
		_id = json.getString(JSON_ID);
		_baseId = json.getString(JSON_BASE_ID);
		_kindId = json.getInt(JSON_KIND_ID);
		// An unknown type code becomes FilterType.UNKNOWN instead of failing.
		_type = FilterType.get(json.getInt(JSON_TYPE));
		_title = json.getString(JSON_TITLE);
		_sort = json.getInt(JSON_SORT);

		if (json.has(JSON_BOXES) && !json.isNull(JSON_BOXES))
		{
			_boxes = (ArrayList<Item>) JsonUtils.getList(json, JSON_BOXES, new IJsonCreator<Item>()
			{

				@Override
				public Item create(JSONObject in) throws JSONException {
					return new Item(in);
				}
			});
			
			// Only combo boxes get a leading placeholder Item with id -1 and title "-", so their
			// first real option sits at index 1. Box lists of other types keep their parsed order.
			if (_type == FilterType.COMBOBOX) {
				//ввожу пункт ее Kind = -1 для нуля элементов фильтра или не выбранного пункта
				_boxes.add(0, new Item(-1, "-"));
			}
		}
		
		// min and max are required even when the control has no slider. getDouble accepts integer
		// or fractional numbers, and the cast to float can round long fractions.
		_min = (float) json.getDouble(JSON_MIN);
		_max = (float) json.getDouble(JSON_MAX);

		if (json.has(JSON_VALUES) && !json.isNull(JSON_VALUES)){
			_values = (ArrayList<SliderItem>) JsonUtils.getList(json, JSON_VALUES, new IJsonCreator<SliderItem>()
			{
				@Override
				public SliderItem create(JSONObject in) throws JSONException
				{
					return new SliderItem(in);
				}
			});
		}
	}

	public String getId()
	{
		return _id;
	}

	public String getBaseId()
	{
		return _baseId;
	}
	
	public int getKindId()
	{
		return _kindId;
	}
	
	public FilterType getType()
	{
		return _type;
	}
	
	public String getTitle()
	{
		return _title;
	}

	public int getSort()
	{
		return _sort;
	}

	public ArrayList<Item> getBoxes()
	{
		// Creates and stores an empty list on first access, so callers always get a non-null list
		// they can add to. getValues has no such fallback and returns null when the values were
		// absent.
		if(_boxes == null)
		{
			_boxes = new ArrayList<Item>();
		}
		return _boxes;
	}

	public float getMin()
	{
		return _min;
	}

	public void setMin(float min)
	{
		_min = min;
	}

	public float getMax()
	{
		return _max;
	}

	public void setMax(float max)
	{
		_max = max;
	}

	public ArrayList<SliderItem> getValues()
	{
		return _values;
	}
}
