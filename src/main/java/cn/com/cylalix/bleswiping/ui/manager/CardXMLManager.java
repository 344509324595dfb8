/*
 * Reads and writes the card-instruction XML that describes, per city, which card commands to send
 * and how to cut fields out of their responses. parse walks the stream with a pull parser and
 * keeps one "current" entity per nesting level, attaching each to its parent when the parent's end
 * tag arrives. serialize walks the same entity tree and writes it back in the order parse expects,
 * so a parsed list can round-trip. The single instance returned by getInstance also keeps the
 * version block (CmdID, FileName, Version) of the last parsed document, which the three getters
 * read. getCardInstructEntityList is the file-path entry point that opens the file and delegates
 * to parse.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import android.util.Xml;

import cn.com.cylalix.bleswiping.ui.entity.CardInstructEntity;
import cn.com.cylalix.bleswiping.ui.entity.CardMetaItemEntity;
import cn.com.cylalix.bleswiping.ui.entity.CardParserIndexEntity;
import cn.com.cylalix.bleswiping.ui.entity.CardRecordEntity;
import cn.com.cylalix.bleswiping.ui.entity.XmlVersionEntity;
import cn.com.cylalix.bleswiping.ui.listener.ICardParserListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * CardXMLManager
 * Xml管理器
 * 
 */

public class CardXMLManager implements ICardParserListener {
	
	/**
	 * Created lazily on the first getInstance call and reused after that.
	 */
	private static  CardXMLManager cardXMLManager = null;
	
	/**
	 * Replaced with a new entity at the start of every parse, so it only reflects the most
	 * recently parsed document; the getters return null until a parse has begun.
	 */
	private XmlVersionEntity xmlVersionEntity;
	
