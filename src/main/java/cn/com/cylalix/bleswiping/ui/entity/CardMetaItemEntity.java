/*
 * Holds one Meta step of a city's card instructions. It carries the type, the command text, and
 * two counts with their matching lists: parser index entries for reading the answer and the
 * records to read. The counts and the lists are set separately, and nothing here keeps a count
 * equal to its list's size.
 */
package cn.com.cylalix.bleswiping.ui.entity;

import java.util.List;

/**
 * A Meta element of the card-instruction XML: its command, how to parse the answer and the
 * records to read.
 */
public class CardMetaItemEntity {

	private String type;
	private String command;
	/**
	 * Counts are plain ints that are set on their own, so callers should not assume they match
	 * parserIndex.size() or records.size().
	 */
	private int parserCounts;
	private int recordsCounts;
	/**
	 * Both lists stay null until set.
	 */
	private List<CardParserIndexEntity> parserIndex;
	private List<CardRecordEntity> records;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public int getParserCounts() {
		return parserCounts;
	}

	public void setParserCounts(int parserCounts) {
		this.parserCounts = parserCounts;
	}

	public int getRecordsCounts() {
		return recordsCounts;
	}

	public void setRecordsCounts(int recordsCounts) {
		this.recordsCounts = recordsCounts;
	}

	public List<CardParserIndexEntity> getParserIndex() {
		return parserIndex;
	}

	public void setParserIndex(List<CardParserIndexEntity> parserIndex) {
		this.parserIndex = parserIndex;
	}

	public List<CardRecordEntity> getRecords() {
		return records;
	}

	public void setRecords(List<CardRecordEntity> records) {
		this.records = records;
	}

}
