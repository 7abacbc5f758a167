package cn.evledex.mmcommon.csv;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits CSV lines into fields. A quoted field may hold separators, line ends and quotes (doubled,
 * or after the escape char); a field still open at the end of a line is pending and goes on with
 * the next line.
 */
public class CsvParser {

	private final char separator;
	private final char quotechar;
	private final char escape;
	private final boolean strictQuotes;
	private final boolean ignoreLeadingWhiteSpace;

	private String pending;

	/**
	 * @param strictQuotes
	 *            characters outside the quotes are dropped
	 * @param ignoreLeadingWhiteSpace
	 *            white space before an opening quote is dropped
	 */
	public CsvParser(char separator, char quotechar, char escape,
			boolean strictQuotes, boolean ignoreLeadingWhiteSpace) {
		this.separator = separator;
		this.quotechar = quotechar;
		this.escape = escape;
		this.strictQuotes = strictQuotes;
		this.ignoreLeadingWhiteSpace = ignoreLeadingWhiteSpace;
	}

	public boolean isPending() {
		return pending != null;
	}

	/**
	 * The fields completed on this line: a pending field is returned with the line that closes it.
	 */
	public String[] parseLine(String nextLine) {
		List<String> tokens = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		boolean inQuotes = false;
		if (pending != null) {
			sb.append(pending);
			pending = null;
			inQuotes = true;
		}
		int length = nextLine.length();
		for (int i = 0; i < length; i++) {
			char c = nextLine.charAt(i);
			char next = i + 1 < length ? nextLine.charAt(i + 1) : '\0';
			if (inQuotes && (c == escape || c == quotechar) && i + 1 < length
					&& (next == quotechar || next == escape) && (c == escape || next == quotechar)) {
				sb.append(next);
				i++;
			} else if (c == quotechar) {
				inQuotes = !inQuotes;
				if (inQuotes && ignoreLeadingWhiteSpace && sb.toString().trim().length() == 0) {
					sb.setLength(0);
				}
			} else if (c == separator && !inQuotes) {
				tokens.add(sb.toString());
				sb.setLength(0);
			} else if (!strictQuotes || inQuotes) {
				sb.append(c);
			}
		}
		if (inQuotes) {
			pending = sb.append('\n').toString();
		} else {
			tokens.add(sb.toString());
		}
		return tokens.toArray(new String[tokens.size()]);
	}
}
