/* Stand-in for the Baidu map SDK's UiSettings (a map renderer, not available here): the app only fetches
   it, so it holds nothing. */
package com.baidu.mapapi.map;

public class UiSettings {
	UiSettings() {
	}
}
