/*
 * Checks the record codecs. Order writes and reads a byte record in Cp297 through
 * StreamableObject's helpers, and Line does the same on text through StringableObject's; each
 * mixes fixed-width fields with fields ended by a separator. The tests pin the exact layout and
 * the round trip. They also pin the OutOfBoundsException for values too wide or input that ends
 * early. They check how CicsRecord and ImsRecord put a header before a request record and turn a
 * response into either a parsed record or a return code and message. Last, the null proxies must
 * hand back the out object they were given.
 */
package fenvinix.runtime;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;

import org.junit.Test;

public class RecordTest
{
    static final Charset CP297 = Charset.forName("Cp297");
    static final byte[] SEP = "|".getBytes(CP297);

    static byte[] cp297(String s)
    {
        return s.getBytes(CP297);
    }

    static class Order extends StreamableObject
    {
        String code = "";
        String note = "";
        int qty;

        /**
         * The layout is: code padded with spaces to 5, qty zero-padded to 4, note then SEP, and
         * qty again then SEP. For code AB, qty 42 and note hello this gives AB   0042hello|42| in
         * Cp297.
         */
        public void write(OutputStream out, String encoding) throws IOException
        {
            writeAsString(out, encoding, code, 5);
            writeAsInteger(out, encoding, qty, 4);
            writeAsString(out, encoding, note, SEP);
            writeAsInteger(out, encoding, qty, SEP);
        }

        public void read(InputStream in, String encoding) throws IOException
        {
            code = readAsString(in, encoding, 5);
            qty = readAsInteger(in, encoding, 4);
            note = readAsString(in, encoding, SEP);
            // The trailing copy of qty must match the fixed-width one, so a mismatch fails the
            // test from inside read.
            assertEquals(qty, readAsInteger(in, encoding, SEP));
        }

        public int size()
        {
            // The 9 is the two fixed widths, 5 + 4, and each + 1 is a separator. For note hi and
            // qty 42 it gives 9 + 2 + 1 + 2 + 1 = 15. It counts characters, so it equals the
            // encoded length only while each character encodes to one byte.
            return 9 + note.length() + 1 + String.valueOf(qty).length() + 1;
        }
    }

    static Order order(String code, int qty, String note)
    {
        Order o = new Order();
        o.code = code;
        o.qty = qty;
        o.note = note;
        return o;
    }

    static class Line extends StringableObject
    {
        String code = "";
        String first = "";
        String second = "";
        int qty;

        public String write()
        {
            StringWriter out = new StringWriter();
            writeAsString(out, code, 5);
            // Writes straight into the StringWriter's buffer, so the integer lands after the code
            // field and before the separator fields written through the writer.
            writeAsInteger(out.getBuffer(), qty, 4);
            writeAsString(out, first, '|');
            writeAsString(out, second, '|');
            return out.toString();
        }

        public void read(String in)
        {
            // One IndexedCharArray is shared by all four reads, and each read starts where the
            // previous one stopped, as the expected field values show.
            IndexedCharArray chars = new IndexedCharArray(in);
            code = readAsString(chars, 5);
            qty = readAsInteger(chars, 4);
            first = readAsString(chars, '|');
            second = readAsString(chars, '|');
        }
    }

    @Test
    public void byteRecordWritesAndReadsItsFields() throws IOException
    {
        Order o = order("AB", 42, "hello");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        o.write(out, "Cp297");
        // Checks the separator's encoded byte directly. The expected arrays below go through the
        // same cp297 encoding, so they could not catch a change in it.
        assertEquals(0xBB, SEP[0] & 0xFF);
        assertArrayEquals(cp297("AB   0042hello|42|"), out.toByteArray());
        // After write, getParamValues lists the written values in write order, so qty appears
        // twice.
        assertEquals("[AB, 42, hello, 42]", o.getParamValues());

        Order back = new Order();
        back.read(new ByteArrayInputStream(out.toByteArray()), "Cp297");
        assertEquals("AB", back.code);
        assertEquals(42, back.qty);
        assertEquals("hello", back.note);
    }

    @Test
    public void byteRecordRules() throws IOException
    {
        try {
            // ABCDEF is 6 characters for a 5-wide field, and 12345 below is 5 digits for a 4-wide
            // one. Both must throw OutOfBoundsException rather than be cut.
            order("ABCDEF", 1, "").write(new ByteArrayOutputStream(), "Cp297");
            fail("too long");
        } catch (OutOfBoundsException expected) {
        }
        try {
            order("AB", 12345, "").write(new ByteArrayOutputStream(), "Cp297");
            fail("too long");
        } catch (OutOfBoundsException expected) {
        }
        // Input that ends inside the code field, or after the note but before its separator, must
        // also throw OutOfBoundsException.
        for (String early : new String[] {"AB", "AB   0042hello"}) {
            try {
                new Order().read(new ByteArrayInputStream(cp297(early)), "Cp297");
                fail(early);
            } catch (OutOfBoundsException expected) {
            }
        }
        // a negative number keeps its sign in front of the zero padding, so it reads back
        ByteArrayOutputStream negative = new ByteArrayOutputStream();
        // -5 fills the 4-wide field as -005, but the separator field holds it as -5.
        order("AB", -5, "").write(negative, "Cp297");
        assertArrayEquals(cp297("AB   -005|-5|"), negative.toByteArray());
        Order back = new Order();
        back.read(new ByteArrayInputStream(negative.toByteArray()), "Cp297");
        assertEquals(-5, back.qty);
        // a partial separator that breaks off belongs to the value
        Order o = new Order();
        // With the two-character separator ||, the lone | after a is followed by b rather than a
        // second |. It therefore stays in the value, and reading stops at the final ||.
        assertEquals("a|b", o.readAsString(new ByteArrayInputStream(cp297("a|b||")), "Cp297", cp297("||")));
    }

