/**
 * Data item of the calling program: ElementEPNP hands it the PLC's answer.
 */
public interface DataMem {
	/**
	 * Callback contract: ElementEPNP passes the item index, decoded value, validity flag and
	 * request string; the enum separates reads from writes.
	 */
	enum DIRECTION { ReadData, WriteData };

	void ProcessData(int index, long dataBIN, boolean valid, String epnp);
}
