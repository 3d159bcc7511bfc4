/*
 * Runs JUnit tests from the command line and reports through a text listener on standard output.
 * With exactly one argument it runs a single class, or a single Class#method. With none, or with
 * more than one, it runs the given default class. The process exits with status 0 when every test
 * passed and 1 otherwise, including when a class cannot be found.
 */
package com.dalbelix.common.tests;

import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;

public class TestRunner {
    
    public static void runTests(String defaultPackage, Class<?> defaultClass,
                                String... args) {
        // These checks only run when the JVM has assertions enabled.
        assert defaultPackage != null;
        assert defaultPackage.length() > 0;
        assert defaultClass != null;
        assert args != null;
        
        JUnitCore core = new JUnitCore();
        core.addListener(new TextListener(System.out));
        
        Result result;
        if (args.length == 1) {
            String arg = args[0];
            Request request;
            if (!arg.contains("#")) {
                try {
                    String className;
                    // A name containing a dot is taken as fully qualified. Otherwise it is
                    // prefixed with the default package, so "TestStrings" becomes
                    // "com.dalbelix.common.tests.TestStrings".
                    if (arg.contains(".")) {
                        className = arg;
                    } else {
                        className = defaultPackage + "." + arg;
                    }
                    request = Request.classes(Class.forName(className));                    
                } catch (ClassNotFoundException cfne) {
                    System.err.println("Could not find class "+arg);
                    System.exit(1);
                    // Never reached after System.exit, but it lets Java see that request is
                    // assigned on every path.
                    throw new RuntimeException("Unreachable");
                }
            } else {
                // "TestStrings#wrap" splits into two parts. "A#B#C" gives three parts and "A#"
                // gives one, because split drops trailing empty strings, so both are rejected
                // below.
                String[] classAndMethod = arg.split("#");
                if (classAndMethod.length != 2) {
                    System.err.println
                        ("Argument "+args[0]+" must consistent of a class " +
                         "name followed by # and then a test method name");
                    System.exit(1);
                    throw new RuntimeException("Unreachable");
                }
                String className;
                if (classAndMethod[0].contains(".")) {
                    className = classAndMethod[0];
                } else {
                    className = defaultPackage + "." + classAndMethod[0];
                }
                try {
                    Class<?> testClass = Class.forName(className);
                    // Builds a request for just the named test method of that class.
                    request = Request.method(testClass, classAndMethod[1]);                    
                } catch (ClassNotFoundException cfne) {
                    System.err.println("Could not find class "+className);
                    System.exit(1);
                    throw new RuntimeException("Unreachable");
                }
            }
            result = core.run(request);
        } else {
            result = core.run(defaultClass);
        }
        // wasSuccessful is false if any test failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
