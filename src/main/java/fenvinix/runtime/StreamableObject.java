package fenvinix.runtime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields are either a fixed number of bytes in the given encoding or ended by a separator byte
 * sequence. Every write also records its value as text.
 */
public abstract class StreamableObject implements Serializable
{

	private List paramValues = new ArrayList();
	
	public abstract void read( InputStream in, String encoding )
		throws IOException, UnsupportedEncodingException, NumberFormatException,
		       OutOfBoundsException;
	
	protected String readAsString( InputStream in, String encoding, int size )
		throws IOException, UnsupportedEncodingException, OutOfBoundsException
	{
		int nbRead = 0;
		byte[] buf = new byte[size];

		//Space is allowed character for padding
		byte[] space = " ".getBytes(encoding);
		
		//try to read exactly <size> bytes
		while ( nbRead < size )
		{
			// read may return fewer bytes than asked, so the loop continues until size bytes
			// arrive or the stream ends.
			int nb = in.read( buf, nbRead, size - nbRead );
			
			if (nb==-1) /* nothing left to read */
			{
				throw new OutOfBoundsException("Unable to read "+size+" bytes");
			}
				
			nbRead += nb;
		}
		//remove unneeded space padding
		while( (nbRead > 0) && ( buf[nbRead-1] == space[0] ) )
		{
			nbRead--;
		}
		return new String(buf,0,nbRead,encoding);
		
	}
	
	protected String readAsString( InputStream in, String encoding, byte[] ender )
		throws IOException, UnsupportedEncodingException, OutOfBoundsException
	{
		int i=0; //used to track how many we found and matches of the separator
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		boolean found = false;
		
		while (!found)
		{
			// Reads one byte at a time so nothing after the separator is consumed. Example:
			// separator "|" over "ABC|rest" returns "ABC" and leaves "rest" unread.
			int nb = in.read();
			if (nb==-1) /* nothing left to read */
			{
				throw new OutOfBoundsException("Unable to find  " + ender + " in the string");
			}
			
			if (nb==(ender[i] & 0xFF))
			{
				i++;
				if (i>=ender.length) { found=true; };
			}
			else
			{
				if (i>0)
				{
					// A partial separator match that breaks off belongs to the value, so its bytes
					// are put back; the current byte may start the separator again.
					buf.write( ender, 0, i );
					i=0;
				}
				if (nb==(ender[0] & 0xFF)) { i=1; } else { buf.write(nb); }
			}
		}
		//return from buf, discarding the separator that has been matched in the stream
		return buf.toString(encoding);
	}
	
	protected int readAsInteger( InputStream in, String encoding, int size )
		throws IOException, UnsupportedEncodingException, OutOfBoundsException,
				NumberFormatException
	{
		int nbRead = 0;
		byte[] buf = new byte[size];
		//try to read exactly <size> bytes
		while ( nbRead < size )
		{
			int nb = in.read( buf, nbRead, size - nbRead );
			
			if (nb==-1) /* nothing left to read */
			{
				throw new OutOfBoundsException("Unable to read "+size+" bytes");
			}
				
			nbRead += nb;
		}
		
		// Padding must be zeros: "00042" parses to 42, while " 42" throws NumberFormatException.
		return Integer.parseInt( new String(buf,encoding) );
	}
	
	protected int readAsInteger( InputStream in, String encoding, byte[] ender )
		throws IOException, UnsupportedEncodingException, OutOfBoundsException,
				NumberFormatException
	{
		int i=0; //used to track how many we found and matches of the separator
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		boolean found = false;
		
		while (!found)
		{
			int nb = in.read();
			if (nb==-1) /* nothing left to read */
			{
				throw new OutOfBoundsException("Unable to find  " + ender + " in the string");
			}
			
			if (nb==(ender[i] & 0xFF))
			{
				i++;
				if (i>=ender.length) { found=true; };
			}
			else
			{
				if (i>0)
				{
					buf.write( ender, 0, i );
					i=0;
				}
				if (nb==(ender[0] & 0xFF)) { i=1; } else { buf.write(nb); }
			}
		}
		//return from buf, discarding the separator that has been matched in the stream
		return Integer.parseInt(buf.toString(encoding));
	}
	public abstract void write( OutputStream out, String encoding )
		throws IOException, UnsupportedEncodingException, OutOfBoundsException;

	protected void writeAsString( OutputStream out, String encoding, String s, int size )
		throws IOException, UnsupportedEncodingException, OutOfBoundsException
	{
		//record parameter values
		paramValues.add(s);

		byte[] b = s.getBytes(encoding);
		//Space is allowed character for padding
		byte[] space = " ".getBytes(encoding);
		
		// Width is counted in encoded bytes, not characters. A multi-byte character uses more than
		// one position.
		int padLength = size - b.length;
		if (padLength < 0)
		{
			throw new OutOfBoundsException("Unable to write the string \""+s+"\" in "+size+" bytes");
		}
		
		// Value first, then space padding. Example: "AB" in 5 bytes writes "AB   ".
		out.write(b);
		if (padLength>0)
		{
			for (int i=0;i<padLength;i++) { out.write(space); };
		}
	}
	
	protected void writeAsString( OutputStream out, String encoding, String s, byte[] ender )
		throws IOException, UnsupportedEncodingException
	{
		//record parameter values
		paramValues.add(s);

		byte[] b = s.getBytes(encoding);
		out.write(b);
		out.write(ender);
	}
	
	protected void writeAsInteger( OutputStream out, String encoding, int i, int size )
		throws IOException, UnsupportedEncodingException, OutOfBoundsException
	{
		//record parameter values
		paramValues.add(String.valueOf(i));

		String s = String.valueOf(i);
		byte[] b = s.getBytes(encoding);
		//Zero is allowed character for padding for integer
		byte[] zero = "0".getBytes(encoding);
		
		int padLength = size - b.length;
		if (padLength < 0)
		{
			throw new OutOfBoundsException("Unable to write the number \""+i+"\" in "+size+" bytes");
		}
		
		if (padLength>0)
		{
			// Zeros go after the sign, before the digits. Example: 42 in 5 bytes writes "00042",
			// -5 in 4 bytes writes "-005".
			if (i<0) { out.write("-".getBytes(encoding)); b = s.substring(1).getBytes(encoding); };
			for (int i2=0;i2<padLength;i2++) { out.write(zero); };
		}
		out.write(b);
	}
	
	protected void writeAsInteger( OutputStream out, String encoding, int i, byte[] ender )
		throws IOException, UnsupportedEncodingException
	{
		//record parameter values
		paramValues.add(String.valueOf(i));

		String s = String.valueOf(i);
		byte[] b = s.getBytes(encoding);
		out.write(b);
		out.write(ender);
	}
	
	public abstract int size();

	/**
	 * List text form, for example "[AB, 42]".
	 */
	public String getParamValues()
	{
		return paramValues.toString();
	}

}
