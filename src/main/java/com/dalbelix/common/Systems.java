package com.dalbelix.common;

/**
 * Information about the system LB Common is running on.
 */
public final class Systems
{
    private Systems() { }

    private static String _osName =
        System.getProperty("os.name");

    /**
     * Evaluated once at class load; only names starting with "Mac" or "Linux" count as Unix.
     */
    private static boolean _isUnix =
        _osName.startsWith("Mac") || _osName.startsWith("Linux");

    /**
     * Is the system running a Unix based operating system (Linux or Mac OS X)?
     */
    public static boolean isUnix() {
        return _isUnix;
    }
}
