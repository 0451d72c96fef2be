/**
 * Represents one read or write request in an ASCII hex command protocol, addressed by a
 * DataMemPointer with a width, a bitmask, a direction and a raw value in dataBIN. GetEPNP builds
 * the whole command or one of its parts, and the static IsFw400 selects which command family is
 * used. When an answer arrives, setValid or setUnvalid decodes it and passes the index, value,
 * validity and rebuilt command to the parent DataMem's ProcessData. getDataFromAnswer finds the
 * data by searching for the command text that GetEPNP builds, so pointer, width, mask and
 * direction must not change between sending and receiving the answer.
 */
public class ElementEPNP {
	DataMemPointer pointer = new DataMemPointer();
	int epnptypelen=8;
	int epnpbitmask=-1;
	DataMem.DIRECTION direction = DataMem.DIRECTION.ReadData;

	public ElementEPNP(DataMem parent) {
		this.dataBIN = 0;
		this.parentDataMem = parent;
	}

	/*------------------------------------------------------------------------
     Builds the EPNP command: optional "@XX" (PLC address in HEX),
     "*", the command and, when writing, the data in HEX.
	 */
	String GetEPNP(EPNPPART part) {

		if(pointer==null) return "";
		
		String epnp,cs_plc,cs_cmd,cs_data;
		int ctrl=0xFF, pocetbitu=0, index, bitaddr=0, pocetbytu;
		cs_plc=cs_cmd=cs_data="";
		
		// A plc of -1 means the command carries no "@XX" prefix.
		if(this.pointer.plc==-1) cs_plc="";
		else
		{
			cs_plc=String.format("@%02X", this.pointer.plc); 
		}
		
		if(this.pointer.memaddr==-1) return ""; // nemuzeme stanovit command protoze nemame EPNP adresu


		/////////// FW 400
		if(IsFw400) {
			
			switch(this.epnptypelen) {
			// A bit's position (0 to 7) is taken from its mask, and a nonzero write adds 0x8; e.g.
			// mask 0x10 writing 1 gives ctrl 0x0C. The value travels inside ctrl, so no data part
			// is appended later.
			case -1: ctrl = Radix_2(this.epnpbitmask);
					if ((this.direction == DataMem.DIRECTION.WriteData) && (this.dataBIN != 0))
						ctrl |=(0x8);
					break;
			case 8: ctrl = 0x41; break;
			case 16: ctrl = 0x81; break;
			case 32: ctrl = 0xC1; break;
			default: assert(false); break;
			}
			assert(ctrl!=0xFF);

			if(direction == DataMem.DIRECTION.ReadData)
				cs_cmd=String.format("2E%08X%02X",pointer.memaddr,ctrl);
			else
				cs_cmd=String.format("2F%08X%02X",pointer.memaddr,ctrl);

		} else 
		/////////// FW other than 400
		{
			switch (this.epnptypelen)
			{
			case -1:
				if (pointer.memaddr >= 512 && pointer.memaddr <= 551)	{	/* bit range from 512 to 551 */
					// Address 512..551 maps to a bit number 0..319; e.g. memaddr 528 with mask
					// 0x04 gives 130, which lies in 128..191, so index 66 gives read command
					// "180142".
					bitaddr = 8 * (pointer.memaddr - 512) + Radix_2(this.epnpbitmask);
					if (bitaddr >= 128 && bitaddr <= 191) {
						index = bitaddr - M_INDEX_OFFSET;
						if (direction == DataMem.DIRECTION.ReadData)
							cs_cmd=String.format("1801%02X", index);
						else
							cs_cmd=String.format("1901%02X", index);
						// Commands built in this range are sent without a PLC address even if plc
						// is set.
						cs_plc="";	// no PLC address
					} else
					{
						index=bitaddr;
						assert(index>=BIT_INDEX_MIN && index<=BIT_INDEX_MAX);
						if (direction == DataMem.DIRECTION.ReadData)
							cs_cmd=String.format("50%04X",index);
						else
							cs_cmd=String.format("51%04X",index);
					}
				} else
				{
					if (direction == DataMem.DIRECTION.ReadData)
					{
						// Addresses 1..255 use the short form that carries the bitmask; other
						// addresses use a long form with an item count of 01.
						if ((pointer.memaddr>0) && (pointer.memaddr<256)) {
							cs_cmd=String.format("2A%02X%02X",pointer.memaddr,this.epnpbitmask); }
						else {
							cs_cmd=String.format("2C%02d%08X",1,pointer.memaddr);
						}
					} else
					{
						if ((pointer.memaddr>0) && (pointer.memaddr<256)) {
							cs_cmd=String.format("2B%02X%02X",pointer.memaddr,this.epnpbitmask); }
						else {
								cs_cmd=String.format("33%08X%02X",pointer.memaddr,this.epnpbitmask); }

					}
				}
				break;
			case 8:
				if (direction == DataMem.DIRECTION.ReadData) {
					// Addresses 1..65534 use the 4-digit form; 0 and larger addresses use the
					// 8-digit form with a count of 01.
					if ((pointer.memaddr>0) && (pointer.memaddr<65535)) {
						cs_cmd=String.format("40%04X",pointer.memaddr);}
					else cs_cmd=String.format("2C%02d%08X",1,pointer.memaddr);
				} else
				{
					if ((pointer.memaddr>0) && (pointer.memaddr<65535)) {
						cs_cmd=String.format("41%04X",pointer.memaddr); }
					else cs_cmd=String.format("2D%02d%08X",1,pointer.memaddr);
				}
				break;
			case 16:
				if (pointer.memaddr >= 192 && pointer.memaddr <= 255) {
					assert(epnptypelen==16);
					assert((pointer.memaddr %2)==0);
					// Maps even addresses 192..254 to indexes 32..63; e.g. 200 gives index 36.
					index = (pointer.memaddr - 128) / 2;
					if (direction == DataMem.DIRECTION.ReadData)
						cs_cmd=String.format("1601%02X", index);
					else
						cs_cmd=String.format("1701%02X", index);
					cs_plc="";	// no PLC address
				} else  {
					if (direction == DataMem.DIRECTION.ReadData) {
						if ((pointer.memaddr>0) && (pointer.memaddr<65535)) {
							cs_cmd=String.format("44%04X",pointer.memaddr); }
						else cs_cmd=String.format("2E%02d%08X",1,pointer.memaddr);
					} else {
						if ((pointer.memaddr>0) && (pointer.memaddr<65535)) {
							cs_cmd=String.format("45%04X",pointer.memaddr); }
						else cs_cmd=String.format("2F%02d%08X",1,pointer.memaddr);
					}
				}
				break;
			case 32:
				if (pointer.memaddr >= 1536 && pointer.memaddr <= 2556) {
					assert(epnptypelen==32);
					assert((pointer.memaddr %4)==0);
					// Maps addresses 1536..2556 in steps of 4 to indexes 0..255; e.g. 1600 gives
					// 16.
					index = (pointer.memaddr- 1536) / 4;
					if (direction == DataMem.DIRECTION.ReadData)
						cs_cmd=String.format("1A01%02X", index);
					else
						cs_cmd=String.format("1B01%02X", index);
					cs_plc="";	// no PLC address
				} else  {
					if (direction == DataMem.DIRECTION.ReadData) {
						if ((pointer.memaddr>0) && (pointer.memaddr<65535)) {
							cs_cmd=String.format("48%04X",pointer.memaddr); }
						else cs_cmd=String.format("30%02d%08X",1,pointer.memaddr);
					} else {
						if ((pointer.memaddr>0) && (pointer.memaddr<65535)) {
							cs_cmd=String.format("49%04X",pointer.memaddr); }
						else cs_cmd=String.format("31%02d%08X",1,pointer.memaddr);
					}
				}
				break;
			default:
				assert(false);
				break;
			}
		}

		if (direction == DataMem.DIRECTION.WriteData) {
			String textval = TransformIntToTextHex(this.dataBIN);
			// TransformIntToTextHex pads but never truncates, so a value too big for the type is
			// rejected here; e.g. 0x1FF at 8 bits gives "1FF", 2 bytes, 16 > 8, and an empty
			// command.
			pocetbytu = (textval.length()+1)/2;
			pocetbitu = this.epnptypelen;
			if (pocetbitu == -1) {
				pocetbitu = 8; /* bit type is transferred as a byte */
			}
			if( (pocetbytu*8) > pocetbitu  )
			{
				System.out.println("INTERNI CHYBA: Zapisovane cislo uz se do pozadovaneho typu nevejde");
				return "";
			}

		
			if  (!((this.epnptypelen==-1) && IsFw400)) 
				cs_data = textval;
		}

		// epnpAll joins the prefix, "*", the command and the data; the other parts return a single
		// piece.
		switch (part)
		{
		case epnpAll: epnp=cs_plc + "*" + cs_cmd+cs_data; break;
			case epnpPLC: epnp=cs_plc; break;
			case epnpDotaz: epnp=cs_cmd; break;
			case epnpData: epnp=cs_data; break;	  
			default: epnp="chybakodu";
		}
		return epnp;	 

	}
	 	 
