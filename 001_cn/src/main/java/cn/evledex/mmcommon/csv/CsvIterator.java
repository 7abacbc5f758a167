package cn.evledex.mmcommon.csv;

import java.io.IOException;
import java.util.Iterator;

public class CsvIterator implements Iterator<String[]> {

	/**
	 * The CsvReader that we are reading data from.
	 */
	private CsvReader reader;
	/**
	 * The next line of data to be returned.
	 */
	private String[] nextLine;

	/**
	 * Constructs a CSV Iterator from the given CSV Reader.
	 *
	 * @param reader
	 *            The CsvReader to pull data from.
	 * @throws IOException
	 *             If bad things happen during the read.
	 */
	public CsvIterator(CsvReader reader) throws IOException {
		this.reader = reader;
		nextLine = reader.readRow();
	}

	/**
	 * @see java.util.Iterator#hasNext()
	 */
	public boolean hasNext() {
		return nextLine != null;
	}

	/**
	 * @see java.util.Iterator#next()
	 */
	public String[] next() {
		return advance();
	}

	/**
	 * Returns the current row and reads the following one.
	 *
	 * @return The current row.
	 */
	public String[] advance() {
		String[] curLine = nextLine;
		try {
			this.nextLine = this.reader.readRow();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return curLine;
	}

	/**
	 * Can't use the remove method.
	 *
	 * @throws UnsupportedOperationException
	 *             Always.
	 */
	public void remove() {
		throw new UnsupportedOperationException(
				"This is a read only iterator.");
	}
}
