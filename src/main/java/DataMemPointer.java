/**
 * Memory pointer: PLC address and memory address, -1 until set.
 */
public class DataMemPointer {
	/**
	 * Callers set both fields before building a request; a memaddr of -1 gives an empty request.
	 */
	int plc=-1;
	int memaddr=-1;
}
