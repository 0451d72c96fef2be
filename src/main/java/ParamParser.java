/*
 * Splits a line on ";" into a name-to-value map once, in the constructor, then answers lookups by
 * name. Missing names read as an empty string, and numeric reads fall back to a default.
 */
import java.util.HashMap;

/**
 * Parses one format line: items separated by ";", each "name=value" or a bare name (a flag).
 */
public class ParamParser {
	private HashMap<String,String> params = new HashMap<String,String>();

	public ParamParser(String param) {
		for (String item : param.split(";")) {
			item = item.trim();
			// Skips empty items, so "a;;b" or a trailing ";" adds nothing.
			if (item.isEmpty()) continue;
			int rovnase = item.indexOf('=');
			// A bare flag gets an empty value so isParamExists still finds it. Only the first "="
			// splits, so "a=b=c" gives "b=c", and a repeated name keeps its last value.
			if (rovnase<0) params.put(item, "");
			else params.put(item.substring(0,rovnase).trim(), item.substring(rovnase+1).trim());
		}
	}

	public boolean isParamExists(String name) {
		return params.containsKey(name);
	}

	public String getString(String name) {
		String value = params.get(name);
		return (value==null) ? "" : value;
	}

	/**
	 * The value as a decimal or 0x-hex number, def when missing or not a number.
	 */
	public int getValue(String name, int def) {
		String value = getString(name);
		try {
			// A missing value is "", which throws and returns def. Hex is parsed as long and then
			// cast, so 0xFFFFFFFF becomes -1.
			if (value.startsWith("0x") || value.startsWith("0X"))
				return (int) Long.parseLong(value.substring(2), 16);
			return Integer.parseInt(value);
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	/**
	 * The cast narrows, so a value above 32767 wraps instead of falling back to def.
	 */
	public short getValue(String name, short def) {
		return (short) getValue(name, (int) def);
	}
}
