/*
 * Loads a two-item memory format from inline properties and builds one DataMemFormat per item, all
 * sharing one MyBase. It then builds a read request for PLC 1 and codes and decodes it. A sample
 * answer goes back through setValid, which calls ProcessData here, and the word item turns 21.5
 * into a write request.
 */
import java.io.StringReader;
import java.util.Properties;

/**
 * Example caller: loads two memory formats, reads a word from PLC 1 over the coded line
 * and writes a value back.
 */
public class Example implements DataMem {
	DataMemFormat[] formaty;

	public void ProcessData(int index, long dataBIN, boolean valid, String epnp) {
		// valid is checked first, so an unvalid answer never reaches conversion; a failed
		// BinNaReal also prints the raw value.
		if (valid && formaty[index].BinNaReal(dataBIN))
			System.out.println("polozka " + index + ": " + formaty[index].getReal() + " (" + epnp + ")");
		else
			System.out.println("polozka " + index + ": chyba " + dataBIN + " (" + epnp + ")");
	}

	public static void main(String[] args) throws Exception {
		Properties properties = new Properties();
		properties.load(new StringReader(
			"teplota_fmem=count=2\n" +
			"teplota_fmem0=type=word;predef=temp_micropel\n" +
			"teplota_fmem1=type=byte;unsigned\n"));
		int polozek = DataMemFormat.getPolozekStruktury(properties, "teplota");
		System.out.println("struktur: " + DataMemFormat.getPocetStruktur(properties, "teplota") + ", polozek: " + polozek);

		MyBase base = new MyBase();
		Example example = new Example();
		// One format per item; element.index picks the entry, so it must stay below polozek.
		example.formaty = new DataMemFormat[polozek];
		for (int i = 0; i < polozek; i++) {
			example.formaty[i] = new DataMemFormat(base);
			example.formaty[i].LoadParameters(properties, "teplota", i);
		}

		ElementEPNP element = new ElementEPNP(example);
		element.index = 0;
		element.epnptypelen = 16;
		element.pointer.plc = 1;
		element.pointer.memaddr = 0x0100;
		String epnp = element.GetEPNP(ElementEPNP.EPNPPART.epnpAll);
		// CryptInit must run before CodeString and DecodeString, since they use the key it sets.
		Crypto.CryptInit("123456");
		String coded = Crypto.CodeString(epnp);
		System.out.println("prikaz: " + epnp + ", zakodovany: " + coded + ", dekodovany: " + Crypto.DecodeString(coded));

		element.setValid(epnp + "0BA6");	// 25.0 stupnu

		DataMemFormat format = example.formaty[0];
		if (format.RealNaBin(21.5)) {
			element.dataBIN = format.getBin();
			element.direction = DataMem.DIRECTION.WriteData;
			System.out.println("zapis 21.5: " + element.GetEPNP(ElementEPNP.EPNPPART.epnpAll));
		}
		// This prints only when RealNaBin rejects the value; errormsg then holds the reason.
		if (!format.RealNaBin(4000))
			System.out.println("zapis 4000: " + format.errormsg);
	}
}