	public static CardXMLManager getInstance(){
		if(cardXMLManager == null){
			cardXMLManager = new CardXMLManager();
		}
		return cardXMLManager;
	}
	
	
	/**
	 * Opens the path as a file and parses it. Any failure (missing file, malformed XML, a
	 * non-numeric count) is printed and swallowed, and the caller gets null rather than an
	 * exception, so callers must null-check.
	 */
	public List<CardInstructEntity> getCardInstructEntityList(String fileName){
		 List<CardInstructEntity> mCardList =null;
			try {
				File file = new File(fileName);
				InputStream is = new FileInputStream(file);
				mCardList = parse(is);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mCardList;
			
	}
	
	/** 返回CmdID*/
	public String getCmdID(){
		// Null until parse has seen the start of a document; after that, null only if no CmdID tag
		// was read.
		return xmlVersionEntity == null ? null:xmlVersionEntity.getCmdID();
	}
	
	/** 返回FileName*/
	public String getFileName(){
		return xmlVersionEntity == null ? null:xmlVersionEntity.getFileName();
	}
	
	/** 返回Version*/
	public String getVersion(){
		return xmlVersionEntity == null ? null:xmlVersionEntity.getVersion();
	}
	
	/**
	 * Rebuilds the tree Item > Meta > ParserIndex or Records > TradingType, TradingVolume,
	 * TradingTime or Trade. Each leaf tag must sit
	 * inside its parent, because its value is written into the parent's current entity; a leaf
	 * outside it hits a null entity. Unknown tags are skipped.
	 */
	@Override
	public List<CardInstructEntity> parse(InputStream is) throws Exception{
		
		List<CardInstructEntity> mCardList = null;
		CardInstructEntity cardInstructEntity = null;
		ArrayList<CardMetaItemEntity> mMeta = null;
		CardMetaItemEntity cardMetaItemEntity = null;
		ArrayList<CardParserIndexEntity> mParserIndex = null;
		CardParserIndexEntity cardParserIndexEntity = null;
		ArrayList<CardRecordEntity> mRecords = null;
		CardRecordEntity cardRecordEntity = null;
		// Holds the Trade entries of the Records block currently open; reset to null when that
		// Records closes so the next one starts a new list.
		List<CardParserIndexEntity> mTrades = null;
		XmlPullParser xpp = Xml.newPullParser();
		xpp.setInput(is, "UTF-8");
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// START_DOCUMENT is the first event, so the result list and the version holder are
				// fresh for every parse call.
				mCardList = new ArrayList<CardInstructEntity>();
				xmlVersionEntity = new XmlVersionEntity();
				break;
			case XmlPullParser.START_TAG:
				switch (xpp.getName()) {
				case "Item":
					cardInstructEntity = new CardInstructEntity();
					break;
				case "CityName":
					// Leaf tags step one event forward and take its text, so the value must be
					// plain text directly inside the tag; the loop's own next() then lands on the
					// leaf's end tag, which is ignored.
					xpp.next();
					cardInstructEntity.setCityName(xpp.getText());
					break;
				case "CityCode":
					xpp.next();
					cardInstructEntity.setCityCode(xpp.getText());
					break;
				case "Timeout":	
					xpp.next();
					// Timeout, ParserCounts, ParserMode and a Trade's TradingType are read as
					// decimal; a non-numeric value throws out of parse.
					cardInstructEntity.setTimeout(Integer.parseInt(xpp.getText()));
					break;
				case "Meta":
					// One list per Item: every Meta of the same Item is added to it, and the
					// Item's end tag drops the reference so the next Item gets a new list.
					if(mMeta == null){
						mMeta = new ArrayList<CardMetaItemEntity>();
					}
					cardMetaItemEntity = new CardMetaItemEntity();
					break;
				case "Type":
					xpp.next();
					cardMetaItemEntity.setType(xpp.getText());
					break;
				case "Command":
					xpp.next();
					cardMetaItemEntity.setCommand(xpp.getText());
					break;
				case "ParserCounts":
					xpp.next();
					cardMetaItemEntity.setParserCounts(Integer.parseInt(xpp.getText()));
					break;
				case "ParserIndex":
					// Shared by all ParserIndex blocks of one Meta; the Meta's end tag resets it.
					if(mParserIndex == null){
						mParserIndex = new ArrayList<CardParserIndexEntity>();
					}
					cardParserIndexEntity = new CardParserIndexEntity();
					break;
				// ParserIndex, Trade and a record's TradingType, TradingVolume and TradingTime all
				// fill cardParserIndexEntity, so these four tags go to whichever was opened last.
				case "Postion":
					xpp.next();
					// Postion, Length, Format, Endian and RecordsCounts are hexadecimal: text "1A"
					// gives 26, and serialize writes 26 back as "1a".
					cardParserIndexEntity.setPostion(Integer.parseInt(xpp.getText(),16));
					break;
				case "Length":
					xpp.next();
					cardParserIndexEntity.setLength(Integer.parseInt(xpp.getText(),16));
					break;
				case "Format":
					xpp.next();
					cardParserIndexEntity.setFormat(Integer.parseInt(xpp.getText(),16));
					break;
				case "Endian":
					xpp.next();
					cardParserIndexEntity.setEndian(Integer.parseInt(xpp.getText(),16));
					break;
				case "RecordsCounts":
					xpp.next();
					cardMetaItemEntity.setRecordsCounts(Integer.parseInt(xpp.getText(),16));
					break;
				case "Records":
					// Shared by all Records blocks of one Meta, reset at the Meta's end tag like
					// the ParserIndex list.
					if(mRecords == null){
						mRecords = new ArrayList<CardRecordEntity>();
					}
					cardRecordEntity = new CardRecordEntity();
					break;
				case "RecordsCommand":
					xpp.next();
					cardRecordEntity.setRecordCommand(xpp.getText());
					break;
				case "ParserMode":
					xpp.next();
					cardParserIndexEntity.setParserMode(Integer.parseInt(xpp.getText()));
					break;
				case "TradingType":
					// Directly under Records (no Trade open) TradingType holds Postion, Length,
					// Format and Endian; under Trade it is a number.
					if(cardParserIndexEntity == null){
						// Example: Records, then TradingType with Postion 0 and Length 2 creates
						// this entity, the four hex leaves fill it, and the matching end tag
						// clears it again.
						cardParserIndexEntity = new CardParserIndexEntity();
						cardRecordEntity.setTradingType(cardParserIndexEntity);
						break;
					}
					xpp.next();
					cardParserIndexEntity.setTradingType(Integer.parseInt(xpp.getText()));
					break;	
				case "TradingVolume":
					// TradingVolume and TradingTime always start a new entity for the open record,
					// whatever entity was current.
					cardParserIndexEntity = new CardParserIndexEntity();
					cardRecordEntity.setTradingVolume(cardParserIndexEntity);
					break;
				case "TradingTime":
					cardParserIndexEntity = new CardParserIndexEntity();
					cardRecordEntity.setTradingTime(cardParserIndexEntity);
					break;
				case "Trade":
					if(mTrades == null){
						mTrades = new ArrayList<CardParserIndexEntity>();
					}
					// The Trade's ParserMode, TradingType and four hex fields all fill this entity
					// until the Trade's end tag adds it to mTrades.
					cardParserIndexEntity = new CardParserIndexEntity();
					break;
				//版本信息
				case "CmdID":
					xpp.next();
					// Version tags are read wherever they appear and are not tied to any Item.
					xmlVersionEntity.setCmdID(xpp.getText());
					break;
				case "FileName":
					xpp.next();
					xmlVersionEntity.setFileName(xpp.getText());
					break;
				case "Version":
					xpp.next();
					xmlVersionEntity.setVersion(xpp.getText());
					break;
				default:
					break;
				}
				break;
			case XmlPullParser.END_TAG:
				switch (xpp.getName()) {
				case "Item":
					// The finished Item is appended; clearing the current entity makes a stray
					// leaf after it fail instead of overwriting this one.
					mCardList.add(cardInstructEntity);
					cardInstructEntity = null;
					if(mMeta != null){
						mMeta = null;
						}
					break;
				case "Meta":
					// The Meta goes into the Item's list, and the same list is set on the Item
					// again after each Meta, so the Item always holds every Meta closed so far.
					mMeta.add(cardMetaItemEntity);
					cardMetaItemEntity = null;
					cardInstructEntity.setMeta(mMeta);
					// Dropping both lists makes the next Meta start with empty ParserIndex and
					// Records lists.
					if(mParserIndex != null){
						mParserIndex = null;
					}
					if(mRecords != null){
						mRecords = null;
						}
					break;
				case "ParserIndex":
					mParserIndex.add(cardParserIndexEntity);
					cardParserIndexEntity = null;
					// Set after every ParserIndex with the same list object, so the Meta ends up
					// with all of them.
					cardMetaItemEntity.setParserIndex(mParserIndex);
					break;
				case "Records":
					mRecords.add(cardRecordEntity);
					cardRecordEntity = null;
					// The record keeps its Trades list; the local reference is dropped so the next
					// Records collects its own.
					mTrades = null;
					cardMetaItemEntity.setRecords(mRecords);
					break;
				case "Trade":
					mTrades.add(cardParserIndexEntity);
					cardParserIndexEntity = null;
					// Sets the record's Trades to the same growing list after each Trade.
					cardRecordEntity.setTrades(mTrades);
					break;
				case "TradingType":
					// A Trade's TradingType is a leaf and leaves the Trade's entity open.
					if(cardRecordEntity != null && cardParserIndexEntity == cardRecordEntity.getTradingType()){
						// Only the record's own TradingType block is closed here; the identity
						// check tells it apart from a Trade's numeric TradingType.
						cardParserIndexEntity = null;
					}
					break;
				case "TradingVolume":
				case "TradingTime":
					// Closes the volume or time block so the next leaf cannot write into it.
					cardParserIndexEntity = null;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			eventType = xpp.next();
		}
		// A document with no Item tags yields an empty list.
		return mCardList;
	
	}

	@Override
	public String serialize(List<CardInstructEntity> mCardList) throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		// Writes the XML declaration with UTF-8 and standalone set to yes.
		serializer.startDocument("UTF-8", true);
		serializer.startTag("", "Data");
		for (CardInstructEntity cardInstructEntity : mCardList) {
			serializer.startTag("", "Item");
			serializer.startTag("", "CityName");
			serializer.text(cardInstructEntity.getCityName());
			serializer.endTag("", "CityName");
			serializer.startTag("", "CityCode");
			serializer.text(cardInstructEntity.getCityCode());
			serializer.endTag("", "CityCode");
			serializer.startTag("", "Timeout");
			serializer.text(String.valueOf(cardInstructEntity.getTimeout()));
			serializer.endTag("", "Timeout");
			for (CardMetaItemEntity cardMetaItemEntity : cardInstructEntity.getMeta()) {
				serializer.startTag("", "Meta");
				serializer.startTag("", "Type");
				serializer.text(String.valueOf(cardMetaItemEntity.getType()));
				serializer.endTag("", "Type");
				serializer.startTag("", "Command");
				serializer.text(cardMetaItemEntity.getCommand());
				serializer.endTag("", "Command");
				// A Meta with neither list set gets only Type and Command.
				if(cardMetaItemEntity.getParserIndex() != null){
					serializer.startTag("", "ParserCounts");
					serializer.text(String.valueOf(cardMetaItemEntity.getParserCounts()));
					serializer.endTag("", "ParserCounts");
					for (CardParserIndexEntity cardParserIndexEntity : cardMetaItemEntity.getParserIndex()) {
						serializer.startTag("", "ParserIndex");
						serializer.startTag("", "Postion");
						serializer.text(Integer.toString(cardParserIndexEntity.getPostion(), 16));
						serializer.endTag("", "Postion");
						serializer.startTag("", "Length");
						serializer.text(Integer.toString(cardParserIndexEntity.getLength(), 16));
						serializer.endTag("", "Length");
						serializer.startTag("", "Format");
						serializer.text(Integer.toString(cardParserIndexEntity.getFormat(), 16));
						serializer.endTag("", "Format");
						serializer.startTag("", "Endian");
						serializer.text(Integer.toString(cardParserIndexEntity.getEndian(), 16));
						serializer.endTag("", "Endian");
						serializer.endTag("", "ParserIndex");
					}
					}else if(cardMetaItemEntity.getRecords() != null){
						serializer.startTag("", "RecordsCounts");
						serializer.text(Integer.toString(cardMetaItemEntity.getRecordsCounts(), 16));
						serializer.endTag("", "RecordsCounts");
						for (CardRecordEntity cardRecordEntity : cardMetaItemEntity.getRecords()) {
							serializer.startTag("", "Records");
							serializer.startTag("", "RecordsCommand");
							serializer.text(String.valueOf(cardRecordEntity.getRecordCommand()));
							serializer.endTag("", "RecordsCommand");
							// The record's TradingType is written as a block of four hex leaves,
							// which parse reads through its no-Trade branch.
							serializer.startTag("", "TradingType");
							serializer.startTag("", "Postion");
							serializer.text(Integer.toString(cardRecordEntity.getTradingType().getPostion(), 16));
							serializer.endTag("", "Postion");
							serializer.startTag("", "Length");
							serializer.text(Integer.toString(cardRecordEntity.getTradingType().getLength(), 16));
							serializer.endTag("", "Length");
							serializer.startTag("", "Format");
							serializer.text(Integer.toString(cardRecordEntity.getTradingType().getFormat(), 16));
							serializer.endTag("", "Format");
							serializer.startTag("", "Endian");
							serializer.text(Integer.toString(cardRecordEntity.getTradingType().getEndian(), 16));
							serializer.endTag("", "Endian");
							serializer.endTag("", "TradingType");
							serializer.startTag("", "TradingVolume");
							serializer.startTag("", "Postion");
							serializer.text(Integer.toString(cardRecordEntity.getTradingVolume().getPostion(), 16));
							serializer.endTag("", "Postion");
							serializer.startTag("", "Length");
							serializer.text(Integer.toString(cardRecordEntity.getTradingVolume().getLength(), 16));
							serializer.endTag("", "Length");
							serializer.startTag("", "Format");
							serializer.text(Integer.toString(cardRecordEntity.getTradingVolume().getFormat(), 16));
							serializer.endTag("", "Format");
							serializer.startTag("", "Endian");
							serializer.text(Integer.toString(cardRecordEntity.getTradingVolume().getEndian(), 16));
							serializer.endTag("", "Endian");
							serializer.endTag("", "TradingVolume");
							serializer.startTag("", "TradingTime");
							serializer.startTag("", "Postion");
							serializer.text(Integer.toString(cardRecordEntity.getTradingTime().getPostion(), 16));
							serializer.endTag("", "Postion");
							serializer.startTag("", "Length");
							serializer.text(Integer.toString(cardRecordEntity.getTradingTime().getLength(), 16));
							serializer.endTag("", "Length");
							serializer.startTag("", "Format");
							serializer.text(Integer.toString(cardRecordEntity.getTradingTime().getFormat(), 16));
							serializer.endTag("", "Format");
							serializer.startTag("", "Endian");
							serializer.text(Integer.toString(cardRecordEntity.getTradingTime().getEndian(), 16));
							serializer.endTag("", "Endian");
							serializer.endTag("", "TradingTime");
							if(cardRecordEntity.getTrades() != null){
								for (CardParserIndexEntity mTrade : cardRecordEntity.getTrades()) {
									serializer.startTag("", "Trade");
									serializer.startTag("", "ParserMode");
									serializer.text(String.valueOf(mTrade.getParserMode()));
									serializer.endTag("", "ParserMode");
									// Inside a Trade, TradingType is a decimal leaf; on parse the
									// open Trade entity makes it take the numeric branch.
									serializer.startTag("", "TradingType");
									serializer.text(String.valueOf(mTrade.getTradingType()));
									serializer.endTag("", "TradingType");
									serializer.startTag("", "Postion");
									serializer.text(Integer.toString(mTrade.getPostion(), 16));
									serializer.endTag("", "Postion");
									serializer.startTag("", "Length");
									serializer.text(Integer.toString(mTrade.getLength(), 16));
									serializer.endTag("", "Length");
									serializer.startTag("", "Format");
									serializer.text(Integer.toString(mTrade.getFormat(), 16));
									serializer.endTag("", "Format");
									serializer.startTag("", "Endian");
									serializer.text(Integer.toString(mTrade.getEndian(), 16));
									serializer.endTag("", "Endian");
									serializer.endTag("", "Trade");
								}
							}
							serializer.endTag("", "Records");
					}
				}
				serializer.endTag("", "Meta");
			}
			serializer.endTag("", "Item");
		}
		serializer.endTag("", "Data");
		serializer.endDocument();
		// The whole document is built in memory and returned as one string.
		return writer.toString();
	}

}
