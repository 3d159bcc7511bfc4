package com.dalbelix.common;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/** String-related utilities. */
public class Strings
{
    /**
     * Builds the String which results from concatenating the strings of the
     * specified collection of objects, separated by the specified delimiter.
     *
     * @param s The collection of objects to be joined.
     * @param delimiter The delimiter inserted between objects.
     */
    @Deprecated
    public static <T> String join(Iterable<T> s, String delimiter) {
        assert s != null;
        assert delimiter != null;

        StringBuilder builder = new StringBuilder();
        Iterator<T> iter = s.iterator();

        while (iter.hasNext()) {
            builder.append(iter.next());

            // Stops before appending a delimiter after the last element, so delimiters only sit
            // between elements; an empty iterable gives "".
            if (!iter.hasNext())
                break;

            builder.append(delimiter);
        }

        return builder.toString();
    }

    /** Builds a string describing (in English) a list of positive names. */
    public static <T> String listEnglish(
        Collection<T> names, String combiner
    ) {
        assert names != null;
        assert combiner != null;
        assert combiner.length() > 0;

        int size = names.size();
        assert size > 0;

        StringBuilder message = new StringBuilder();

        // Two names get no comma ("A or B"); three or more get a comma after every name but the
        // last ("A, B, or C").
        String optComma =
            size <= 2 ? " " : ", ";

        // A single name is returned alone, without the combiner.
        if (names.size() == 1)
            return names.iterator().next().toString();

        int i = 1;
        for (T name : names) {
            if (i < size) {
                message.append(name);
                message.append(optComma);
            }
            else if (i == size) {
                message.append(combiner);
                message.append(' ');
                message.append(name.toString());
            }
            i++;
        }

        return message.toString();
    }

    /**
     * Builds a string describing (in English) a list of alternative names. For
     * example, given a list of {A, B, C}, constructs "A, B, or C". In the
     * case of a list with one member it drops the "or".
     */
    public static <T> String listAltEnglish(Collection<T> names)
    {
        assert names != null;

        return listEnglish(names, "or");
    }

    /**
     * Builds a string describing (in English) a list of conjunctive names. For
     * example, given a list of {A, B, C}, constructs "A, B, and C". In the
     * case of a list with one member it drops the "and".
     */
    public static <T> String listConjEnglish(Collection<T> names)
    {
        assert names != null;

        return listEnglish(names, "and");
    }

