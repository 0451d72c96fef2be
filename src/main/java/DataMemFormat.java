/*
 * Converts between raw device integers and scaled engineering values, using a format read from
 * Properties. LoadParameters parses one numbered "<key>_fmem<n>" entry with ParamParser into
 * width, decimals, offset, sign, mask and special flags. RealNaBin turns a user value into bin and
 * reports range failures through errormsg. BinNaReal turns a raw value into real. The copy
 * constructor duplicates every setting, so a loaded format can be reused by another parent.
 */
import java.util.Properties;

public class DataMemFormat extends DataBase {
	private double real;
	private long bin;
	
	/**
	 * Bit width of the raw value; -1 marks a single bit addressed through bitmask.
	 */
	byte typelen;
	int bitmask;
	boolean signed;
	byte decimal, bitsubsetPOSUN;
	short offset;
	boolean isFloat,isBitsubset,isTempDeDitrich,isHexDeDitrich;
	int bitsubsetAND;
	
	String errormsg;
		
	public DataMemFormat(MyBase parentBase) {
		super(parentBase);
		decimal=0;
		offset=0;
		typelen=8;
		signed=false;
		isFloat=false; isBitsubset=false; isTempDeDitrich=false; isHexDeDitrich=false;
		bitsubsetAND=-1;
		bitsubsetPOSUN=0;
		bitmask=-1;
		
	}
	
	public DataMemFormat(DataMemFormat dmf, MyBase parentBase) {
		super(parentBase,dmf.isloadedfromfile);
		this.decimal=dmf.decimal;
		this.offset=dmf.offset;
		this.typelen=dmf.typelen;
		this.signed=dmf.signed;
		this.isFloat=dmf.isFloat;
		this.isBitsubset=dmf.isBitsubset;
		this.bitsubsetAND=dmf.bitsubsetAND;
		this.bitsubsetPOSUN=dmf.bitsubsetPOSUN;
		this.isTempDeDitrich=dmf.isTempDeDitrich;
		this.isHexDeDitrich=dmf.isHexDeDitrich;
		this.bitmask=dmf.bitmask;
	}
	
	static public int getPolozekStruktury(Properties properties,String klic) {
		int i=0;
		while (properties.getProperty(klic + "_fmem" + String.valueOf(i))!=null)	i++;
		return i;
	}
	
	static public int getPocetStruktur(Properties properties,String klic) {
		String param;
		if((param = properties.getProperty(klic+"_fmem"))!=null) {
			ParamParser pp = new ParamParser(param);
			return pp.getValue("count",0);
		}
		return 0;
	}

	public boolean LoadParameters(Properties properties,String klic, int indexStruktury) {
		String param;
		if( (param = properties.getProperty(klic+"_fmem"+String.valueOf(indexStruktury)))!=null) {
			ParamParser pp = new ParamParser(param);

			decimal = (byte) pp.getValue("dec",0);
			// Values are signed unless the parameter string contains the "unsigned" flag.
			signed = !pp.isParamExists("unsigned");
			offset = 0;
			isFloat=false; isBitsubset=false; isTempDeDitrich=false; isHexDeDitrich=false;
			
			String stringtype = pp.getString("type");
			// An unknown type string leaves typelen as it was before this call.
			if(stringtype.compareTo("bit")==0) typelen=-1;
			if(stringtype.compareTo("byte")==0) typelen=8;
			if(stringtype.compareTo("word")==0) typelen=16;
			if(stringtype.compareTo("long")==0) typelen=32;

			if(stringtype.compareTo("float")==0) { isFloat=true; typelen=32; }

			bitmask = pp.getValue("bitmask", (byte) -1);
			offset = pp.getValue("offset",(short)0);
			bitsubsetAND = pp.getValue("bitsubsetAND", 0);
			if(bitsubsetAND>0) {
				isBitsubset=true;
				bitsubsetPOSUN = (byte) pp.getValue("bitsubsetPOSUN",0);
			}
			
			String predef = pp.getString("predef");
			// A predef is applied last and overrides the parsed dec and offset values.
			if(predef.compareTo("temp_micropel")==0) { decimal=1; offset= -2732; }
			if(predef.compareTo("temp_deditrich")==0) { isTempDeDitrich=true; }
			if(predef.compareTo("hex_deditrich")==0) { isHexDeDitrich=true; }
			return true;
		}
		return false;
	}

	public double getReal() {return real;}

