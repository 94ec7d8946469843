/*
 * Parses a page-range string into a PageSelector, and isSelected delegates to it. Ranges are
 * separated by commas or spaces, and each one becomes a RangeSelector, with -1 standing for an
 * open end. Several ranges are chained left to right through OrSelector, so a page is selected if
 * any one range includes it.
 */
package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.std.pdf.objects.PDFPage;

import java.util.StringTokenizer;

/**
 * This class is program glue to the PageActions which need a Java describtion
 * of a range.
 * <p>
 * 
 * Example: "1,3-4,8-9"
 */
public class RangesStringSelector extends PageSelector
{
    private PageSelector selector = null;

    public RangesStringSelector(String select) throws NumberFormatException,
            IllegalArgumentException
    {
        // An empty string selects every page, because the loop below then finds no tokens and
        // leaves this selector in place.
        if (select.length() == 0)
            selector = new RangeSelector(-1, -1);

        StringTokenizer comma = new StringTokenizer(select, ", ", false);
        while (comma.hasMoreTokens()) {
            String range = comma.nextToken();
            // Hyphens come back as tokens of their own. "-5" gives from -1 to 5, "3" gives 3 to 3,
            // "3-" gives 3 to the last page and "3-7" gives 3 to 7. Tokens after the end number
            // are not read, and a non-numeric bound throws NumberFormatException.
            StringTokenizer rangeToken = new StringTokenizer(range, "- ", true);
            String start;
            if (!rangeToken.hasMoreTokens())
                throw new IllegalArgumentException("Can not parse range");
            start = rangeToken.nextToken();

            int from;
            int to;
            if (start.indexOf("-") != -1) {
                from = -1;
                if (!rangeToken.hasMoreTokens())
                    throw new IllegalArgumentException("Can not parse range");

                String end = rangeToken.nextToken();
                to = Integer.parseInt(end);
            } else {
                from = Integer.parseInt(start);
                if (!rangeToken.hasMoreTokens()) {
                    to = from;
                } else { // another token
                    String hypen = rangeToken.nextToken();
                    if (hypen.indexOf("-") == -1)
                        throw new IllegalArgumentException(
                                "Can not parse range");
                    if (!rangeToken.hasMoreTokens()) { // only "-"
                        to = -1;
                    } else {
                        String end = rangeToken.nextToken();
                        to = Integer.parseInt(end);
                    }
                }
            }

            if (selector == null)
                selector = new RangeSelector(from, to);
            else
                selector = new OrSelector(selector, new RangeSelector(from, to));
        }
    }

    public boolean isSelected(int pageNumber, PDFPage page)
    {
        return selector.isSelected(pageNumber, page);
    }

    /**
     * Prints which of pages 1 to 99 the given string selects.
     */
    public static void main(String[] args)
    {
        if (args.length != 1)
            throw new RuntimeException("usage: RangeStringSelector 1,4-5");

        PageSelector selector = new RangesStringSelector(args[0]);
        for (int i = 1; i < 100; i++) {
            if (selector.isSelected(i, null))
                System.out.print(i + ", ");
        }
        System.out.println();
    }
}
