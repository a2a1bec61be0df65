/*
 * Writes a CICS-style request as a fixed 32-byte text header followed by the request body. It
 * parses the reply's status header to either fill the response object or record an error code and
 * message. The request and response objects must be set, by constructor or setters, before write
 * and read use them. Header fields always use DEFAULT_ENCODING, while request and response bodies
 * use the configurable encoding field.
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

public class CicsRecord implements Record, Streamable {
	private StreamableObject request;
	private StreamableObject response;
	private static final String DEFAULT_ENCODING="Cp297";
	/**
	 * Applies only to the request and response bodies; header fields and error messages always use
	 * DEFAULT_ENCODING.
	 */
	private String encoding = DEFAULT_ENCODING;
	private String service;
	private String user;
	private int returnCode;
	private String returnMessage;
	private String recordName;
	private String description;

	public CicsRecord() {
		super();

		request = null;
		response = null;

		service = "";
		user = "";
	}

	public CicsRecord(StreamableObject req, StreamableObject rsp) {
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
		if (!(comp instanceof CicsRecord))
			return false;

		if (comp == this)
			return true;

		CicsRecord realComp = (CicsRecord) comp;

		// Compares the request and response by reference identity, not content, so records
		// wrapping equal but distinct bodies are unequal.
		if (request == realComp.getRequest() && response == realComp.getResponse())
			return true;

		return false;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public void read(InputStream is) throws IOException {
		byte[] bytes = new byte[8];
		byte[] zero = "0".getBytes(DEFAULT_ENCODING);
		byte[] one = "1".getBytes(DEFAULT_ENCODING);
		int offset = 0;
		// Loops because one read may return fewer bytes than asked; end of stream before all 8
		// bytes raises EOFException.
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
			// Reached only when the header is exactly the characters 01000000; the 24 skipped
			// bytes come first, then the rest of the stream goes to the response body and
			// returnCode is left unchanged.
			response.read(is, encoding);
		} else {
			// Code retour != 0
			//si on ne peut pas parser le code retour, on le renvoie à -1
			try{
				// Parses the last six header characters, e.g. header 01001234 gives 1234; header
				// 02000000 also lands here and gives 0.
				returnCode = Integer.parseInt(new String(bytes, 2, 6, DEFAULT_ENCODING));
				
				// On passe les 24 bytes qui précèdent le message
				is.skipNBytes(24);
				returnMessage = readMessage(is, DEFAULT_ENCODING);
			}catch(NumberFormatException e){
				returnCode = -1;
				// When the code is not numeric, the 24 bytes are not skipped and the raw 8 header
				// characters begin the message.
				returnMessage = (new String(bytes, DEFAULT_ENCODING)) + (readMessage(is, DEFAULT_ENCODING));
			}
		}
	}

	public void write(OutputStream os) throws IOException {

		// Header layout: "01", service padded to 8, "030000", user padded to 8, then 8 spaces from
		// the empty string.
		writeAsInteger(os, DEFAULT_ENCODING, 1, 2);
		writeAsString(os, DEFAULT_ENCODING, service, 8);
		writeAsInteger(os, DEFAULT_ENCODING, 30000, 6);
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
	 * Writes exactly size bytes: the value followed by spaces, or its first size bytes when
	 * longer, e.g. "AB" with size 8 gives AB plus six spaces; truncation counts bytes, not
	 * characters.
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
	 * Right-aligns the decimal value with leading zeros, e.g. 1 with size 2 gives 01; a longer
	 * value keeps its leading digits, so 1234567 with size 6 gives 123456.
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
	
	/**
	 * message parsing from an InputStream
	 */
	protected String readMessage(InputStream stream, String theEncoding) throws IOException, UnsupportedEncodingException {
		int offset = 0;
		// Takes the message length from available() at call time, so only bytes already reported
		// as available are read.
		int size=stream.available();
		byte[] bytes =new byte[size];
		byte[] space = " ".getBytes(theEncoding);
		int tmp=0;
		while(offset < size){
			offset=offset+stream.read(bytes,offset,size-offset);
		}
		// Drops trailing spaces and NUL bytes, then the next loop turns each remaining NUL into a
		// space, e.g. A NUL B space NUL becomes "A B".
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
	
	public String getReturnMessage() {
		// Trims on every call; returnMessage is set only by read's error path or setReturnMessage,
		// so one of them must run first.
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
