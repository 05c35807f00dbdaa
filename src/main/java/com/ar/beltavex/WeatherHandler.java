/*
 * Parses the weather XML by SAX. Text is gathered between tags, and each date element inside
 * weather_data opens a new day. The closing tag of each known field writes the trimmed text into
 * the current day, and tags outside weather_data are ignored. For example, two date elements there
 * give a list of two days.
 */
package com.ar.beltavex;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Reads the weather answer: one WeatherInfo per day inside weather_data, each day starting at its
 * date element.
 */
public class WeatherHandler extends DefaultHandler {

	private ArrayList<WeatherInfo> weathers = new ArrayList<WeatherInfo>();
	private WeatherInfo weatherInfo;
	private boolean inWeatherData = false;
	private StringBuilder text = new StringBuilder();

	public ArrayList<WeatherInfo> getWeathers() {
		return weathers;
	}

	/**
	 * localName is empty when the parser does not report namespaces, so the qualified name is used
	 * then.
	 */
	private static String name(String localName, String qName) {
		return (localName == null || localName.length() == 0) ? qName : localName;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		String name = name(localName, qName);
		// Clearing here leaves only the text since the last tag, so a parent's value never takes
		// in its children's text.
		text.setLength(0);
		if ("weather_data".equals(name)) {
			inWeatherData = true;
		} else if (inWeatherData && "date".equals(name)) {
			weatherInfo = new WeatherInfo();
			weathers.add(weatherInfo);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String name = name(localName, qName);
		if ("weather_data".equals(name)) {
			inWeatherData = false;
		} else if (inWeatherData && weatherInfo != null) {
			String value = text.toString().trim();
			if ("date".equals(name)) {
				weatherInfo.setDate(value);
			} else if ("dayPictureUrl".equals(name)) {
				weatherInfo.setDayPictureUrl(value);
			} else if ("nightPictureUrl".equals(name)) {
				weatherInfo.setNightPictureUrl(value);
			} else if ("weather".equals(name)) {
				weatherInfo.setWeather(value);
			} else if ("wind".equals(name)) {
				weatherInfo.setWind(value);
			} else if ("temperature".equals(name)) {
				weatherInfo.setTemperature(value);
			}
		}
		text.setLength(0);
	}
}
