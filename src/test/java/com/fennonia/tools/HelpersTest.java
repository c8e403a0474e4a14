/*
 * Sorter is tried on plain arrays and on Vectors, in both directions, with and without case, and
 * with several kinds of key: a row index, an index whose strings are parsed by a date format, and
 * a field or method name. JProperties is loaded from a Reader. NullReturnStringTokenizer is
 * checked to keep empty tokens between and after delimiters.
 */
package com.fennonia.tools;

import static org.junit.Assert.*;

import java.awt.Point;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

/** Sorter, JProperties and NullReturnStringTokenizer. */
public class HelpersTest {

    @Test
    public void sorterSortsNumbersUpAndDown() {
        Sorter sorter = new Sorter();
        // The default direction is ascending.
        assertArrayEquals(new Object[] {1, 2, 3}, sorter.sort(new Object[] {3, 1, 2}));
        sorter.setDirection(Sorter.DOWN);
        assertArrayEquals(new Object[] {3, 2, 1}, sorter.sort(new Object[] {1, 3, 2}));
        // Doubles sort the same way as integers under the same descending setting.
        assertArrayEquals(new Object[] {3.0, 2.0, 1.5}, sorter.sort(new Object[] {1.5, 3.0, 2.0}));
    }

    @Test
    public void sorterComparesStringsWithOrWithoutCase() {
        Sorter sorter = new Sorter();
        // By default case is ignored, which gives a, B, c. With case-sensitive sorting, "B" comes
        // before "a" because uppercase letters have lower char values.
        assertArrayEquals(new Object[] {"a", "B", "c"}, sorter.sort(new Object[] {"c", "B", "a"}));
        sorter.setCaseSensitive(true);
        assertArrayEquals(new Object[] {"B", "a", "c"}, sorter.sort(new Object[] {"c", "a", "B"}));
    }

    static Vector<Object> row(Object... values) {
        return new Vector<>(Arrays.asList(values));
    }

    @Test
    public void sorterSortsVectorRowsByIndexAndDateStrings() {
        Sorter sorter = new Sorter();
        Vector<Object> rows = row(row("x", 2), row("y", 3), row("z", 1));
        // Key 1 compares the element at index 1 of each row, and this works for Vector rows and
        // Object[] rows alike.
        sorter.setKey(1);
        assertEquals(row(row("z", 1), row("x", 2), row("y", 3)), sorter.sort(rows));
        Object[] x2 = {"x", 2}, y3 = {"y", 3}, z1 = {"z", 1};
        assertArrayEquals(new Object[] {z1, x2, y3}, sorter.sort(new Object[] {x2, y3, z1}));
        // Column 0 is parsed with the format before comparing, and DOWN puts the latest date
        // first.
        sorter.setKeyWithFormat(0, new SimpleDateFormat("yyyy/MM/dd"));
        sorter.setDirection(Sorter.DOWN);
        rows = row(row("2001/12/01"), row("2002/01/15"), row("1999/06/30"));
        assertEquals(row(row("2002/01/15"), row("2001/12/01"), row("1999/06/30")), sorter.sort(rows));
    }

    /**
     * This class and its field are public, and the field is reached by the key name "n".
     */
    public static class Boxed {
        public Integer n;

        Boxed(Integer n) {
            this.n = n;
        }
    }

    @Test
    public void sorterSortsByFieldOrMethodAndLeavesAnUnknownKeyAlone() {
        Sorter sorter = new Sorter();
        // The key "y" reads Point's public field y, which orders the points 2, 5, 9.
        sorter.setKey("y");
        Object[] points = {new Point(0, 5), new Point(1, 2), new Point(2, 9)};
        assertArrayEquals(new Object[] {new Point(1, 2), new Point(0, 5), new Point(2, 9)}, sorter.sort(points));
        sorter.setKey("n");
        Boxed b1 = new Boxed(1), b2 = new Boxed(2), b3 = new Boxed(3);
        assertArrayEquals(new Object[] {b1, b2, b3}, sorter.sort(new Object[] {b3, b1, b2}));
        // With a null second argument, "length" reaches String.length(), so the strings sort by
        // length.
        sorter.setKey("length", null);
        assertArrayEquals(new Object[] {"a", "bb", "ccc"}, sorter.sort(new Object[] {"ccc", "a", "bb"}));
        sorter.setKey("nosuch");
        Object[] in = {3, 1, 2};
        // An unknown key returns the very same array, with its order unchanged.
        assertSame(in, sorter.sort(in));
        assertArrayEquals(new Object[] {3, 1, 2}, in);
    }

    @Test
    public void jPropertiesLoadsFromAReader() throws Exception {
        JProperties p = new JProperties();
        // The text covers "#" and "!" comments, "=", ":" and space as separators, escape
        // sequences, a continued line, a key with no value, and a full-width "＝". That last one is
        // not a separator, so it stays in the key.
        p.load(new StringReader("# comment\n! other = comment\n"
                + "a=1\nb : two words\nc three\n  d = \\t\\n\\u3042\\\\x\n"
                + "long = first \\\n    second\nempty\n名前＝=日本語\n"));
        assertEquals("1", p.getProperty("a"));
        assertEquals("two words", p.getProperty("b"));
        assertEquals("three", p.getProperty("c"));
        assertEquals("\t\nあ\\x", p.getProperty("d"));
        // The trailing backslash joins the two lines and drops the leading spaces of the second
        // one, so "first " plus "second" gives "first second".
        assertEquals("first second", p.getProperty("long"));
        assertEquals("", p.getProperty("empty"));
        assertEquals("日本語", p.getProperty("名前＝"));
        // The seven keys are a, b, c, d, long, empty and 名前＝, and the comments add none.
        assertEquals(7, p.size());
    }

    @Test
    public void tokenizerReturnsEmptyTokens() {
        // In "a,,b," the two adjacent commas produce an empty token and the trailing comma an
        // empty last token, which makes 4 tokens.
        NullReturnStringTokenizer st = new NullReturnStringTokenizer("a,,b,", ",");
        assertEquals(4, st.countTokens());
        String[] tokens = new String[4];
        for (int i = 0; i < 4; i++) {
            tokens[i] = st.nextToken();
        }
        assertArrayEquals(new String[] {"a", "", "b", ""}, tokens);
        assertFalse(st.hasMoreTokens());
    }
}