	public long getBin() {return bin;}
	
	public boolean RealNaBin(double realvalue) {
		if(isFloat) {
			float fl= (float)realvalue;
			int pom = Float.floatToIntBits(fl);
			// Maps negative float bit patterns to their unsigned 32-bit value, 2^32 + pom; e.g.
			// -0.0f (0x80000000) becomes 2147483648.
			if(pom<0) {
				this.bin = 4294967296L - 2; 
				this.bin += pom+2;
			} else {
				this.bin = pom;
			}
			return true;
		}
		
		if(isTempDeDitrich) {
			realvalue *= 10.0D;
			if(realvalue<0D) {
				// A negative temperature is stored as 32768 plus its magnitude in tenths; e.g.
				// -1.5 becomes -15 and then 32783.
				realvalue = 32768.D - realvalue;
			}			
		} else {
			// Scales, then removes the offset; e.g. dec 1, offset -2732 and 25.0 give 250 + 2732 =
			// 2982.
			double rady = Math.pow(10.0D, this.decimal);
			realvalue *= rady;
			realvalue -=  this.offset;
		}
		
		double min,max;
		if(this.signed) {
			min=Tool.MinSigned(this.typelen);
			max=Tool.MaxSigned(this.typelen);
		} else {
			min=0;
			max= Tool.Max(this.typelen)-1;
		}
			
		if( (realvalue<min) || (realvalue>max) ) {
			String tmin = this.getParentBase().dataFormatPrint.RealNaText(min);
			String tmax = this.getParentBase().dataFormatPrint.RealNaText(max);
			this.errormsg=
				String.format("Překročeny meze pro použitý typ:\n min(%s), max(%s)", 
				tmin, tmax );
			System.out.println("Chyba konverze čísla:" + this.errormsg);
			return false;
		}
			
		double binmaxvalue= Tool.Max(this.typelen);
		
		if (realvalue<0) {
			if(!this.signed) {
				this.errormsg="Nelze zadat záporné číslo do neznaménkového typu.";
				System.out.println("Chyba konverze čísla:" + this.errormsg);
				return false;
			}
			// A negative signed value is wrapped into its unsigned raw form by adding
			// Tool.Max(typelen).
			realvalue += binmaxvalue;
		}
		
		this.bin= Math.round(realvalue);
		
		if( (this.bin<0) || (this.bin>binmaxvalue) )
		{
			this.errormsg=String.format("hodnota(%f),delka typu(%d)", realvalue, this.typelen);
			System.out.println("Interni chyba konverze čísla:" + this.errormsg);
			return false;
		}
		
		return true;
	}
		
	public boolean BinNaReal(long dataBIN) {
		if(isFloat) {
			this.real = Float.intBitsToFloat((int)dataBIN);
		} else
		if(isBitsubset) {
			dataBIN &= bitsubsetAND;
			dataBIN >>= bitsubsetPOSUN;
			this.real = dataBIN;
		} else
		if(isTempDeDitrich) {
			// Reverses the temperature encoding: 32783 gives -15 and then -1.5.
			this.real = (dataBIN>32768) ? (0-dataBIN+32768) : dataBIN;
			this.real /= 10D;
		} else {
			long maxvalue = 0;
			long znamenkovecislo;
		
			// special handling of 1 bit
			if((this.typelen==-1)&&(dataBIN==this.bitmask))
				dataBIN=1;

			if(signed) {
				maxvalue = Tool.Max(this.typelen);
				// Raw values below half of Tool.Max(typelen) are taken as positive; larger ones
				// have Tool.Max subtracted.
				if(dataBIN < (maxvalue/2)) maxvalue=0;  // majsb je 0, cislo je kladne
			}

			znamenkovecislo = (dataBIN - maxvalue);
			// Adds the offset back before scaling; e.g. 2982 - 2732 = 250, divided by 10^1, gives
			// 25.0.
			znamenkovecislo += offset;
			this.real = znamenkovecislo / Math.pow(10.0D, this.decimal);
		}
		
		// Reads the integer's hex digits as a decimal number; e.g. 0x25 gives 25.0, while digits
		// such as "1A" throw and give 0.
		if(isHexDeDitrich) {
			long templong = (long)this.real;
			String temphex =  String.format( "%X",templong);
			try {
				this.real = Double.parseDouble(temphex);
			} catch (NumberFormatException ex) {
				this.real=0D;
			}
		}
		return true;
	}

}
