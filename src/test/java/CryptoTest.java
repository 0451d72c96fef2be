/*
 * Checks that coding with a password changes a string and that decoding restores it, that newlines
 * pass through, and how passwords are converted.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CryptoTest {

	@Test
	public void testCodeDecode() {
		Crypto.CryptInit("123456");
		String coded = Crypto.CodeString("@01*440100");
		assertNotEquals("@01*440100", coded);
		Crypto.DecodeByte((byte)'x');
		// After a stray DecodeByte, CryptOutReset must leave DecodeString able to restore the
		// text.
		Crypto.CryptOutReset();
		assertEquals("@01*440100", Crypto.DecodeString(coded));
	}

	@Test
	public void testNewlineAndPassword() {
		Crypto.CryptInit("123456");
		String coded = Crypto.CodeString("ab\nab");
		assertEquals('\n', coded.charAt(2));
		// Coding restarts after a newline, so "ab" codes the same on both sides of it.
		assertEquals(coded.substring(0,2), coded.substring(3));

		assertEquals(0, Crypto.ConvertPassword(0));
		assertEquals((21<<15)|(17<<10)|(15<<5)|31, Crypto.ConvertPassword(31|(2<<5)));
	}
}