	public void setValid(String answerEPNP) {
		String stringData;
		
		if(direction == DataMem.DIRECTION.ReadData) {
			stringData = getDataFromAnswer(answerEPNP);
			this.dataBIN = TransformTextHexToInt(stringData);
// Special handling of 1 bit integer for FW other than 400
			if( (this.epnptypelen == -1) &&
			(pointer.memaddr<=0 || pointer.memaddr>255) && (pointer.memaddr<512 || pointer.memaddr>551) && !IsFw400) {	// for direct plc addresses
				this.dataBIN &= this.epnpbitmask;	// force returned value to our bitmask
			}
			valid=true;
		} else {
			valid=true;
		}
		
		// The command is rebuilt from the current fields, so it matches the one sent only if
		// nothing was changed in between.
		parentDataMem.ProcessData(this.index,this.dataBIN,this.valid,GetEPNP(EPNPPART.epnpAll));

	}

	public void setUnvalid(String answerEPNP, boolean errorSUM) {
		if( answerEPNP!=null) {
			String stringError = getDataFromAnswer(answerEPNP);
			dataBIN = TransformTextHexToInt(stringError);
		} else { // vlastni chyba komunikace
			// With no answer, 0xFE flags a checksum error and 0xFF any other communication
			// failure.
			if(errorSUM)
				dataBIN=0xFE;
			else
				dataBIN=0xFF;
		}
		valid=false;
		parentDataMem.ProcessData(this.index,this.dataBIN,this.valid,GetEPNP(EPNPPART.epnpAll));
	}
	
