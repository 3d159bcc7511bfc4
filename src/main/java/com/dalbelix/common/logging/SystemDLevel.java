package com.dalbelix.common.logging;

import org.apache.log4j.Level;
import org.apache.log4j.Priority;

/** An appropriate set of levels for SystemD and also for log4j. 
 *
 *  <pre>
 *  SystemD   | syslog equiv | log4j levels | log prefix
 *  0 EMERG   | 0            | FATAL        | <0>
 *  1 ALERT   | 3            | ERROR        | <1>
 *  2 CRITICAL| 3            | ERROR        | <2>
 *  3 ERR     | 3            | ERROR        | <3>
 *  4 WARNING | 4            | WARN         | <4>
 *  5 NOTICE  | 4            | WARN         | <5>
 *  6 INFO    | 6            | INFO         | <6>
 *  7 DEBUG   | 7            | DEBUG        | <7>
 *  </pre> */
public class SystemDLevel extends Level {
  /**
   * The ints keep log4j ordering. ALERT and CRITICAL sit one and two below FATAL, so above ERROR.
   * NOTICE sits one below WARN, so above INFO. With log4j's values ALERT is 49999 and NOTICE
   * 29999.
   */
  public static final SystemDLevel SD_EMERG
    = new SystemDLevel(Level.FATAL.toInt(), "FATAL", Level.FATAL, "<0>");
  public static final SystemDLevel SD_ALERT
    = new SystemDLevel(Level.FATAL.toInt() - 1, "ALERT", Level.ERROR, "<1>");
  public static final SystemDLevel SD_CRIT
    = new SystemDLevel(Level.FATAL.toInt() - 2, "CRITICAL", Level.ERROR, "<2>");
  public static final SystemDLevel SD_ERR
    = new SystemDLevel(Level.ERROR.toInt(), "ERROR", Level.ERROR, "<3>");
  public static final SystemDLevel SD_WARNING
    = new SystemDLevel(Level.WARN.toInt(), "WARN", Level.WARN, "<4>");
  public static final SystemDLevel SD_NOTICE
    = new SystemDLevel(Level.WARN.toInt() - 1, "NOTICE", Level.WARN, "<5>");
  public static final SystemDLevel SD_INFO
    = new SystemDLevel(Level.INFO.toInt(), "INFO", Level.INFO, "<6>");
  public static final SystemDLevel SD_DEBUG
    = new SystemDLevel(Level.DEBUG.toInt(), "DEBUG", Level.DEBUG, "<7>");

  private String _logPrefix;

  /**
   * The syslog equivalent comes from the given log4j level, while the printed prefix is set
   * separately. SD_ALERT reports syslog 3 but prints <1>.
   */
  protected SystemDLevel(
      int level, String levelStr, Level log4jLevel, String logPrefix) {
    this(level, levelStr, log4jLevel.getSyslogEquivalent());
    assert logPrefix != null;
    assert logPrefix.length() > 0;
    _logPrefix = logPrefix;
  }

  protected SystemDLevel(int level, String levelStr, int syslogEquivalent) {
    super(level, levelStr, syslogEquivalent);
    assert level >= 0;
    assert levelStr != null;
    assert levelStr.length() > 0;
    assert syslogEquivalent >= 0;
  }

  public String getPrefix() {
    return _logPrefix;
  }

  /** Convert an integer passed as argument to a level. If the
      integer cannot be matched with a level, then null is
      returned.
      @param  val  The integer value to convert to a level.
      @return The SystemDLevel object with the same value as
              <code>val</code>. */
  public static Level toLevel(int val) {
    // Matches on the int only. SD_EMERG, SD_ERR, SD_WARNING, SD_INFO and SD_DEBUG share their ints
    // with FATAL, ERROR, WARN, INFO and DEBUG, so those ints resolve to these instances.
    assert val >= 0;
    if (val == SD_EMERG.toInt()) {
      return SD_EMERG;
    } else if (val == SD_ALERT.toInt()) {
      return SD_ALERT;
    } else if (val == SD_CRIT.toInt()) {
      return SD_CRIT;
    } else if (val == SD_ERR.toInt()) {
      return SD_ERR;
    } else if (val == SD_WARNING.toInt()) {
      return SD_WARNING;
    } else if (val == SD_NOTICE.toInt()) {
      return SD_NOTICE;
    } else if (val == SD_INFO.toInt()) {
      return SD_INFO;
    } else if (val == SD_DEBUG.toInt()) {
      return SD_DEBUG;
    }

    return null;
  }

