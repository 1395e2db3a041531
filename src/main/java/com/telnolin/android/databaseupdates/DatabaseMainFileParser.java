package com.telnolin.android.databaseupdates;

import com.telnolin.android.internal.utils.updating.MainFileParser;

/**
 * Reads the main file of a database update: a line {@code version <number>} with the newest
 * database version and a line {@code file <url>} with the address of its file. Other lines are
 * ignored.
 */
final class DatabaseMainFileParser extends MainFileParser<Object> {

	/**
	 * The newest database on the server; {@code url} is null when the main file names none.
	 */
	static final class MainFile {

		final int version;
		final String url;

		MainFile(int version, String url) {
			this.version = version;
			this.url = url;
		}

	}

	private final String content;

	DatabaseMainFileParser(String content) {
		this.content = content;
	}

	@Override
	protected MainFile parse() {
		// -1 and null stand for a missing version line and a missing file line.
		int version = -1;
		String url = null;
		// Splitting on \n alone also handles \r\n endings, because trim drops the trailing \r.
		for (final String line : content.split("\n")) {
			// A blank line gives one empty field, which matches neither keyword. If a keyword
			// repeats, the last line wins.
			final String[] fields = line.trim().split("\\s+");
			if (fields[0].equals("version")) {
				version = Integer.parseInt(fields[1]);
			} else if (fields[0].equals("file")) {
				url = fields[1];
			}
		}
		return new MainFile(version, url);
	}

}
