package com.belsaro.jsbeautifier;

/**
 * A small JavaScript beautifier: it re-indents the source by the depth of its brackets ({ ( [),
 * four spaces a level, trims the end of each line and drops runs of blank lines. Text inside
 * strings, template literals, comments and regular expressions is never changed, and a line that
 * starts inside a multi-line string or comment keeps its own indentation.
 */
public class JSBeautifier {

	private static final String INDENT = "    ";

	// Where a line ends up: in code, or still inside a multi-line construct
	private static final int STATE_CODE = 0;
	private static final int STATE_BLOCK_COMMENT = 1;
	private static final int STATE_TEMPLATE = 2;

	public String js_beautify(String jsSourceText) {
		if (jsSourceText == null) return "";
		String[] lines = jsSourceText.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1);
		StringBuilder sb = new StringBuilder();
		int depth = 0;
		int state = STATE_CODE;
		boolean lastBlank = true;

		for (String rawLine : lines) {
			boolean endsInTemplate = scan(rawLine, state)[1] == STATE_TEMPLATE;
			String line = endsInTemplate ? rawLine : rstrip(rawLine);

			// A line that starts inside a comment or template literal is kept as it is
			if (state != STATE_CODE) {
				sb.append(line).append('\n');
				int[] r = scan(line, state);
				depth = Math.max(0, depth + r[0]);
				state = r[1];
				lastBlank = false;
				continue;
			}

			String trimmed = endsInTemplate ? line.substring(line.indexOf(line.trim())) : line.trim();
			if (trimmed.length() == 0) {
				if (!lastBlank) sb.append('\n');
				lastBlank = true;
				continue;
			}

			// Leading closing brackets dedent the line itself
			int leadingClosers = 0;
			while (leadingClosers < trimmed.length() && "}])".indexOf(trimmed.charAt(leadingClosers)) >= 0) leadingClosers++;
			int lineDepth = Math.max(0, depth - leadingClosers);
			for (int i = 0; i < lineDepth; i++) sb.append(INDENT);
			sb.append(trimmed).append('\n');
			lastBlank = false;

			int[] r = scan(trimmed, STATE_CODE);
			depth = Math.max(0, depth + r[0]);
			state = r[1];
		}

		// No trailing blank lines
		int end = sb.length();
		while (end > 0 && sb.charAt(end - 1) == '\n') end--;
		sb.setLength(end);
		return sb.toString();
	}

	/**
	 * Scans one line from the given state.
	 * @return { the change of bracket depth, the state at the end of the line }
	 */
	private int[] scan(String line, int state) {
		int delta = 0;
		char prevSignificant = 0;
		int n = line.length();
		int i = 0;
		while (i < n) {
			char c = line.charAt(i);
			char next = i + 1 < n ? line.charAt(i + 1) : 0;

			if (state == STATE_BLOCK_COMMENT) {
				if (c == '*' && next == '/') { state = STATE_CODE; i += 2; continue; }
				i++;
				continue;
			}
			if (state == STATE_TEMPLATE) {
				if (c == '\\') { i += 2; continue; }
				if (c == '`') state = STATE_CODE;
				i++;
				continue;
			}

			if (c == '/' && next == '/') break;
			if (c == '/' && next == '*') { state = STATE_BLOCK_COMMENT; i += 2; continue; }
			if (c == '`') { state = STATE_TEMPLATE; i++; continue; }
			if (c == '"' || c == '\'') {
				i = skipQuoted(line, i, c);
				prevSignificant = c;
				continue;
			}
			if (c == '/' && isRegexStart(prevSignificant)) {
				i = skipRegex(line, i);
				prevSignificant = 'r';
				continue;
			}
			if (c == '{' || c == '(' || c == '[') delta++;
			else if (c == '}' || c == ')' || c == ']') delta--;
			if (!Character.isWhitespace(c)) prevSignificant = c;
			i++;
		}
		return new int[] { delta, state };
	}

	/** Index just after the closing quote (or the end of the line). */
	private int skipQuoted(String line, int start, char quote) {
		int i = start + 1;
		while (i < line.length()) {
			char c = line.charAt(i);
			if (c == '\\') { i += 2; continue; }
			if (c == quote) return i + 1;
			i++;
		}
		return line.length();
	}

	/** Index just after the closing slash of a regular expression literal (or the end of the line). */
	private int skipRegex(String line, int start) {
		int i = start + 1;
		boolean inClass = false;
		while (i < line.length()) {
			char c = line.charAt(i);
			if (c == '\\') { i += 2; continue; }
			if (c == '[') inClass = true;
			else if (c == ']') inClass = false;
			else if (c == '/' && !inClass) return i + 1;
			i++;
		}
		return line.length();
	}

	/** A slash starts a regular expression where an operand is expected, not after a value. */
	private boolean isRegexStart(char prevSignificant) {
		return prevSignificant == 0 || "(,=:[!&|?{};+-*%<>~^".indexOf(prevSignificant) >= 0;
	}

	private String rstrip(String s) {
		int end = s.length();
		while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) end--;
		return s.substring(0, end);
	}
}
