/*
 * Parses a province from JSON into an id, a name and a list of City entries, each holding a name
 * and a weather id. Equality is by id only, compared as strings. City is an inner class, so each
 * instance is tied to an enclosing CityInfo.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.exception.ListAreEmptyException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityInfo extends DrabetroItem{
	private String id;
	private String provinceName;
	private ArrayList<City> cityList;
	private City city;
	
	/**
	 * Returns a new empty City on each call, not the stored field.
	 */
	public City getCity() {
		return new City();
	}
	/**
	 * Replaces the stored field with a new empty City and takes no argument.
	 */
	public void setCity() {
		this.city = new City();
	}
	@Override
	public boolean equals(Object o) {
		if (o instanceof CityInfo) {
			CityInfo cityInfo = (CityInfo) o;
			// String.valueOf turns a null id into "null", so two instances with null ids compare
			// equal.
			return String.valueOf(cityInfo.getId()).equals(
					String.valueOf(this.getId()));
		} else {
			return super.equals(o);
		}
	}
	public CityInfo() {
	}
	
	public CityInfo(JSONObject data) throws DataInvalidException {
		super(data);
		try {
			setId(data.getString("id"));
			setProvinceName(data.getString("name"));
			try {
				JSONArray BigArray = data.getJSONArray("citys");
				int length = BigArray.length();
				
				// An empty array throws ListAreEmptyException, which the surrounding catch
				// swallows, so cityList stays null. A missing "citys" key has the same result.
				if(length==0){
					throw new ListAreEmptyException();
				}
				if (length != 0) {
					ArrayList<City> cityList  = new ArrayList<CityInfo.City>();
					for (int i = 0; i < length; i++) {
						City city = new City(BigArray.getJSONObject(i));
						cityList.add(city);
					}
					setCityList(cityList);
				}
				
			} catch (Exception e) {
			}
			
			
		} catch (JSONException e) {
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	@Override
	public boolean checkValid() {
		return false;
	}
	public ArrayList<City> getCityList() {
		return cityList;
	}
	public void setCityList(ArrayList<City> cityList) {
		this.cityList = cityList;
	}
	@Override
	public String getUserface() {
		return null;
	}
	public class City {
		private String name;
		private String Weatherid;

		public City() {
		}

		public City(JSONObject data) throws DataInvalidException {
			try {
				// A missing name skips weatherid as well, while a missing weatherid keeps the name
				// already set.
				setName(data.getString("name"));
				setWeatherid(data.getString("weatherid"));
			} catch (JSONException e) {
			}
		}

		public String getWeatherid() {
			return Weatherid;
		}

		public void setWeatherid(String weatherid) {
			Weatherid = weatherid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}
}
