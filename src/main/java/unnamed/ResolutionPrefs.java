/*
 * Stores a map from resolution names to integer codes as one string under the "resolution" key of
 * the default SharedPreferences, written as name:code/ repeated. Reads parse that string into a
 * HashMap. A save loads the string, parses it, puts the new pair and serializes the whole map
 * back, so every save rewrites all entries. The instance fields hold one name and value pair and
 * are separate from this static storage.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ResolutionPrefs {
	String name;
	public final String getName() {
		return name;
	}
	
	private void setName(String name) {
		this.name = name;
	}
	
	int value;
	public final int getValue() {
		return value;
	}
	
	private void setValue(int value) {
		this.value = value;
	}
	
	public ResolutionPrefs() {}
	
	public ResolutionPrefs(String name, int value) {
		this.name = name;
		this.value = value;
	}
	
	
	public static int getResolution(Context context, String resolution) {
		int resolutionCode = 0;
		String resolutions = loadResolutionString(context);    // String of resolutions 
		/** converts the String of resolutions into a Map of String>Integer pairs 
		 */		
		Map<String, Integer> parsedResolutions = parseResolutions(resolutions);
		
		// An unknown name returns 0, which is the same result as a stored code of 0.
		if(parsedResolutions.containsKey(resolution))
			resolutionCode = parsedResolutions.get(resolution);
		
		return resolutionCode;
	}
	
	static void saveRawResolution(Context context, String resolutions) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
		e.putString("resolution", resolutions);
		// commit writes synchronously and returns only after the value is stored.
		e.commit();
	}
	
	public static void saveResolution(Context context, String resolution, int resolutionCode) {
		String resolutions = loadResolutionString(context);    // String of resolutions 
		/** converts the String of resolutions into a Map of String>Integer pairs 
		 */ 
		Map<String, Integer> parsedResolutions = parseResolutions(resolutions);

		/** 
		 *  If there are [resolution:xx] inside Map, this will be overwritten.
		 *  otherwise it is added.
		 */
		parsedResolutions.put(resolution, resolutionCode);

		resolutions = serializeResolutions(parsedResolutions);
		
		saveRawResolution(context, resolutions);
	}
	
	
	
	public static String loadResolutionString(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String tmp = preferences.getString("resolution", "");
		
		return tmp;
	}
	
	static String serializeResolutions(Map<String, Integer> resolutions) {
		String serializedResolution = "";
		
		Set<String> keys = resolutions.keySet();
		for (String key : keys) {
			Integer keyVal = resolutions.get(key);
			// Entries come out in HashMap key order, not the order they were saved. For example, a
			// map holding only 720p=3 becomes 720p:3/.
			serializedResolution += String.format("%s:%d/", key, keyVal); 
		}
		return serializedResolution;
	}
	
	public static Map<String, Integer> parseResolutions(String resolutions) {
		Map<String, Integer> parsedResolutions = new HashMap<String, Integer>();
		
		if(!resolutions.equals("")) {
			/** converts the String of resolutions into a Map of String>Integer pairs
			 */
			
			String[] tokenizedResolutions = resolutions.split("/");
			// split drops the empty token after the final slash, so 720p:3/ yields one pair. A
			// non-numeric code makes Integer.parseInt throw NumberFormatException.
			for (int i = 0; i < tokenizedResolutions.length; i++) {
				String[] subElements = tokenizedResolutions[i].split(":");
				parsedResolutions.put(subElements[0], Integer.parseInt(subElements[1]));
			}		
		}
		return parsedResolutions;
	}
	
}
