/*
 * Encodes a subclass's fields as text, one field per protected helper call, either fixed-width or
 * followed by a delimiter character. Each subclass supplies read and write. Fixed-width strings
 * are padded on the right with spaces and fixed-width integers on the left with zeros. A value
 * longer than its width raises OutOfBoundsException. Reads go through IndexedCharArray; writes go
 * to a StringWriter or are appended to a StringBuffer.
 */
package fenvinix.runtime;

import fenvinix.runtime.servlet.ApplicationException;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.Arrays;

public abstract class StringableObject implements Serializable
{
	/**
	 * Fills this object's fields from in, and may pass on OutOfBoundsException or
	 * NumberFormatException from the helpers.
	 */
	public abstract void read( String in )
		throws OutOfBoundsException, NumberFormatException, ApplicationException;
	
	protected String readAsString( IndexedCharArray in, int size )
		throws OutOfBoundsException
	{
		return in.substring(size);
	}
	
	protected String readAsString( IndexedCharArray in, char sepChar )
		throws OutOfBoundsException
	{
		return in.substring(sepChar);
	}
	
	/**
	 * Integer.parseInt accepts a leading minus sign but no spaces, so a space-padded field fails
	 * with NumberFormatException.
	 */
	protected int readAsInteger( IndexedCharArray in, int size )
		throws OutOfBoundsException, NumberFormatException
	{
		String s = in.substring(size);
		return Integer.parseInt(s);
	}
	
	protected int readAsInteger( IndexedCharArray in, char sepChar )
		throws OutOfBoundsException, NumberFormatException
	{
		String s = in.substring(sepChar);
		return Integer.parseInt(s);
	}
	
	public abstract String write()
		throws OutOfBoundsException;
	
	/**
	 * Width counts chars, not bytes: "AB" in width 5 writes "AB" then three spaces, and width 0
	 * accepts only the empty string.
	 */
	protected void writeAsString( StringWriter out, String s, int maxLength )
		throws OutOfBoundsException
	{
		int padLength = maxLength - s.length();
		if (padLength < 0)
		{
			throw new OutOfBoundsException("Unable to write the string \""+s+"\" in "+maxLength+" characters");
		}
		
		out.write(s);
		if (padLength>0)
		{
			char[] padStr = new char[padLength];
			Arrays.fill(padStr,' ');
			out.write( padStr, 0, padLength );
		}
	}
	
	protected void writeAsString( StringWriter out, String s, char delim )
	{
		out.write(s);
		out.write(delim);
	}
	
	/**
	 * Same layout as the StringWriter form, appended to sb, which is returned.
	 */
	protected StringBuffer writeAsString(StringBuffer sb, String s, int maxLength)
	                                            throws OutOfBoundsException{

		int padLength = maxLength - s.length();
		if (padLength < 0)
		{
			throw new OutOfBoundsException("Unable to write the string \""+s+"\" in "+maxLength+" characters");
		}

		if (padLength>0)
		{
			char[] padStr = new char[padLength];
			Arrays.fill(padStr,' ');
			sb.append(s);
			sb.append(padStr); //pad at end of string
		}

		if(padLength == 0){
			sb.append(s);
		}

		return sb;
	}
	
	/**
	 * Zeros go before the whole text, sign included: 42 in width 5 writes "00042", and -5 in width
	 * 4 writes "00-5".
	 */
	protected void writeAsInteger( StringWriter out, int i, int maxLength )
		throws OutOfBoundsException
	{
		String s = Integer.toString(i);
		int padLength = maxLength - s.length();
		if (padLength < 0)
		{
			throw new OutOfBoundsException("Unable to write the number \""+s+"\" in "+maxLength+" characters");
		}
		
		if (padLength>0)
		{
			char[] padStr = new char[padLength];
			Arrays.fill(padStr,'0');
			out.write( padStr, 0, padLength );
		}
		out.write(s);
	}
	
	protected void writeAsInteger( StringWriter out, int i, char delim )
	{
		out.write( Integer.toString(i) );
		out.write(delim);
	}
	
	/**
	 * Same padding as the StringWriter form, so -5 in width 4 also gives "00-5"; sb is returned.
	 */
	protected StringBuffer writeAsInteger(StringBuffer sb, int i, int maxLength)
	                                           throws OutOfBoundsException{

		String s = Integer.toString(i);
		int padLength = maxLength - s.length();
		if (padLength < 0)
		{
			throw new OutOfBoundsException("Unable to write the number \""+s+"\" in "+maxLength+" characters");
		}

		if (padLength>0)
		{
			char[] padStr = new char[padLength];
			Arrays.fill(padStr,'0');
			sb.append(padStr);
			sb.append(s);
		}
		if(padLength == 0){
			sb.append(s);
		}
		return sb;
	}
}
