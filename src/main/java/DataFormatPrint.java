/*
 * Turns format numbers into display text, for example 25.0 as "25".
 */
import java.math.BigDecimal;

public class DataFormatPrint {
	/**
	 * The number as plain text, with no needless decimals.
	 */
	public String RealNaText(double real) {
		return BigDecimal.valueOf(real).stripTrailingZeros().toPlainString();
	}
}
