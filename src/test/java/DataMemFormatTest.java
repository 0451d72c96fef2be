/*
 * Tests DataMemFormat by loading lines keyed "<name>_fmem<i>" from properties, then converting raw
 * values to reals and back. The format helper loads one line as item 0 of "f" and fails the test
 * if loading fails. real chains format with a single BinNaReal.
 */
import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.Properties;

import org.junit.Test;

public class DataMemFormatTest {
	MyBase base = new MyBase();

	DataMemFormat format(String line) throws Exception {
		Properties properties = new Properties();
		properties.load(new StringReader("f_fmem0=" + line));
		DataMemFormat dmf = new DataMemFormat(base);
		assertTrue(dmf.LoadParameters(properties, "f", 0));
		return dmf;
	}

	@Test
	public void testLoadParameters() throws Exception {
		Properties properties = new Properties();
		// Spaces around ";" are trimmed, "unsigned" is a bare flag, and offset may be negative.
		properties.load(new StringReader("t_fmem=count=2\nt_fmem0=type=byte\nt_fmem1= type=word ; dec=1 ; unsigned ; offset=-5\n"));
		assertEquals(2, DataMemFormat.getPocetStruktur(properties, "t"));
		assertEquals(2, DataMemFormat.getPolozekStruktury(properties, "t"));
		DataMemFormat dmf = new DataMemFormat(base);
		assertTrue(dmf.LoadParameters(properties, "t", 1));
		// The asserts read the copy, so the copy constructor must carry every parsed field.
		DataMemFormat copy = new DataMemFormat(dmf, base);
		assertEquals(16, copy.typelen);
		assertEquals(1, copy.decimal);
		assertFalse(copy.signed);
		assertEquals(-5, copy.offset);
		// No t_fmem2 line exists, so loading item 2 fails.
		assertFalse(dmf.LoadParameters(properties, "t", 2));
	}

	@Test
	public void testBinNaReal() throws Exception {
		DataMemFormat dmf = format("type=word;dec=1");
		// With dec=1, raw 100 reads as 10.0; 0xFFF6 is signed -10 in 16 bits, so it reads as -1.0.
		dmf.BinNaReal(100);
		assertEquals(10.0, dmf.getReal(), 0);
		dmf.BinNaReal(0xFFF6);
		assertEquals(-1.0, dmf.getReal(), 0);
	}

	@Test
	public void testRealNaBin() throws Exception {
		DataMemFormat dmf = format("type=word;dec=1");
		assertTrue(dmf.RealNaBin(12.5));
		assertEquals(125, dmf.getBin());
		// 4000 with one decimal needs raw 40000, above the signed word maximum 32767, so it is
		// rejected.
		assertFalse(dmf.RealNaBin(4000));
		assertTrue(dmf.errormsg.contains("min(-32768), max(32767)"));
	}

	double real(String line, long dataBIN) throws Exception {
		DataMemFormat dmf = format(line);
		dmf.BinNaReal(dataBIN);
		return dmf.getReal();
	}

	@Test
	public void testFormats() throws Exception {
		assertEquals(25.0, real("type=word;predef=temp_micropel", 2982), 1e-9);
		assertEquals(-1.5, real("type=word;unsigned;predef=temp_deditrich", 32783), 1e-9);
		assertEquals(25.0, real("type=byte;unsigned;predef=hex_deditrich", 0x25), 0);
		// 0xF7 AND 0x30 is 0x30, and shifting right by 4 gives 3.
		assertEquals(3.0, real("type=byte;bitsubsetAND=0x30;bitsubsetPOSUN=4", 0xF7), 0);
		assertEquals(1.5, real("type=float", Float.floatToIntBits(1.5f)), 0);
		// A bit item reads 1 when its mask bit is set.
		assertEquals(1.0, real("type=bit;bitmask=0x80", 0x80), 0);
		// unsigned keeps raw 200 from reading as -56.
		assertEquals(200.0, real("type=byte;unsigned", 200), 0);
	}

	@Test
	public void testRealNaBinTypes() throws Exception {
		DataMemFormat dmf = format("type=byte");
		// A signed byte stores -1 as its two's-complement 255.
		assertTrue(dmf.RealNaBin(-1));
		assertEquals(255, dmf.getBin());
		dmf = format("type=float");
		assertTrue(dmf.RealNaBin(-2.0));
		// A float goes out as its 32-bit pattern, masked so the long stays positive.
		assertEquals(Float.floatToIntBits(-2.0f) & 0xFFFFFFFFL, dmf.getBin());
		dmf = format("type=word;unsigned;predef=temp_deditrich");
		assertTrue(dmf.RealNaBin(-1.5));
		assertEquals(32783, dmf.getBin());
		dmf = format("type=byte;unsigned");
		// An unsigned byte rejects negatives, and the message names the 0 to 255 range.
		assertFalse(dmf.RealNaBin(-1));
		assertTrue(dmf.errormsg.contains("min(0), max(255)"));
	}
}
