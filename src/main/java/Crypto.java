/**
 * Implements a symmetric XOR byte scrambler whose state is all static, so one key serves the whole
 * program. CryptInit must run first: it allocates the four-entry key table, resets both counters
 * and derives the key from a decimal password through ConvertPassword and ConvertCipher. CodeByte
 * and DecodeByte share the key but keep separate positions, XORinCnt and XORoutCnt. Each position
 * cycles 0..3 and restarts after CR or LF, so both ends stay in step line by line. Bytes below
 * 0x20, CR and LF included, pass unchanged.
 */
public class Crypto {

	protected static byte[] XOR4;
	protected static byte XORinCnt;
	protected static byte XORoutCnt;

	/**
	 * Convert the cipher to byte values.
	 */	
	protected static void ConvertCipher(String pass6)
	{
		int pass6bin;
		
		pass6bin = Integer.parseInt(pass6);
		pass6bin = ConvertPassword(pass6bin);
		// Splits the low 20 bits into four 5-bit key entries, filling XOR4 from index 3 down; e.g.
		// 1057 gives XOR4 = {0,1,1,1}.
		for(int i=0; i<4; i++) {
			XOR4[3-i] = (byte)(0x1f & pass6bin);
			pass6bin >>= 5;
		}
	}

	public static byte CodeByte(byte input) {
		// Only the low 7 or 5 bits are flipped, so the byte's class (high, printable, control) is
		// preserved and the same routine decodes it.
		if ((input & 0x80) != 0)
			input ^= (XOR4[XORinCnt]&0x7f);
		else if ((input & 0x60) != 0)
			input ^= (XOR4[XORinCnt]&0x1f);
	
		if ((input == 0x0A) || (input == 0x0D)) {	/* \r \n */
			XORinCnt = 0;
		} else {
			XORinCnt = (byte)((XORinCnt + 1) & 3);
		}
		return (input);
	}
	
	protected static byte DecodeByte(byte input) {
		
		if ((input & 0x80) != 0)
			input ^= (XOR4[XORoutCnt]&0x7f);
		else if ((input & 0x60) != 0)
			input ^= (XOR4[XORoutCnt]&0x1f);
	
		if ((input == 0x0A) || (input == 0x0D)) {	/* \r \n */
			XORoutCnt = 0;
		} else {
			XORoutCnt = (byte)((XORoutCnt + 1) & 3);
		}
		return (input);
	}
	
	public static String CodeString(String input)
	{
		String output = "";
		int count = 0;
		
		while (count < input.length()) {
			output = output + (char)(CodeByte((byte)input.charAt(count++)));
		}
		return output;
	}

	
	public static String DecodeString(String input)
	{
		String output = "";
		int count = 0;
		
		System.out.println("length:" + input.length() );

		boolean longInput = false;
		if(input.length()>2000) { System.out.println(input); longInput=true; }

		while (count < input.length()) {
			output = output + (char)(DecodeByte((byte)input.charAt(count++)));
			if(longInput) System.out.println(output);
		}
		XORoutCnt = 0;
		return output;
	}
	


	/**
	 * Initialize the (de)crypter.
	 */	
	public static void CryptInit(String password)
	{
		XOR4 = new byte[4];
		XORinCnt = 0;
		XORoutCnt = 0;
		ConvertCipher(password);
	}


	/**
	 * Reset the output stream.
	 */	
	public static void CryptOutReset()
	{
		XORoutCnt = 0;
	}


	/**
	 * Encode the password.
	 */
	public static int ConvertPassword(int in)
	{
		char[] pbyte;
		
		if (in == 0) return 0;
		pbyte = new char[4];
		for (char i=0; i<4; i++) {
		    pbyte[i] = (char)(in & 0x1f);
			in >>= 5;
			// A 5-bit group below 3 is raised by 9+4*i; e.g. in=1 gives groups 10,13,17,21 from
			// the lowest up.
			if (pbyte[i] < 3)
			    pbyte[i] += 9 + 4 * i;
		}
		for (char i=0; i<4; i++) {
			in <<= 5;
			in |= pbyte[3-i];
		}
		return in;
	}


};
