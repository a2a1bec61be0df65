/*
 * Frames IMS-style requests and replies, adding a two-byte length (LL) and two-byte ZZ prefix
 * around the same 32-byte text header used for CICS. write computes the total length from the
 * transaction code, the fixed header and the request size, then writes the prefix, the transaction
 * code with a trailing space, the header and the request body. read consumes the reply's LL/ZZ
 * prefix, then checks the 8-character status and fills either the response object or the error
 * code and message. The transaction code, request and response must be set before use, since write
 * and read dereference them directly.
 */
package fenvinix.runtime;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Objects;

import javax.resource.cci.Record;
import javax.resource.cci.Streamable;

public class ImsRecord implements Record, Streamable {
	private StreamableObject request;
	private StreamableObject response;
	private static final String DEFAULT_ENCODING="Cp297";
	/**
	 * Used only for the request and response bodies; the prefix, header and error messages stay in
	 * DEFAULT_ENCODING.
	 */
	private String encoding = DEFAULT_ENCODING;
	private String service;
	private String user;
	private int returnCode;
	private String returnMessage;
	private String recordName;
	private String description;
	private short inll = 0;
	private short inzz = 0;
	/**
	 * Starts null and is used by write both for the length computation and as the first text
	 * field, so setIntrcd must be called before write.
	 */
	private String intrcd = null;

	public ImsRecord() {
		super();

		request = null;
		response = null;

		service = "";
		user = "";
	}

