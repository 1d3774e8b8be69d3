/*
 * Static logging helpers that prefix each message with "[app] " or "[lib] " and the calling
 * method's name, then pass it to TextLog.o. s and e write enter and exit markers, and l writes a
 * formatted line. err does the same with TextLog.logLevel set to 3 for that call. getMethodName
 * supplies names from the stack, and getStackTraceToString turns a throwable into text for err.
 */
package com.dradalia.camerafi;

import unnamed.CameraState;

public class vl
{
    private static String[] prefixes =
            {
                    "[app] ",
                    "[lib] "
            };

    /**
     * Index 0 of the trace is this method, so index 1 is its caller. Constructors report as
     * <init>, so the class name is prepended, as in "com.dradalia.camerafi.VaultMediaScan <init>".
     */
    public static String getMethodName()
    {
        String methodName = "";

        try
        {
            throw new Exception("getMethodName");
        }
        catch (Exception e)
        {
            StackTraceElement[] stackTraceElements = e.getStackTrace();

            methodName = stackTraceElements[1].getMethodName();

            if(methodName.equals("<init>"))
            {
                return String.format("%s %s", stackTraceElements[1].getClassName(), methodName);
            }

            return methodName;
        }
    }

    /**
     * The level argument is not used; the prefix is always "[app] ".
     */
    private static void traceEnterLevel(String method, int level)
    {
        TextLog.o(prefixes[0] + method + " S->");
    }

    private static void traceExitLevel(String method, int level)
    {
        TextLog.o(prefixes[0] + method + " <-E");
    }

    /**
     * level indexes prefixes, so only 0 and 1 are valid; other values throw
     * ArrayIndexOutOfBoundsException.
     */
    public static void l(String method, int level, String format, Object... args)
    {
        TextLog.o(prefixes[level] + method + " " + format, args);
    }

    /**
     * Synchronized so one caller's save, override and restore of the shared level does not
     * interleave with another's. finally restores the level even if logging throws.
     */
    public static synchronized void err(String method, int level, String format, Object... args)
    {
        String message = prefixes[level] + method + " " + format;

        int oldlevel = TextLog.logLevel;

        TextLog.logLevel = 3;
        try {
            TextLog.o(message, args);
        } finally {
            TextLog.logLevel = oldlevel;
        }
    }

    public static void s(String method)
    {
        vl.traceEnterLevel(method, 0);
    }

    public static void e(String method)
    {
        vl.traceExitLevel(method, 0);
    }

    public static void l(String method, String format, Object... args)
    {
        vl.l(method, 0, format, args);
    }

    public static void err(String method, String format, Object... args)
    {
        vl.err(method, 0, format, args);
    }

    /**
     * A null throwable gives an empty string. Otherwise the output is "class java.io.IOException:
     * msg" followed by one "\tat Class.method(File.java:N)" entry per frame, each ending in CRLF.
     */
    public static String getStackTraceToString(Exception e)
    {
        StringBuffer errorMsg = new StringBuffer();

        if (e != null)
        {
            appendStackTrace(errorMsg, e.getClass().toString(), e.getMessage(), e.getStackTrace());
        }

        return errorMsg.toString();
    }

    public static String getStackTraceToString(Throwable e)
    {
        StringBuffer errorMsg = new StringBuffer();

        if (e != null)
        {
            appendStackTrace(errorMsg, e.getClass().toString(), e.getMessage(), e.getStackTrace());
        }
        return errorMsg.toString();
    }

    private static void appendStackTrace(StringBuffer errorMsg, String exception, String msg, StackTraceElement[] list)
    {
        errorMsg.append(String.format("%s: %s\r\n", exception, msg));
        for (int i = 0; i < list.length; i++)
        {
            errorMsg.append(String.format("\tat %s.%s(%s:%d)\r\n", list[i].getClassName(), list[i].getMethodName(), list[i].getFileName(), list[i].getLineNumber()));
        }
    }

    /**
     * Formats three CameraState fields into a fixed block, with modeVideo always given as false.
     */
    public static String getErrorInfo()
    {
        return String.format
                (
                "activityPosition : %s\r\n\taction : %s\r\n\tfunctionPosition : %s\r\n\tmodeVideo : false"
                , CameraState.activityPosition, CameraState.action, CameraState.functionPosition
                );
    }
}