	private String getDataFromAnswer(String answerEPNP) {
		String epnp;
		String stringData;
		epnp = GetEPNP(EPNPPART.epnpDotaz);
		int pozice = answerEPNP.indexOf(epnp);
		// The data is everything after the first occurrence of the command text in the answer.
		stringData = answerEPNP.substring(pozice+epnp.length());
		return stringData;
	}

	public long TransformTextHexToInt(String data) {
		long bin=0;
		
		// An empty string gives 0; any other text must be pure hex or Long.parseLong throws
		// NumberFormatException.
		if(data.isEmpty()) return bin;
	    bin = Long.parseLong(data, 16);
		return bin;
	}

	public String TransformIntToTextHex(long bin) {
		String format;
		String textval;
		int pocetbytu;
	    int pocetbitu = this.epnptypelen;
		if (pocetbitu == -1) {
			pocetbitu = 8; /* bit type is transferred as a byte */
		}
		pocetbytu = pocetbitu/8;
		// Builds a zero-padded format of two digits per byte; e.g. 16 bits gives "%04X".
		format = String.format("%d",pocetbytu*2);
		format = "%0"+format+"X";
		textval = String.format(format,bin); // primo jako textove cislo HEX
		return textval;
	}

	byte Radix_2(int num) // function to get bit position of 1 in int value
	{
		byte i = 0;
		// Returns the position of the lowest set bit among the low 8, so both 0x01 and 0 give 0.
		while (i++ < 8)
		{
			if ((num & 1)!=0)
				return (byte) (i - 1);
			num >>= 1;
		}
		return 0;
	}

	
	///////////////////////////////// deklarace
	enum EPNPPART { epnpAll, epnpPLC, epnpDotaz, epnpData };
		  
	public static byte[] hexStringToByteArray(String s) {
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        // Each pair of hex characters becomes one byte; e.g. "0AFF" gives {0x0A, (byte)0xFF}.
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
	
	/**
	 * Static, so the firmware choice applies to every element at once.
	 */
	public static boolean IsFw400=false;		
	public static final int BIT_INDEX_MIN=0;
	public static final int BIT_INDEX_MAX=319;
	public static final int M_INDEX_OFFSET=64;
	public static final int M_INDEX_MIN=0;
	public static final int M_INDEX_MAX=127;
	public static final int D_INDEX_MIN=0;
	public static final int D_INDEX_MAX=63;


	DataMem parentDataMem;
	/**
	 * Identifies this element to the parent when results are passed on through ProcessData.
	 */
	int index=-1;
	long dataBIN=0; /* binarni reprezentace dat  data ziskana ze zarizeni, nebo novy format pro uploadovani do zarizeni*/
	boolean valid=false;

}
