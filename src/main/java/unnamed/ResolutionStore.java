package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Uses the same "resolution" key as ResolutionPrefs, so both classes read and write one shared
 * string.
 */
public final class ResolutionStore {
	
	
	/**
	 * Returns 0 when the name is absent.
	 */
	public static int getResolution(Context context, String resolution) {
		int resolutionCode = 0;
		// Reads go through ResolutionPrefs, while writes use this class's private copies; both use
		// the name:code/ format.
		String resolutions = ResolutionPrefs.loadResolutionString(context);    // String of resolutions 
		/** converts the String of resolutions into a Map of String>Integer pairs 
		 */		
		Map<String, Integer> parsedResolutions = ResolutionPrefs.parseResolutions(resolutions);
		
		if(parsedResolutions.containsKey(resolution))
			resolutionCode = parsedResolutions.get(resolution);
		
		return resolutionCode;
	}
	
	private static void saveRawResolution(Context context, String resolutions) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
		e.putString("resolution", resolutions);
		// commit is synchronous and blocks until the value is written.
		e.commit();
	}
	
	public static void saveResolution(Context context, String resolution, int resolutionCode) {
		String resolutions = ResolutionPrefs.loadResolutionString(context);    // String of resolutions 
		/** converts the String of resolutions into a Map of String>Integer pairs 
		 */ 
		Map<String, Integer> parsedResolutions = ResolutionPrefs.parseResolutions(resolutions);

		/** 
		 *  If there are [resolution:xx] inside Map, this will be overwritten.
		 *  otherwise it is added.
		 */
		parsedResolutions.put(resolution, resolutionCode);

		// Entries come out in HashMap iteration order, each as name:code/.
		resolutions = serializeResolutions(parsedResolutions);
		
		saveRawResolution(context, resolutions);
	}
	
	
	private static String loadResolutionString(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String tmp = preferences.getString("resolution", "");
		
		return tmp;
	}
	
	private static String serializeResolutions(Map<String, Integer> resolutions) {
		String serializedResolution = "";
		
		Set<String> keys = resolutions.keySet();
		for (String key : keys) {
			Integer keyVal = resolutions.get(key);
			serializedResolution += String.format("%s:%d/", key, keyVal); 
		}
		return serializedResolution;
	}
	
	/**
	 * Follows the same rules as ResolutionPrefs.parseResolutions: empty input gives an empty map,
	 * and a malformed token throws.
	 */
	private static Map<String, Integer> parseResolutions(String resolutions) {
		Map<String, Integer> parsedResolutions = new HashMap<String, Integer>();
		
		if(!resolutions.equals("")) {
			/** converts the String of resolutions into a Map of String>Integer pairs
			 */
			
			String[] tokenizedResolutions = resolutions.split("/");
			for (int i = 0; i < tokenizedResolutions.length; i++) {
				String[] subElements = tokenizedResolutions[i].split(":");
				parsedResolutions.put(subElements[0], Integer.parseInt(subElements[1]));
			}		
		}
		return parsedResolutions;
	}
	
}
