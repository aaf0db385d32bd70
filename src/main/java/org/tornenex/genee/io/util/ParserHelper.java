package org.tornenex.genee.io.util;

/**
 * Various methods for parsing strings occurring frequently in biomedicine.
 */

public class ParserHelper {

    /**
     * Parses the input to native float format.
     *
     * @param s      the String to be parsed
     * @return a <code>float</code> value
     * @throws NumberFormatException if not parseable
     * */

    public static float parseFloat(String s) throws NumberFormatException
    {
       try
       {
         return Float.parseFloat(s);
       }
       catch (NumberFormatException nfe)
       {
         // Float.parseFloat rejects the spellings "Inf" and "-Inf", so only these two exact,
         // case-sensitive forms are mapped to infinity. Any other unparseable input rethrows the
         // original exception.
         if (s.equals("Inf"))
            return Float.POSITIVE_INFINITY;
         else if (s.equals("-Inf"))
            return Float.NEGATIVE_INFINITY;
         else
            throw nfe;
       }
    }

    /**
     * Parses the input to native float format suporting NAN as well.
     *
     * @param s      the String to be parsed
     * @return a <code>float</code> value
     * @throws NumberFormatException if not parseable
     * */

    public static float parseFloatNaN(String s) throws NumberFormatException
    {
        // Checked before parsing so that null, "" and the NA markers become NaN instead of
        // throwing. The case-insensitive "nan" would otherwise fail in Float.parseFloat.
        if (isNaN(s))
        {
            return Float.NaN;
        }
        return parseFloat(s);
    }



    public static int parseInt(String s) throws NumberFormatException
    {
        return Integer.parseInt(s);
    }

    /**
     * Cleverly identify a NaN reference to be translated to an actual NaN value later.
     * Recognized references are {@code #N/A}, {@code ""}, {@code NA}, {@code NAN} and {@code NULL}
     * (the last three case-insensitive) as well as {@code null}.
     *
     * @param s    value to compare to any of the NA/null references above.
     * @return  true if it is one of the NA/null references above
     */
    private static boolean isNaN(String s) {
        return "#N/A".equals(s) || "".equals(s) || "NA".equalsIgnoreCase(s) ||
                "NAN".equalsIgnoreCase(s) || "NULL".equalsIgnoreCase(s) || s == null ;
    }

}
