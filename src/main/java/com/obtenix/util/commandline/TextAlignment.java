package com.obtenix.util.commandline;

import java.util.StringTokenizer;

/**
 * This class is useful for aligning columns of text.
 *
 */
public class TextAlignment {
    /**
     * This creates a string consisting of the fields
     * specified justified to the left arguments given
     * in the array of integer offset.
     *
     * Each field except the last is truncated so that
     * at least one column remains between it and the
     * position of the next field.
     *
     * Example: <br>
     * String[] fields = {"field1", "field2isreallywide", "field3isridiculouslyandunnecessarilywide"}; <br>
     * int[] positions = {5, 15, 25}; <br>
     * prints:
     * <pre>
     *     field1    field2isr field3isridiculouslyandunnecessarilywide <br>
     * </pre>
     *
     * Another Example: <br>
     * String[] fields = {"field1isridiculouslyandunnecessarilywide", "field2isreallywide", "field3"}; <br>
     * int[] positions = {5, 15, 25}; <br>
     * prints:
     * <pre>
     *     field1isr field2isr field3
     * </pre>
     *
     * @param fields a list of fields to print
     * @param positions the horizontal offset from the left which each
     * field should begin
     *
     * @return the string of fields with appropriate spacing to justify
     * them to their offset location in positions.
     */
    public static String leftJustifyFields(String[] fields, int[] positions) {
        int totalOffset = 0;
        StringBuffer sb = new StringBuffer();

        if (fields.length != positions.length) {
            throw new IllegalArgumentException("number of fields must be the same as number of field positions");
        }

        int totalFields = fields.length;

        for (int i=0; i < totalFields; i++) {
            // The first field gets positions[0] spaces. Later fields get at least one space while
            // positions increase by two or more.
            int needToGo = positions[i] - totalOffset;

            // add whitespace so field is appropriately placed
            for (int j=0; j < needToGo; j++) {
                sb.append(' ');
            }

            int xposn = positions[i]; // position of beginning of this field
            // The last field has no limit and is never truncated.
            int evenLeftXposn = Integer.MAX_VALUE; // maximum width of this field

            if (i < totalFields-1) {
                // The width leaves one blank column before the next field. For a field at 15 with
                // the next at 25 the width is 9, so "field2isreallywide" becomes "field2isr".
                // Equal positions give a negative width and substring throws.
                evenLeftXposn = positions[i+1] - xposn - 1;
            }

            if (fields[i].length() > evenLeftXposn) {
                sb.append(fields[i].substring(0, evenLeftXposn));
                totalOffset = xposn + evenLeftXposn;
            } else {
                // the whole field fits
                sb.append(fields[i]);
                totalOffset = xposn + fields[i].length();
            }
        }
        return sb.toString();
    }

    /**
     * Wraps the input so each line stays below the maximum width,
     * indenting every line by the start indent.
     */
    public static String wordWrap(String stgInput, int startIndent, int maxLineWidth) {
        // Delimiters come back as tokens, so spaces, tabs and carriage returns are copied one by
        // one and each counts as one column; a line break starts a new line.
        StringTokenizer st = new StringTokenizer(stgInput, " \t\n\r", true);
        StringBuffer sbWrapped = new StringBuffer();

        for (int i=0; i < startIndent; i++)
            sbWrapped.append(' ');
        // maintain the currentLineLength so that we can insert
        // newlines when the line width is too long
        int currentLineLength = startIndent;
        int inputLength;

        while (st.hasMoreElements()) {
            String stgToken = (String) st.nextElement();

            // Spaces at the start of a line are dropped, including leading spaces of the input.
            if (stgToken.equals(" ")
                && currentLineLength == startIndent) {
                continue;
            }

            inputLength = stgToken.length();

            // A line break in the input starts a new line, indented and counted afresh.
            if (stgToken.equals("\n")) {
                sbWrapped.append(stgToken);
                for (int i=0; i < startIndent; i++)
                    sbWrapped.append(' ');
                currentLineLength = startIndent;
                continue;
            }

            // Strict less-than keeps each line shorter than maxLineWidth. With indent 5 and width
            // 30, at most 24 characters follow the indent.
            if (currentLineLength+stgToken.length() < maxLineWidth) {

                sbWrapped.append(stgToken);
                currentLineLength += inputLength;

            } else {
                // end this line
                // \n is always given at the beginning of each
                // new line.
                if (!stgToken.equals(" ")) {
                    sbWrapped.append("\n");
                    // add in the start indent again
                    for (int i=0; i < startIndent; i++)
                        sbWrapped.append(' ');

                    sbWrapped.append(stgToken);
                    currentLineLength = startIndent+inputLength;
                }
            }
        }

        return sbWrapped.toString();
    }

    /**
     * Test driver.
     */
    public static void main(String[] args) {
        // 1234567890123456789012345678901234567890
        // 0         1         2         3
        System.out.println(TextAlignment.leftJustifyFields(new String[] {"field1",
                                                                         "field2isreallywide",
                                                                         "field3isridiculouslyandunnecessarilywide"},
                                                           new int[] {5, 15, 25}));
        System.out.println();

        System.out.println(TextAlignment.leftJustifyFields(new String[] {"field1isridiculouslyandunnecessarilywide",
                                                                         "field2isreallywide",
                                                                         "field3"},
                                                           new int[] {5, 15, 25}));
        System.out.println();

        System.out.println(TextAlignment.wordWrap("    This is a test string to word wrap.  "+
                                                  "It contains newline characters by themselves "+
                                                  "as well as newline characters with whitespace after them.  "+
                                                  "Or, it used to but now it does not.  "+
                                                  "This would be the start of a new paragraph, "+
                                                  "or something.  I just want to make sure "+
                                                  "that it's going to come out looking right.",
                                                  5, 30));
    }
}