    @Test
    public void textRecordWritesAndReadsItsFields()
    {
        Line line = new Line();
        line.code = "AB";
        line.qty = 42;
        line.first = "x";
        line.second = "yz";
        // Same layout as Order but on text: AB padded to 5, 42 as 0042, then x and yz, each ended
        // by |.
        assertEquals("AB   0042x|yz|", line.write());

        Line back = new Line();
        back.read("AB   0042x|yz|");
        assertEquals("AB", back.code);
        assertEquals(42, back.qty);
        assertEquals("x", back.first);
        assertEquals("yz", back.second);
    }

    @Test
    public void textRecordRules()
    {
        Line line = new Line();
        line.code = "ABCDEF";
        try {
            line.write();
            fail("too long");
        } catch (OutOfBoundsException expected) {
        }
        // Input that ends in the code field, or whose last field lacks its |, must throw
        // OutOfBoundsException.
        for (String bad : new String[] {"AB", "AB   0042x|yz"}) {
            try {
                new Line().read(bad);
                fail(bad);
            } catch (OutOfBoundsException expected) {
            }
        }
    }

    @Test
    public void cicsRecordFramesRequestAndReadsResponse() throws IOException
    {
        Order response = new Order();
        CicsRecord rec = new CicsRecord(order("AB", 42, "hi"), response);
        rec.setService("SRV");
        rec.setUser("USR");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        rec.write(out);
        // A 32-character header comes before the request record: 01, then the service padded to 8,
        // then 030000, then the user padded to 16.
        assertArrayEquals(cp297("01SRV     030000USR             AB   0042hi|42|"), out.toByteArray());

        // The six characters after 01 are the return code. With 000000 the text after the
        // 32-character header is parsed into the response record.
        rec.read(new ByteArrayInputStream(cp297("01000000" + " ".repeat(24) + "CD   0007ok|7|")));
        assertEquals("CD", response.code);
        assertEquals(7, response.qty);
        assertEquals("ok", response.note);
    }

    @Test
    public void cicsRecordReadsErrors() throws IOException
    {
        CicsRecord rec = new CicsRecord(null, new Order());
        // A non-zero code, 123 here, becomes the return code, and the text after the header
        // becomes the return message with its trailing spaces trimmed.
        rec.read(new ByteArrayInputStream(cp297("01000123" + " ".repeat(24) + "NO SUCH ACCOUNT   ")));
        assertEquals(123, rec.getReturnCode());
        assertEquals("NO SUCH ACCOUNT", rec.getReturnMessage());

        // When the six code characters, ABCDEF, are not a number, the return code is -1 and the
        // whole input becomes the message.
        rec.read(new ByteArrayInputStream(cp297("01ABCDEF" + "DOWN")));
        assertEquals(-1, rec.getReturnCode());
        assertEquals("01ABCDEFDOWN", rec.getReturnMessage());

        try {
            // Input shorter than the header's start ends in EOFException rather than in a return
            // code.
            rec.read(new ByteArrayInputStream(cp297("010")));
            fail("header cut short");
        } catch (EOFException expected) {
        }
    }

    @Test
    public void imsRecordFramesRequestAndReadsResponse() throws IOException
    {
        Order request = order("AB", 42, "hi");
        Order response = new Order();
        ImsRecord rec = new ImsRecord(request, response);
        rec.setIntrcd("TRX1");
        rec.setService("SRV");
        rec.setUser("USR");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        rec.write(out);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // The 4-byte prefix carries the total length, counting itself: 5 for TRX1 padded to 5,
        // plus 4, plus 32 for the header, plus request.size(), which is 15 for this order, giving
        // 56.
        expected.write(new byte[] {0, (byte) (5 + 4 + 32 + request.size()), 0, 0});
        expected.write(cp297("TRX1 01SRV     032000USR             AB   0042hi|42|"));
        assertArrayEquals(expected.toByteArray(), out.toByteArray());

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        // Here 50 = 4 + 32 + the 14 characters of the response record.
        reply.write(new byte[] {0, 50, 0, 0});
        reply.write(cp297("01000000" + " ".repeat(24) + "CD   0007ok|7|"));
        rec.read(new ByteArrayInputStream(reply.toByteArray()));
        assertEquals("CD", response.code);
        assertEquals("ok", response.note);

        reply.reset();
        reply.write(new byte[] {0, 40, 0, 0});
        reply.write(cp297("01000042" + " ".repeat(24) + "LOCKED"));
        rec.read(new ByteArrayInputStream(reply.toByteArray()));
        assertEquals(42, rec.getReturnCode());
        assertEquals("LOCKED", rec.getReturnMessage());

        try {
            // Only three of the four prefix bytes are present, so reading must end in
            // EOFException.
            rec.read(new ByteArrayInputStream(new byte[] {0, 40, 0}));
            fail("ZZ cut short");
        } catch (EOFException cutShort) {
        }
    }

    @Test
    public void nullProxiesHandBackTheOutObject() throws Exception
    {
        Order out = new Order();
        Line textOut = new Line();
        // Each null proxy, whether created directly or from getDefaultProxy, must return the very
        // out object passed in.
        assertSame(out, new NullStreamableProxy().execute(null, "SRV", new Order(), out));
        assertSame(out, NullStreamableProxy.getDefaultProxy().execute(null, "SRV", new Order(), out, "TCP"));
        assertSame(textOut, new NullStringableProxy().execute(null, "SRV", new Line(), textOut));
        assertSame(textOut, NullStringableProxy.getDefaultProxy().execute(null, "SRV", new Line(), textOut, "TCP"));
    }
}
