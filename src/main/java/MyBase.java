/**
 * Parent of the data formats: prints their numbers.
 */
public class MyBase {
	/**
	 * Gives every data format that shares this base one printer.
	 */
	public DataFormatPrint dataFormatPrint = new DataFormatPrint();
}
