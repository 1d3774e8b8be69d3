package unnamed;

/**
 * Static defaults related to the camera.
 */
	public final class CameraState {

		/**
		 * All fields are static and mutable, so they are shared process-wide; the strings start
		 * empty.
		 */
		public static String defaultResolution = "";
		public static String defaultSampleRate = "";
		public static String defaultFormat = "";
		public static boolean debugEnabled = false;
	}