    /** Returns a lowercase hex interpretation of the specified byte array. The
     * byte array's elements are each converted into their 2-digit hex
     * representations in sequence, and the results are concatenated into a
     * single string.
     */
    public static String hexFromBytes(byte[] bytes) {
        assert bytes != null;
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF stops sign extension, so byte -1 prints "ff" rather than
            // "ffffffff"; {-1, 10} gives "ff0a".
            sb.append(String.format("%02x", 0xFF & b));
        }
        return sb.toString();
    }

    /**
     * Returns a string representation of the an object with bindings for
     * all its fields. For value classes gives much more useful toString
     * functionality.
     */
    public static <T> String stringOf(T x) {
        if (x == null)
            return "(null)";

        Class<?> clazz = x.getClass();

        List<String> fields = new ArrayList<String>();
        // Includes static, private and inherited fields; setAccessible lets private ones be read.
        // Output looks like "{Point | x=1, y=2}".
        for (Field f : getAllFields(x.getClass())) {
            f.setAccessible(true);
            try {
                fields.add(f.getName() + "=" + String.valueOf(f.get(x)));
            }
            catch (IllegalAccessException e) {
                throw new RuntimeException("Should be impossible");
            }
        }

        return
            "{" +
            clazz.getSimpleName() + " | " +
            join(fields, ", ") +
            "}"
            ;
    }

    private static <T> Set<Field> getAllFields(Class<T> c) {
        if (c == null)
            return Collections.emptySet();

        return
            Sets.union(
                Arrays.asList(c.getDeclaredFields()),
                getAllFields(c.getSuperclass()));
    }

    /** Repeat a string the given number of times. */
    public static String stutter(String s, int n)
    {
        // n must be non-negative, because a negative n makes the capacity negative and the
        // constructor throws. An n of 0 gives "".
        StringBuilder b = new StringBuilder(s.length() * n);
        for (int i = 1; i <= n; i++) {
            b.append(s);
        }
        return b.toString();
    }

    /** Text wrap a string to width greater than 0. */
    public static List<String> wrap(
        String text, int width, int firstLineIndent, int bodyIndent)
    {
        // Delimiters come back as tokens, so the spaces between words are kept and take up width
        // within a line.
        StringTokenizer st = new StringTokenizer(text, " ", true);
        List<String> initTokens = Lists.fromElements(StringTokenizers.asIterable(st));
        List<String> lines = new LinkedList<String>();
        List<String> currentTokens = initTokens;
        // Spaces left after the last word are dropped like any line's leading spaces, so they end
        // the text.
        while (!isWhitespace(join(currentTokens, ""))) {
            // The indent counts against the width, so each line's content is limited to width
            // minus its indent. Example: width 10 and "the quick brown" give "the quick " and
            // "brown".
            int indent = lines.isEmpty() ? firstLineIndent : bodyIndent;
            Tuple2<String, List<String>> r =
                readLine(width - indent, currentTokens);
            lines.add(stutter(" ", indent) + r.get1());
            currentTokens = r.get2();
        }
        return Collections.unmodifiableList(lines);
    }

    private static Tuple2<String, List<String>> readLine(
        int width, List<String> tokens)
    {
        assert !tokens.isEmpty();
        String hd = Lists.head(tokens);
        List<String> tl = Lists.tail(tokens);
        // Leading whitespace is dropped. A word longer than the width is split: its first width-1
        // characters form the line and the rest is pushed back as the next token, so a width of at
        // least 2 is needed to make progress.
        if (isWhitespace(hd))
            return readLine(width, tl);
        else if (hd.length() > width)
            return Tuples.create(
                hd.substring(0, width - 1),
                Lists.cons(hd.substring(width - 1), tl));
        else if (hd.length() <= width)
            return readRestOfLine(width, tokens);
        else
            throw new RuntimeException("Impossible");
    }

    private static Tuple2<String, List<String>> readRestOfLine(
        int width, List<String> tokens)
    {
        // Greedily takes tokens while each fits in the remaining width, space tokens included, so
        // a line may end with a space.
        if (!tokens.isEmpty() && Lists.head(tokens).length() <= width) {
            String hd = Lists.head(tokens);
            List<String> tl = Lists.tail(tokens);
            Tuple2<String, List<String>> r =
                readRestOfLine(width - hd.length(), tl);
            return Tuples.create(hd + r.get1(), r.get2());
        }
        else
        return Tuples.create("", tokens);
    }

    private static boolean isWhitespace(String s) {
        for (char c : s.toCharArray()) {
            if (!Character.isWhitespace(c))
                return false;
        }
        return true;
    }

    public static Option<String> trimSuffix(String s, String suffix) {
        // An empty suffix always matches and returns s unchanged; "report.txt" with ".txt" gives
        // "report".
        if (!s.endsWith(suffix))
            return Option.none();
        else
            return Option.some(s.substring(0, s.length() - suffix.length()));
    }

    /** Converts first character of a non-empty string to lower-case. */
    public static String firstToLowerCase(String s) {
        assert s != null;

        if(s.length() == 0) return s;

        char[] chars = s.toCharArray();
        chars[0] = Character.toLowerCase(chars[0]);

        return String.valueOf(chars);
    }

   /** Converts first character of a non-empty string to upper-case. */
    public static String firstToUpperCase(String s) {
        assert s != null;

        if(s.length() == 0) return s;

        char[] chars = s.toCharArray();
        chars[0] = Character.toUpperCase(chars[0]);

        return String.valueOf(chars);
    }
}