	public ImsRecord(StreamableObject req, StreamableObject rsp) {
		super();

		request = req;
		response = rsp;

		service = "";
		user = "";
	}

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String newName) {
		recordName = newName;
	}

	public void setRecordShortDescription(String newDesc) {
		description = newDesc;
	}

	public String getRecordShortDescription() {
		return description;
	}

	public int hashCode() {
		return Objects.hash(request, response);
	}

	public boolean equals(Object comp) {
		if (!(comp instanceof ImsRecord))
			return false;

		if (comp == this)
			return true;

		ImsRecord realComp = (ImsRecord) comp;

		// Equality is identity of the request and response objects, not their content.
		if (request == realComp.getRequest() && response == realComp.getResponse())
			return true;

		return false;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * The LL and ZZ bytes are read to advance the stream and then dropped; they are not stored in
	 * inll or inzz.
	 */
	public void read(InputStream is) throws IOException {
		byte[] bytesll = new byte[2];
		byte[] byteszz = new byte[2];
		int offset = 0;
		// Each short read loop keeps reading until the fixed count is filled, and end of stream
		// first raises EOFException.
		while(offset < 2){
			int nb=is.read(bytesll,offset,2-offset);
			if(nb==-1) throw new EOFException("Unable to read LL");
			offset=offset+nb;
		}
		offset = 0;
		while(offset < 2){
			int nb=is.read(byteszz,offset,2-offset);
			if(nb==-1) throw new EOFException("Unable to read ZZ");
			offset=offset+nb;
		}
		byte[] bytes = new byte[8];
		byte[] zero = "0".getBytes(DEFAULT_ENCODING);
		byte[] one = "1".getBytes(DEFAULT_ENCODING);
		offset=0;
		while(offset < 8){
			int nb=is.read(bytes,offset,8-offset);
			if(nb==-1) throw new EOFException("Unable to read 8 header bytes");
			offset=offset+nb;
		}
		
		// On teste le code de retour
		if (bytes[0] == zero[0]
			&& bytes[1] == one[0]
			&& bytes[2] == zero[0]
			&& bytes[3] == zero[0]
			&& bytes[4] == zero[0]
			&& bytes[5] == zero[0]
			&& bytes[6] == zero[0]
			&& bytes[7] == zero[0]) {
			
			// code retour 0 : OK
			
			// On passe les 24 bytes qui suivent le code retour
			is.skipNBytes(24);
			// Success requires exactly 01000000; the 24 bytes after the status are skipped and the
			// response body reads the rest.
			response.read(is, encoding);
		} else {
			// Code retour != 0
			//si on ne peut pas parser le code retour, on le renvoie à -1
			try{
				// The code is the last six characters, e.g. 01000042 gives 42.
				returnCode = Integer.parseInt(new String(bytes, 2, 6, DEFAULT_ENCODING));
				
				// On passe les 24 bytes qui précèdent le message
				is.skipNBytes(24);
				returnMessage = readMessage(is, DEFAULT_ENCODING);
			}catch(NumberFormatException e){
				returnCode = -1;
				// A non-numeric code yields -1, and the raw 8 status characters are kept ahead of
				// the message with no bytes skipped.
				returnMessage = (new String(bytes, DEFAULT_ENCODING)) + (readMessage(is, DEFAULT_ENCODING));
			}
		}
	}

	/**
	 * Worked length: intrcd TRAN1 and a 100-byte request give 5+5+32+100 = 142, sent as 0x00 0x8E;
	 * intrcd.length() counts characters, so it matches the byte count only while each character
	 * encodes to one byte, and totals above 32767 wrap in the short cast.
	 */
	public void write(OutputStream os) throws IOException {
		// ecriture longeur total
		
		// longeur total = ll/zz + intrcd + espace + 2 + service + 6 + user + mapid + request
		//                 4   + intrcd + 1 + 2 + 8 + 6 + 8 + 8 + length


		os.write(convertToByte((short)(5+intrcd.length()+32+request.size())));
		// ZZ comes from the inzz field, 0 unless setInzz was called.
		os.write(convertToByte(inzz));
		// The trailing space written here is the 1 counted beside the 4 prefix bytes in the 5 of
		// the length.
		writeAsString(os, DEFAULT_ENCODING, intrcd, " ");
		writeAsInteger(os, DEFAULT_ENCODING, 1, 2);
		writeAsString(os, DEFAULT_ENCODING, service, 8);
		// The six-digit field is written as 032000, the only header difference from the CICS
		// layout.
		writeAsInteger(os, DEFAULT_ENCODING, 32000, 6);
		writeAsString(os, DEFAULT_ENCODING, user, 8);
		writeAsString(os, DEFAULT_ENCODING, "", 8);
		request.write(os, encoding);

		os.flush();
	}

	public StreamableObject getRequest() {
		return request;
	}

	public void setRequest(StreamableObject newRequest) {
		request = newRequest;
	}

	public StreamableObject getResponse() {
		return response;
	}

	public void setResponse(StreamableObject newResponse) {
		response = newResponse;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String newEncoding) {
		encoding = newEncoding;
	}

	/**
	 * Splits a short into big-endian bytes, high byte first, e.g. 142 gives 0x00 0x8E and -1 gives
	 * 0xFF 0xFF.
	 */
	protected static byte[] convertToByte(short sb) {
		byte[] tb=new byte[2];
		tb[0] = (byte) ((sb & 0xFF00)>>>8);
		tb[1] = (byte) (sb & 0x00FF);
		
		return tb;
	}

	public String getService() {
		return service;
	}

	public void setService(String newService) {
		service = newService;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String newUser) {
		user = newUser;
	}

	/**
	 * Pads with spaces or truncates to exactly size bytes, e.g. "" with size 8 gives eight spaces.
	 */
	private void writeAsString(OutputStream stream, String theEncoding, String value, int size) throws IOException, UnsupportedEncodingException {
		byte[] bytes = value.getBytes(theEncoding);
		byte[] space = " ".getBytes(theEncoding);

		if (bytes.length <= size) {
			stream.write(bytes);

			int max = size - bytes.length;

			for (int cpt = 0; cpt < max; cpt++) {
				stream.write(space);
			}
		} else {
			stream.write(bytes, 0, size);
		}
	}

	/**
	 * Writes the value then the ender with no padding or truncation, so the field width follows
	 * the value.
	 */
	private void writeAsString(OutputStream stream, String theEncoding, String value, String ender) throws IOException, UnsupportedEncodingException {
		byte[] bytes = value.getBytes(theEncoding);
		byte[] bender = ender.getBytes(theEncoding);

		stream.write(bytes);
		stream.write(bender);
	}

	/**
	 * Left-pads with zeros to size bytes, e.g. 1 with size 2 gives 01; a longer value keeps its
	 * leading bytes.
	 */
	private void writeAsInteger(OutputStream stream, String theEncoding, int value, int size) throws IOException, UnsupportedEncodingException {
		byte[] bytes = String.valueOf(value).getBytes(theEncoding);
		byte[] zero = "0".getBytes(theEncoding);

		if (bytes.length <= size) {
			int max = size - bytes.length;

			for (int cpt = 0; cpt < max; cpt++) {
				stream.write(zero);
			}

			stream.write(bytes);
		} else {
			stream.write(bytes, 0, size);
		}
	}

	private void writeAsInteger(OutputStream stream, String theEncoding, int value, String ender) throws IOException, UnsupportedEncodingException {
		byte[] bytes = String.valueOf(value).getBytes(theEncoding);
		byte[] bender = ender.getBytes(theEncoding);

		stream.write(bytes);
		stream.write(bender);
	}
	
	/**
	 * message parsing from an InputStream
	 */
	protected String readMessage(InputStream stream, String theEncoding) throws IOException, UnsupportedEncodingException {
		int offset = 0;
		// The message length is whatever available() reports at call time.
		int size=stream.available();
		byte[] bytes =new byte[size];
		byte[] space = " ".getBytes(theEncoding);
		int tmp=0;
		while(offset < size){
			offset=offset+stream.read(bytes,offset,size-offset);
		}
		// Strips trailing spaces and NULs, then replaces each inner NUL with a space.
		while(offset > 0 && (bytes[offset-1] == space[0] || bytes[offset-1] == 0)){
			offset--;
		}
		while(tmp < offset){
			if(bytes[tmp] == 0)
			{
				bytes[tmp] = space[0];
			}
			tmp++;
		}
		return new String(bytes,0,offset,theEncoding);
	}


	/**
	 * @return return code
	 */
	public int getReturnCode() {
		return returnCode;
	}

	/**
	 * @param newReturnCode new return Code
	 */
	public void setReturnCode(int newReturnCode) {
		returnCode = newReturnCode;
	}
	
	/**
	 * @return inll
	 */
	public short getInll() {
		return inll;
	}
	
	/**
	 * @return intrcd
	 */
	public String getIntrcd() {
		return intrcd;
	}

	/**
	 * @return inzz
	 */
	public short getInzz() {
		return inzz;
	}
	
	/**
	 * @param intrcd new Intrcd
	 */
	public void setIntrcd(String intrcd) {
		this.intrcd = intrcd;
	}
	
	/**
	 * @param inzz new Inzz
	 */
	public void setInzz(short inzz) {
		this.inzz = inzz;
	}
	/**
	 * @return returnMessage
	 */
	 
	public String getReturnMessage() {
		// returnMessage must be set by read's error path or setReturnMessage before this trims it.
		return returnMessage.trim();
	}

	/**
	 * set the return message
	 * @param returnMessage The returnMessage to set.
	 */
	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}
}