  /** Convert an integer passed as argument to a level. If the
      integer cannot be matched with a level, then the specified
      level is returned.
      @param  val  the integer value to convert to a level.
      @param defaultLevel  The level to return if the integer
                    can't be matched to a level.
      @return      The SystemDLevel object with the same value as
              <code>val</code>. */
  public static Level toLevel(int val, Level defaultLevel) {
    assert val >= 0;
    assert defaultLevel != null;

    Level level = toLevel(val);
    if (level == null) 
        return defaultLevel; 
    return level;
  }

  /** Convert the string passed as argument to a level. If the
      conversion fails, then this method returns null. 
      @param sArg The string to convert to a level.
      @return The SystemDLevel value for the string. */
  public static Level toLevel(String sArg) {
    assert sArg != null;
    assert sArg.length() > 0;
    // This is an exact, case-sensitive match on the level names, so the emergency and warning
    // levels are spelled FATAL and WARN. EMERG or warn return null.
    if (sArg.equals(SD_EMERG.toString())) {
      return SD_EMERG;
    } else if (sArg.equals(SD_ALERT.toString())) {
      return SD_ALERT;
    } else if (sArg.equals(SD_CRIT.toString())) {
      return SD_CRIT;
    } else if (sArg.equals(SD_ERR.toString())) {
      return SD_ERR;
    } else if (sArg.equals(SD_WARNING.toString())) {
      return SD_WARNING;
    } else if (sArg.equals(SD_NOTICE.toString())) {
      return SD_NOTICE;
    } else if (sArg.equals(SD_INFO.toString())) {
      return SD_INFO;
    } else if (sArg.equals(SD_DEBUG.toString())) {
      return SD_DEBUG;
    }

    return null;
  }

  /** Convert the string passed as argument to a level. If the
      conversion fails, then this method returns the specified level.
      @param sArg The string to convert to a level.
      @param defaultLevel The level to return if the string can't be mapped.
      @return The SystemDLevel value for the string. */
  public static Level toLevel(String sArg, Level defaultLevel) {
    Level level = toLevel(sArg);
    if (level == null)
        return defaultLevel; 
    return level;
  }

  /** Gets an eye-pleasing list of comma separated level strings
   *  in order of priority, highest first. 
   *  @return results of a toString on each level. */
  public static String getLevelStrings() {
    // Yields "FATAL, ALERT, CRITICAL, ERROR, WARN, NOTICE, INFO, DEBUG".
    StringBuilder sb = new StringBuilder();
    sb.append(SD_EMERG.toString());
    sb.append(", ");
    sb.append(SD_ALERT.toString());
    sb.append(", ");
    sb.append(SD_CRIT.toString());
    sb.append(", ");
    sb.append(SD_ERR.toString());
    sb.append(", ");
    sb.append(SD_WARNING.toString());
    sb.append(", ");
    sb.append(SD_NOTICE.toString());
    sb.append(", ");
    sb.append(SD_INFO.toString());
    sb.append(", ");
    sb.append(SD_DEBUG.toString());
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    // Compares ints only, and only against other SystemDLevels, so a plain log4j Level never
    // compares equal.
    if (o instanceof SystemDLevel)
      return ((SystemDLevel)o).toInt() == toInt();
    else
      return false;
  }

  @Override
  /** Returns true if this level has a higher or equal priority
      than the level <code>r</code>. If both levels are equal
      then <code>true</code> is returned.
      <p>
      Otherwise, if this level is lesser, then
      <code>false</code> is returned.
      @param r  The level for which we check priority. */
  public boolean isGreaterOrEqual(Priority r) {
    assert r != null;
    // SD_NOTICE compared with WARN gives false, being one below it; compared with INFO it gives
    // true.
    return toInt() >= r.toInt();
  }
}
