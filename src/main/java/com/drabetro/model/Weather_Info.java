/*
 * Parses a city's four-day forecast from JSON. Each of days 1 to 4 has a week label, a temperature
 * and a weather text, and the object also holds city, data_y, images1 and an optional refresh
 * time. Every field except refreshTime is required, and a missing one becomes a
 * DataInvalidException, so a constructed instance has read them all.
 */
package com.drabetro.model;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.tool.Tool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市四天的天气
 * */
public class Weather_Info extends DrabetroItem {
	private String city;
	private String data_y;
	private String images1;
	private String refreshTime;
	private String week1;
	private String week2;
	private String week3;
	private String week4;
	private String temp1;
	private String temp2;
	private String temp3;
	private String temp4;
	private String weather1;
	private String weather2;
	private String weather3;
	private String weather4;

	public Weather_Info(JSONObject data) throws DataInvalidException {
		super(data);
		// getString throws on any absent key, so the first missing field aborts the whole object
		// with a DataInvalidException that carries the JSON error as its cause.
		try {
			city = data.getString("city");
			data_y = data.getString("data_y");
			images1 = data.getString("images1");
			week1 = data.getString("week1");
			week2 = data.getString("week2");
			week3 = data.getString("week3");
			week4 = data.getString("week4");
			temp1 = data.getString("temp1");
			temp2 = data.getString("temp2");
			temp3 = data.getString("temp3");
			temp4 = data.getString("temp4");
			weather1 = data.getString("weather1");
			weather2 = data.getString("weather2");
			weather3 = data.getString("weather3");
			weather4 = data.getString("weather4");
		} catch (JSONException e) {
			throw new DataInvalidException("天气数据无效", e);
		}
		// Read after the try block with optString, so a missing refreshTime yields an empty string
		// rather than failing the parse.
		refreshTime = data.optString("refreshTime");
	}

	/**
	 * Valid unless Tool.isStringDataNull reports the city as empty; no other field is checked
	 * here.
	 */
	@Override
	public boolean checkValid() {
		return !Tool.isStringDataNull(city);
	}

	@Override
	public String getUserface() {
		return null;
	}

	public String getCity() {
		return city;
	}

	public String getData_y() {
		return data_y;
	}

	public String getImages1() {
		return images1;
	}

	public String getRefreshTime() {
		return refreshTime;
	}

	public String getWeek1() {
		return week1;
	}

	public String getWeek2() {
		return week2;
	}

	public String getWeek3() {
		return week3;
	}

	public String getWeek4() {
		return week4;
	}

	public String getTemp1() {
		return temp1;
	}

	public String getTemp2() {
		return temp2;
	}

	public String getTemp3() {
		return temp3;
	}

	public String getTemp4() {
		return temp4;
	}

	public String getWeather1() {
		return weather1;
	}

	public String getWeather2() {
		return weather2;
	}

	public String getWeather3() {
		return weather3;
	}

	public String getWeather4() {
		return weather4;
	}
}
