/* Part of the server stand-in: writes replies as JSON and reads JSON that the app sends in a parameter. */
package growupserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Json {

	public static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(value, out);
		return out.toString();
	}

	private static void write(Object value, StringBuilder out) {
		if (value == null) {
			out.append("null");
		} else if (value instanceof Map) {
			out.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (!first) {
					out.append(',');
				}
				first = false;
				quote(String.valueOf(entry.getKey()), out);
				out.append(':');
				write(entry.getValue(), out);
			}
			out.append('}');
		} else if (value instanceof Collection) {
			out.append('[');
			boolean first = true;
			for (Object item : (Collection<?>) value) {
				if (!first) {
					out.append(',');
				}
				first = false;
				write(item, out);
			}
			out.append(']');
		} else if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			// A whole Double or Float below 1e15 in size is written without a fraction, so 2.0
			// becomes "2" and 2.5 stays "2.5"; a reader on the other side gets an integer for such
			// values.
			out.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d));
		} else if (value instanceof Number || value instanceof Boolean) {
			out.append(value);
		} else {
			quote(value.toString(), out);
		}
	}

	private static void quote(String s, StringBuilder out) {
		out.append('"');
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': out.append("\\\""); break;
			case '\\': out.append("\\\\"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '\t': out.append("\\t"); break;
			default:
				if (c < 0x20) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
		}
		out.append('"');
	}

	/** Parses JSON text into Map, List, String, Long, Double, Boolean or null. */
	public static Object parse(String text) {
		Json parser = new Json(text);
		Object value = parser.value();
		parser.space();
		if (parser.pos != text.length()) {
			throw new IllegalArgumentException("trailing text at " + parser.pos);
		}
		return value;
	}

	private final String text;
	private int pos;

	private Json(String text) {
		this.text = text;
	}

	private void space() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private Object value() {
		space();
		if (pos >= text.length()) {
			throw new IllegalArgumentException("unexpected end");
		}
		char c = text.charAt(pos);
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			pos++;
			space();
			if (text.charAt(pos) == '}') {
				pos++;
				return map;
			}
			while (true) {
				space();
				String key = (String) value();
				space();
				expect(':');
				map.put(key, value());
				space();
				if (text.charAt(pos++) == '}') {
					return map;
				}
			}
		}
		if (c == '[') {
			List<Object> list = new ArrayList<Object>();
			pos++;
			space();
			if (text.charAt(pos) == ']') {
				pos++;
				return list;
			}
			while (true) {
				list.add(value());
				space();
				if (text.charAt(pos++) == ']') {
					return list;
				}
			}
		}
		if (c == '"') {
			StringBuilder s = new StringBuilder();
			pos++;
			while (text.charAt(pos) != '"') {
				char ch = text.charAt(pos++);
				if (ch == '\\') {
					char e = text.charAt(pos++);
					switch (e) {
					case 'n': s.append('\n'); break;
					case 't': s.append('\t'); break;
					case 'r': s.append('\r'); break;
					case 'b': s.append('\b'); break;
					case 'f': s.append('\f'); break;
					case 'u': s.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16)); pos += 4; break;
					default: s.append(e);
					}
				} else {
					s.append(ch);
				}
			}
			pos++;
			return s.toString();
		}
		if (text.startsWith("true", pos)) {
			pos += 4;
			return Boolean.TRUE;
		}
		if (text.startsWith("false", pos)) {
			pos += 5;
			return Boolean.FALSE;
		}
		if (text.startsWith("null", pos)) {
			pos += 4;
			return null;
		}
		int start = pos;
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
			pos++;
		}
		String number = text.substring(start, pos);
		if (number.isEmpty()) {
			throw new IllegalArgumentException("bad JSON at " + start);
		}
		// Only a plain optional minus and digits give a Long, so "42" parses to 42L while "42.0"
		// or "4e1" give a Double.
		if (number.matches("-?\\d+")) {
			return Long.parseLong(number);
		}
		return Double.parseDouble(number);
	}

	private void expect(char c) {
		if (text.charAt(pos++) != c) {
			throw new IllegalArgumentException("expected " + c + " at " + (pos - 1));
		}
	}
}
