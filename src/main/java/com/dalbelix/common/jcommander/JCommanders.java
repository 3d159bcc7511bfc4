/*
 * Renders usage text for a JCommander parser. printUsage builds a header from the program's
 * display name, which is read by reflection from JCommander's private state. It then prints the
 * top-level parameters and, when sub-commands exist, each command's line and its own parameters
 * through printParameters. UsageOptions supplies the output stream and the total width from which
 * column widths are derived.
 */
package com.dalbelix.common.jcommander;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterDescription;
import com.dalbelix.common.Option;
import com.dalbelix.common.Strings;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class JCommanders {
  private JCommanders() { assert false; }

  /**
   * True when the parser declares at least one parameter; printParameters relies on it to print
   * nothing, not even the heading, for parameter-less commands.
   */
  public static boolean hasOptions(JCommander jc) {
    // XXX is there a less gross way to do this?
    return jc.getParameters().size() != 0;
  }

  public static void printParameters(
      UsageOptions opts, JCommander jc, String header, String leader) {
    PrintStream out = opts.getPrintStream();

    if (!hasOptions(jc)) return;
    out.print(leader + header + ":");

    for (ParameterDescription pd : jc.getParameters()) {
      Object def = pd.getDefault();
      // Null defaults, Boolean flags and Option-typed parameters get no suffix, so only a default
      // such as 8080 adds "  (default 8080)" to the description before wrapping.
      String defIndicator
        = (def == null || def instanceof Boolean || def instanceof Option<?>)
          ? ""
          : "  (default " + def + ")";
      // TODO: a better wrapping function
      List<String> descs
        = Strings.wrap(
            pd.getDescription() + defIndicator,
            opts.getOptionDescriptionWidth(leader.length()),
            0, 4);
      String lineFormat = "%s  %-" + opts.getOptionNameWidth() + "s%s";
      boolean first = true;
      for (String d : descs) {
        out.println();
        // Only the first wrapped line carries the parameter names; later lines pass an empty
        // string, which %-17s pads to blanks so continuation text aligns.
        out.printf(lineFormat, leader, first ? pd.getNames() + " " : "", d);
        first = false;
      }
    }
    System.out.println();
  }

  public static String formatMainOption(JCommander jc) {
    ParameterDescription pd = jc.getMainParameter();
    if (pd == null) return "";

    return pd.getDescription();
  }

  /** Returns the display name of the program by inspecting the JCommander
      internals.  We use reflection to call the internal getDisplayName()
      method in JCommander because this is otherwise inaccessible. */
  public static String getDisplayName(JCommander jc) {
    assert jc != null;

    Class<JCommander> jcclass = JCommander.class;

    try {
      Field m_programNameField
        = jcclass.getDeclaredField("m_programName");
      m_programNameField.setAccessible(true);
      Object m_programName = m_programNameField.get(jc);
      Class<?> ProgramNameClass = m_programName.getClass();
      Method getDisplayNameMethod
        = ProgramNameClass.getDeclaredMethod("getDisplayName");
      getDisplayNameMethod.setAccessible(true);
      return (String)getDisplayNameMethod.invoke(m_programName);
    }
    catch (NullPointerException e) {
      // A null program-name field makes getClass throw NullPointerException, reported as a caller
      // error; other reflection failures, such as a missing private field or method, become
      // RuntimeException below.
      throw new IllegalArgumentException(
          "getDisplayName(jc) requires prior call to jc.setDisplayName()", e);
    }
    catch (Throwable t) {
      throw new RuntimeException("Unexpected reflection failure", t);
    }
  }

  public static class UsageOptions {
    final int              _totalWidth;
    final PrintStream      _printStream;

    private UsageOptions(PrintStream out, int totalWidth) {
      assert out != null;
      _printStream = out;
      _totalWidth = totalWidth;
    }

    public static UsageOptions mkDefault() {
      return new UsageOptions(System.out, 80);
    }

    public PrintStream getPrintStream() { return _printStream; }
    public int getOptionNameWidth() {
      return 17;
    }
    /**
     * The description column gets what remains after the name column, the leader and four more
     * characters: 80 - 17 - 1 - 4 = 58 for the top level, and 53 for the six-space command leader.
     */
    public int getOptionDescriptionWidth(int indentLevel) {
      return _totalWidth
             - getOptionNameWidth() - indentLevel - 4;
    }

  }

  public static void printUsage(JCommander jc) {
    printUsage(jc, UsageOptions.mkDefault());
  }

  /** Prints the usage of jc, including its sub-commands, with the given options. */
  public static void printUsage(JCommander jc, UsageOptions opts) {
    PrintStream out = opts.getPrintStream();

    String pname = getDisplayName(jc);
    boolean hasSubCommands = !jc.getCommands().isEmpty();
    String headerLeader = "Usage: " + pname + " "
                          + (hasSubCommands
                             ? "[global options] cmd [cmd options] [cmd argument]"
                             : "[options]");
    String optsHeader = (hasSubCommands ? "Global o" : "O") + "ptions";

    String topMainOption = formatMainOption(jc);

    out.println(headerLeader + " " + topMainOption);
    out.println();
    printParameters(opts, jc, optsHeader, " ");

    if (!hasSubCommands) return;

    out.println();
    out.println("  Commands: ");

    // Each command line pads the name plus main-parameter description to 24 columns before the
    // command description, then lists that command's parameters indented six spaces.
    for (Map.Entry<String, JCommander> cmd : jc.getCommands().entrySet()) {
      out.printf(
          "    %-24s  %s",
          cmd.getKey() + " " + formatMainOption(cmd.getValue()),
          jc.getCommandDescription(cmd.getKey()));
      out.println();
      printParameters(opts, cmd.getValue(), "Options", "      ");
      out.println();
    }
  }
}
