/*
 * Part of the stand-in for the outside event service library (ECI), which no registry serves:
 * evaluates a subscription expression against the properties of an event. Expressions compare
 * names (dotted), numbers, double-quoted strings and True/False with = <> < > <= >=, joined by
 * and, or and parentheses; a name the event lacks makes its comparison false.
 */
package moca.protocol.eci.server;

import moca.util.eci.EventProperties;

class Filter {

	private String text;

	private int pos = 0;

	private EventProperties properties;

	private Filter(String text, EventProperties properties) {
		this.text = text;
		this.properties = properties;
	}

	/**
	 * Throws IllegalArgumentException where the expression is not well formed.
	 */
	static boolean matches(String expression, EventProperties properties) {
		Filter filter = new Filter(expression, properties);
		boolean result = filter.orExpression();
		filter.skipSpaces();
		if (filter.pos < expression.length())
			throw filter.error();
		return result;
	}

	// Both sides are always read, so that the whole expression is parsed.
	private boolean orExpression() {
		boolean result = andExpression();
		while (acceptWord("or")) {
			boolean right = andExpression();
			result = result || right;
		}
		return result;
	}

	private boolean andExpression() {
		boolean result = primary();
		while (acceptWord("and")) {
			boolean right = primary();
			result = result && right;
		}
		return result;
	}

	private boolean primary() {
		skipSpaces();
		if (pos < text.length() && text.charAt(pos) == '(') {
			pos++;
			boolean result = orExpression();
			skipSpaces();
			if (pos >= text.length() || text.charAt(pos) != ')')
				throw error();
			pos++;
			return result;
		}
		Object left = operand();
		String operator = operator();
		Object right = operand();
		return compare(left, operator, right);
	}

	private Object operand() {
		skipSpaces();
		if (pos >= text.length())
			throw error();
		char c = text.charAt(pos);
		if (c == '"') {
			int end = text.indexOf('"', pos + 1);
			if (end < 0)
				throw error();
			String value = text.substring(pos + 1, end);
			pos = end + 1;
			return value;
		}
		int start = pos;
		if (c == '-')
			pos++;
		while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '.' || text.charAt(pos) == '_'))
			pos++;
		String word = text.substring(start, pos);
		if (word.length() == 0)
			throw error();
		if (word.equalsIgnoreCase("true") || word.equalsIgnoreCase("false"))
			return Boolean.valueOf(word);
		if (c == '-' || Character.isDigit(c)) {
			try {
				return new Double(word);
			} catch (NumberFormatException e) {
				throw error();
			}
		}
		return properties.getProperty(word);
	}

	private String operator() {
		skipSpaces();
		String[] operators = { "<>", "<=", ">=", "=", "<", ">" };
		for (int i = 0; i < operators.length; i++) {
			if (text.startsWith(operators[i], pos)) {
				pos += operators[i].length();
				return operators[i];
			}
		}
		throw error();
	}

	private static boolean compare(Object left, String operator, Object right) {
		int order;
		if (left instanceof Number && right instanceof Number)
			order = Double.compare(((Number) left).doubleValue(), ((Number) right).doubleValue());
		else if (left instanceof Comparable && right != null && left.getClass() == right.getClass())
			order = ((Comparable) left).compareTo(right);
		else
			return false;
		if (operator.equals("="))
			return order == 0;
		if (operator.equals("<>"))
			return order != 0;
		if (operator.equals("<"))
			return order < 0;
		if (operator.equals(">"))
			return order > 0;
		if (operator.equals("<="))
			return order <= 0;
		return order >= 0;
	}

	private boolean acceptWord(String word) {
		skipSpaces();
		int end = pos + word.length();
		if (text.regionMatches(true, pos, word, 0, word.length())
				&& (end == text.length() || !Character.isLetterOrDigit(text.charAt(end)))) {
			pos = end;
			return true;
		}
		return false;
	}

	private void skipSpaces() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("Bad expression at " + pos + ": " + text);
	}
}
