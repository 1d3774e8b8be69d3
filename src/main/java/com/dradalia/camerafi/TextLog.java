package com.dradalia.camerafi;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The logger behind vl. A message is written while logging is enabled and logLevel is above 0;
 * with fileLogEnabled it is also appended to a file in the app's own storage.
 */
public class TextLog {
	public static int logLevel = 0;
	public static boolean logEnabled = false;
	public static boolean fileLogEnabled = false;
	private static File logFile;

	public static void init(Context context) {
		logFile = new File(context.getFilesDir(), "log.txt");
	}

	public static synchronized void o(String format, Object... args) {
		if (!logEnabled || logLevel <= 0) {
			return;
		}
		String message = args.length == 0 ? format : String.format(format, args);
		Log.d("camerafi-lib", message);
		if (fileLogEnabled && logFile != null) {
			try (FileWriter writer = new FileWriter(logFile, true)) {
				writer.write(message + "\n");
			} catch (IOException e) {
				Log.d("camerafi-lib", "log file: " + e);
			}
		}
	}
}
