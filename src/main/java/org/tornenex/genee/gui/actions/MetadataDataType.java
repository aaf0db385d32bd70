/*
 * Enumerates the kinds of value a metadata column can hold, each with a display label that
 * toString returns. getClass maps a kind to the Java class of its values, and getType maps a class
 * back to a kind; both fall back to text when nothing matches. getAllowedValues offers MOLECULE
 * only when UserUtil.isBroadUser() is true.
 */
package org.tornenex.genee.gui.actions;

import chemaxon.struc.Molecule;

import java.net.URL;
import java.util.Date;

import org.tornenex.genee.application.UserUtil;
import org.tornenex.genee.compound.MolarConcentration;

public enum MetadataDataType 
{	
	NUMBER("Number"),
	TEXT("Text"),
	URL("URL"),
	DATE("Date"),
	MOLECULE("Molecule"),
	MOLAR_CONCENTRATION("Molar Concentration");
	
	private String string;
	
	private MetadataDataType(String string)
	{
		this.string = string;
	}
	
	public String toString()
	{
		return string;
	}
	
	/**
	 * Builds a new array on each call; both arrays keep declaration order, and MOLECULE is left
	 * out unless UserUtil.isBroadUser() returns true.
	 */
	public static MetadataDataType[] getAllowedValues()
	{
		return UserUtil.isBroadUser() ?
				new MetadataDataType[] { NUMBER, TEXT, URL, DATE, MOLECULE, MOLAR_CONCENTRATION  } 
				: new MetadataDataType[] { NUMBER, TEXT, URL, DATE, MOLAR_CONCENTRATION  };
	}

	/**
	 * type must be non-null, since equals is called on it. This is not the exact inverse of
	 * getType: Integer.class gives NUMBER there, and NUMBER gives Float.class here.
	 */
	public static Class<?> getClass(MetadataDataType type) 
	{

		if (type.equals(NUMBER))
		{
			return Float.class;
		}
		
		if (type.equals(TEXT))
		{
			return String.class;
		}	
		
		if (type.equals(DATE))
		{
			return Date.class;
		}
		
		if (type.equals(URL))
		{
			return java.net.URL.class;
		}	
		
		if (type.equals(MOLECULE))
		{
			return Molecule.class;
		}	
		
		if (type.equals(MOLAR_CONCENTRATION))
		{
			return MolarConcentration.class;
		}
		
		// For custom columns default to string.
		return String.class;
		
	}
		
	/**
	 * Uses isAssignableFrom, so subclasses match too (Double.class and Integer.class both give
	 * NUMBER), and the first check that matches wins.
	 */
	public static MetadataDataType getType(Class<?> c)
	{
		if (Number.class.isAssignableFrom(c))
		{
			return NUMBER;
		}
		
		if (String.class.isAssignableFrom(c))
		{
			return TEXT;
		}
		
		if (Date.class.isAssignableFrom(c))
		{
			return DATE;
		}
		
		if (java.net.URL.class.isAssignableFrom(c))
		{
			return URL;
		}
		
		if (Molecule.class.isAssignableFrom(c))
		{
			return MOLECULE;
		}
		
		if (MolarConcentration.class.isAssignableFrom(c))
		{
			return MOLAR_CONCENTRATION;
		}
		
		// For unrecognized types default to text.
		return TEXT;
	}

}
