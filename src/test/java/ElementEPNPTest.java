/*
 * Tests how ElementEPNP builds request strings and hands answers back. The test class is itself
 * the DataMem, so ProcessData stores the last callback's arguments in fields for the asserts.
 * element builds an item on PLC 1 with a type length and an address, and write turns it into a
 * write of a value.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ElementEPNPTest implements DataMem {
	int index;
	long dataBIN;
	boolean valid;
	String epnp;

	public void ProcessData(int index, long dataBIN, boolean valid, String epnp) {
		this.index=index; this.dataBIN=dataBIN; this.valid=valid; this.epnp=epnp;
	}

	ElementEPNP element(int typelen, int memaddr) {
		ElementEPNP element = new ElementEPNP(this);
		element.epnptypelen = typelen;
		element.pointer.plc = 1;
		element.pointer.memaddr = memaddr;
		return element;
	}

	ElementEPNP write(ElementEPNP element, long dataBIN) {
		element.direction = DataMem.DIRECTION.WriteData;
		element.dataBIN = dataBIN;
		return element;
	}

	String all(ElementEPNP element) {
		return element.GetEPNP(ElementEPNP.EPNPPART.epnpAll);
	}

	@Test
	public void testGetEPNP() {
		ElementEPNP element = element(8, 0x100);
		// A read is the "@01" PLC part, "*", then the request part. A write changes the request
		// code and appends the value as hex, which the part selectors return separately.
		assertEquals("@01*400100", all(element));
		write(element, 0x2A);
		assertEquals("@01*4101002A", all(element));
		assertEquals("@01", element.GetEPNP(ElementEPNP.EPNPPART.epnpPLC));
		assertEquals("410100", element.GetEPNP(ElementEPNP.EPNPPART.epnpDotaz));
		assertEquals("2A", element.GetEPNP(ElementEPNP.EPNPPART.epnpData));
	}

	@Test
	public void testSetValid() {
		ElementEPNP element = element(8, 0x100);
		element.index = 3;
		// setValid splits the trailing "2A" off as 42 and passes the request without it, with this
		// element's index.
		element.setValid("@01*4001002A");
		assertEquals(3, index);
		assertEquals(42, dataBIN);
		assertTrue(valid);
		assertEquals("@01*400100", epnp);
		// setUnvalid still parses the data but reports valid as false.
		element.setUnvalid("@01*40010005", false);
		assertEquals(5, dataBIN);
		assertFalse(valid);
	}

	@Test
	public void testHexStringToByteArray() {
		assertArrayEquals(new byte[] {0x0A, (byte)0xFF}, ElementEPNP.hexStringToByteArray("0AFF"));
	}

	@Test
	public void testFw400() {
		// IsFw400 is static, so the finally block resets it to keep other tests on the default
		// form.
		ElementEPNP.IsFw400 = true;
		try {
			assertEquals("@01*2E0000123481", all(element(16, 0x1234)));
			assertEquals("@01*2F000012344105", all(write(element(8, 0x1234), 5)));
			ElementEPNP bit = write(element(-1, 0x1234), 1);
			bit.epnpbitmask = 0x4;
			assertEquals("@01*2F000012340A", all(bit));
		} finally {
			ElementEPNP.IsFw400 = false;
		}
	}

	@Test
	public void testOtherFw() {
		// Depending on type and address, a request may lack the "@01" prefix, as these expected
		// strings show.
		assertEquals("*160120", all(element(16, 192)));
		assertEquals("*1B010100000001", all(write(element(32, 1540), 1)));
		ElementEPNP bit = element(-1, 528);
		bit.epnpbitmask = 0x1;
		assertEquals("*180140", all(bit));
		bit = element(-1, 512);
		bit.epnpbitmask = 0x4;
		assertEquals("@01*500002", all(bit));
		bit.pointer.memaddr = 0x100;
		assertEquals("@01*2C0100000100", all(bit));
		assertEquals("@01*33000001000401", all(write(bit, 1)));
		// An address above 0xFFFF switches a byte read to the longer "2C" form.
		assertEquals("@01*2C0100010000", all(element(8, 0x10000)));
		// An unset address (-1) and a write value too big for a byte both give an empty request.
		assertEquals("", all(element(8, -1)));
		assertEquals("", all(write(element(8, 0x100), 0x100)));
	}

	@Test
	public void testAnswers() {
		ElementEPNP element = element(8, 0x100);
		// With no answer, setUnvalid sets dataBIN to 0xFE or 0xFF depending on the flag.
		element.setUnvalid(null, true);
		assertEquals(0xFE, dataBIN);
		element.setUnvalid(null, false);
		assertEquals(0xFF, dataBIN);
		// An answer with no data bytes reads as 0.
		element.setValid("@01*400100");
		assertEquals(0, dataBIN);
		ElementEPNP bit = element(-1, 0x100);
		bit.epnpbitmask = 0x4;
		// With mask 0x4 and data FF, dataBIN comes back as 4, the masked bit only.
		bit.setValid("@01*2C0100000100FF");
		assertEquals(4, dataBIN);
	}
}
