/*
 * Parses concentration text such as "5nm" into a molar value while keeping the original text.
 * parse looks for a unit suffix and divides the number before it by that unit's factor, falling
 * back to a plain number. Ordering uses the numeric value, while equality and hashing use the
 * text.
 */
package org.tornenex.genee.compound;

import java.io.Serializable;
import java.util.AbstractMap;

import org.tornenex.genee.io.util.ParserHelper;

/**
 * Molar concentration
 *
 */
public class MolarConcentration implements Comparable<MolarConcentration>, Serializable
{
    /**
     * Value in molar units, for example 5e-9 for "5nm"; it is 0 when the text could not be read as
     * a number.
     */
    private float concentration;
    private String text;

    /**
     * Suffix-to-divisor table, searched in this order, where the first suffix found anywhere in
     * the lowercased text wins. Bare "m" must stay last; otherwise "5nm" would match it, leave
     * "5n" to parse, and fall to 0.
     */
    private static AbstractMap.SimpleEntry<String, Float>[] CONCS =
        new AbstractMap.SimpleEntry[] { new AbstractMap.SimpleEntry<String, Float>("mm", 1e3f),
                                        new AbstractMap.SimpleEntry<String, Float>("um", 1e6f),
                                        new AbstractMap.SimpleEntry<String, Float>("\u00b5m", 1e6f),
                                        new AbstractMap.SimpleEntry<String, Float>("nm", 1e9f),
                                        new AbstractMap.SimpleEntry<String, Float>("pm", 1e12f),
                                        new AbstractMap.SimpleEntry<String, Float>("fm", 1e15f),
                                        new AbstractMap.SimpleEntry<String, Float>("am", 1e18f),
                                        new AbstractMap.SimpleEntry<String, Float>("zm", 1e21f),
                                        new AbstractMap.SimpleEntry<String, Float>("ym", 1e24f),
                                        new AbstractMap.SimpleEntry<String, Float>("m",  1f)};

    public MolarConcentration(float concentration, String text)
    {
        this.concentration = concentration;
        this.text = text;
    }

    public int compareTo(MolarConcentration o)
    {
        return Float.compare(concentration, o.concentration);
    }

    /**
     * Two instances with the same value but differently written text are unequal here, although
     * compareTo may return 0 for them.
     */
    public boolean equals(Object obj)
    {
        if(obj instanceof MolarConcentration)
        {
            return text.equals(((MolarConcentration)obj).text);
        }
        else
        {
            return false;
        }
    }

    public float getConcentration()
    {
        // The stored value is scaled by 1e6. "5nm" (stored 5e-9) returns 5e-3.
        return 1e6f * concentration;
    }

    public String getText()
    {
        return text;
    }

    public int hashCode()
    {
        return text.hashCode();
    }

    public String toString()
    {
        return text;
    }

    /**
     * Returns null for null or empty text. Unreadable numbers give concentration 0 rather than an
     * exception, and the original, non-lowercased text is kept.
     */
    public static MolarConcentration parse(String text)
    {
        String s = text;

        if(s != null && !s.equals(""))
        {
            s = s.toLowerCase();
            for(AbstractMap.SimpleEntry<String, Float> e : CONCS)
            {
                int index = s.indexOf(e.getKey());
                if(index != -1)
                {
                    // Only the text before the first match is parsed; anything after the suffix is
                    // ignored. "5nm" stores 5 / 1e9.
                    String value = s.substring(0, index);
                    try
                    {
                        float conc = ParserHelper.parseFloat(value);
                        conc = conc / e.getValue();
                        return new MolarConcentration(conc, text);
                    }
                    catch (NumberFormatException nfe)
                    {
                        // is not of format 5nm
                        return new MolarConcentration(0, text);
                    }

                }
            }

            // not found: could be normal number
            try
            {
                // Without a suffix the number is taken as molar, with no scaling.
                return new MolarConcentration(ParserHelper.parseFloat(s), text);
            }
            catch (NumberFormatException nfe)
            {
                // is not a number
                return new MolarConcentration(0, text);
            }
        }
        else
        {
            return null;
        }
    }

}
