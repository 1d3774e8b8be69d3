package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * @see {@link ResolutionPrefs#loadResolutionString(Context)}.
 */
public class SampleRatePrefs {

	/**
	 * These instance fields are separate from the static methods, which only touch the
	 * "samplerate" preference.
	 */
	public boolean enabled;
	public long durationMs;
	public Uri fileUri;
	public long sizeBytes;

	public SampleRatePrefs() {}
	
    /**
     * The int is stored as the value for the sample-rate name, and the whole map is rewritten
     * under "samplerate".
     */
    public static void saveSampleRate(Context context, String sampleRate, int format) {
		String sampleRates = loadSampleRateString(context);    // String of sampleRates
		/** converts the String of sampleRate into a Map of String>Integer pairs
		 */
		Map<String, Integer> parsedSampleRates = parseSampleRates(sampleRates);

		/**
		 *  If there are [sampleRate:xx] inside Map, this will be overwritten.
		 *  otherwise it is added.
		 */
		parsedSampleRates.put(sampleRate, format);

		sampleRates = serializeSampleRates(parsedSampleRates);

		saveRawSampleRate(context, sampleRates);
	}
	/**
	 * Returns -1 when the name is absent, unlike the resolution lookups, which return 0.
	 */
	private static int getSampleRate(Context context, String sampleRate) {
		int mediaType = -1;
		String sampleRates = loadSampleRateString(context);    // String of SampleRates 
		/** converts the String of sample rates into a Map of String>Integer pairs
		 */		
		Map<String, Integer> parsedSampleRates = parseSampleRates(sampleRates);
		
		if(parsedSampleRates.containsKey(sampleRate))
			mediaType = parsedSampleRates.get(sampleRate);
		
		return mediaType;
	}
	private SampleRatePrefs(long durationMs,
                            boolean enabled,
                            Uri fileUri,
                            long sizeBytes) {
    }

	private static void saveRawSampleRate(Context context, String sampleRates) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
		e.putString("samplerate", sampleRates);
		// commit blocks until the value is written.
		e.commit();
	}
	
	public static String loadSampleRateString(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String tmp = preferences.getString("samplerate", "");
	
		return tmp;
	}
	
	private static String serializeSampleRates(Map<String, Integer> sampleRates ) {
		String serializedSampleRates = "";

		Set<String> keys = sampleRates.keySet();
		for (String key : keys) {
			Integer keyVal = sampleRates.get(key);
			// Each entry becomes name:value/, e.g. "48000:2/". Order follows HashMap iteration.
			serializedSampleRates += String.format("%s:%d/", key, keyVal); 
		}
		return serializedSampleRates;
	}
	
	public static Map<String, Integer> parseSampleRates(String sampleRates) {
		Map<String, Integer> parsedSampleRates = new HashMap<String, Integer>();
	
		// An empty stored string gives an empty map.
		if(!sampleRates.equals("")) {
			/** converts the String of sample rates into a Map of String>Integer pairs
			 */
			
			String[] tokenizedResolutions = sampleRates.split("/");
			// The trailing "/" leaves no empty token because split drops trailing empties.
			for (int i = 0; i < tokenizedResolutions.length; i++) {
				String[] subElements = tokenizedResolutions[i].split(":");
				// A token with no ':' or a non-integer value throws.
				parsedSampleRates.put(subElements[0], Integer.parseInt(subElements[1]));
			}		
		}
		return parsedSampleRates;
	}

}
