/*
 * Turns downloaded main-file text into a result; UpdateTask calls parse once per fetch.
 */
package com.telnolin.android.internal.utils.updating;

public abstract class MainFileParser<MainFileParserResult> {

	protected MainFileParser() {}

	protected abstract MainFileParserResult parse();

}
