/*
 * Stand-in for the app's server (see CosmoServer): a tiny JSON reader and writer, so that the
 * server runs with plain java. Objects are LinkedHashMaps, arrays Lists, numbers Long or Double.
 */
package com.yk.cosmo.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes nested maps, collections and strings recursively into one StringBuilder, and parses text
 * by moving a single cursor i over s, with value() calling skip() before each token. A bare word
 * becomes a Boolean, null, a Long when it is digits with an optional leading minus, or otherwise a
 * Double.
 */
final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	/** Writes o; map keys starting with "_" (but "_id") are internal and left out, and strings starting with "/img/" or "/page/" (and "/img" itself) get base in front. */
	static String write(Object o, String base) {
		StringBuilder b = new StringBuilder();
		write(b, o, base);
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder b, Object o, String base) {
		if (o instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				if (e.getKey().startsWith("_") && !e.getKey().equals("_id")) continue;
				if (!first) b.append(',');
				first = false;
				quote(b, e.getKey());
				b.append(':');
				write(b, e.getValue(), base);
			}
			b.append('}');
		} else if (o instanceof Collection) {
			b.append('[');
			boolean first = true;
			for (Object v : (Collection<Object>) o) {
				if (!first) b.append(',');
				first = false;
				write(b, v, base);
			}
			b.append(']');
		} else if (o instanceof String) {
			String v = (String) o;
			quote(b, v.startsWith("/img/") || v.equals("/img") || v.startsWith("/page/") ? base + v : v);
		} else {
			b.append(o);
		}
	}

	private static void quote(StringBuilder b, String v) {
		b.append('"');
		for (char c : v.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		b.append('"');
	}

	static Object parse(String s) {
		return new Json(s).value();
	}

	private Object value() {
		skip();
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			i++;
			skip();
			if (s.charAt(i) == '}') { i++; return m; }
			do {
				skip();
				String k = (String) value();
				skip();
				i++; // ':'
				m.put(k, value());
				skip();
			} while (s.charAt(i++) == ',');
			return m;
		}
		if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			i++;
			skip();
			if (s.charAt(i) == ']') { i++; return l; }
			do {
				l.add(value());
				skip();
			} while (s.charAt(i++) == ',');
			return l;
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			for (i++; (c = s.charAt(i++)) != '"';) {
				if (c == '\\') {
					c = s.charAt(i++);
					if (c == 'u') { c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; }
					else if (c == 'n') c = '\n';
					else if (c == 't') c = '\t';
				}
				b.append(c);
			}
			return b.toString();
		}
		int start = i;
		while (i < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(i)) < 0) i++;
		String w = s.substring(start, i);
		if (w.equals("true") || w.equals("false")) return Boolean.valueOf(w);
		if (w.equals("null")) return null;
		return w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
	}

	private void skip() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
	}
}
