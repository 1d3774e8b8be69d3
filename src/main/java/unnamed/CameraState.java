package unnamed;

/**
 * Where the library is, as an error report (vl.getErrorInfo) prints it.
 */
	public final class CameraState {

		/**
		 * All fields are static and mutable, so they are shared process-wide; the strings start
		 * empty.
		 */
		public static String action = "";
		public static String activityPosition = "";
		public static String functionPosition = "";
		public static boolean debugEnabled = false;
	}
