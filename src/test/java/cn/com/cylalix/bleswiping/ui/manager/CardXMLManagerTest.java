/*
 * Round-trips card-instruction entities through CardXMLManager. roundTrip wraps one meta item in a
 * city item, serializes that list to XML with the singleton, parses the UTF-8 bytes back and
 * returns the first meta of the first item. Each test fills a meta with either a parser index or a
 * record layout and compares the values read back field by field. A field that serialize writes
 * but parse misreads shows up as a changed number.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.com.cylalix.bleswiping.ui.entity.CardInstructEntity;
import cn.com.cylalix.bleswiping.ui.entity.CardMetaItemEntity;
import cn.com.cylalix.bleswiping.ui.entity.CardParserIndexEntity;
import cn.com.cylalix.bleswiping.ui.entity.CardRecordEntity;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The card-instruction XML that serialize writes parses back to the same values. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardXMLManagerTest {

    /**
     * Sets only position and length; the index's other fields keep their defaults.
     */
    private static CardParserIndexEntity index(int postion, int length) {
        CardParserIndexEntity index = new CardParserIndexEntity();
        index.setPostion(postion);
        index.setLength(length);
        return index;
    }

    private static CardMetaItemEntity roundTrip(CardMetaItemEntity meta) throws Exception {
        // The city fields and the timeout are filler the item carries around the meta; only the
        // meta is compared after the trip.
        CardInstructEntity item = new CardInstructEntity();
        item.setCityName("上海");
        item.setCityCode("2900");
        item.setTimeout(30);
        item.setMeta(Arrays.asList(meta));
        String xml = CardXMLManager.getInstance().serialize(Arrays.asList(item));
        // The XML is turned back into UTF-8 bytes, so the non-ASCII city name survives as long as
        // the parser reads UTF-8.
        List<CardInstructEntity> read = CardXMLManager.getInstance().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        // Exactly one item with one meta was written, so index 0 on both lists is the
        // round-tripped meta.
        return read.get(0).getMeta().get(0);
    }

    @Test
    public void parserIndexPositionsOfTenAndMoreKeepTheirValues() throws Exception {
        CardMetaItemEntity meta = new CardMetaItemEntity();
        meta.setType("balance");
        meta.setCommand("805C000204");
        meta.setParserCounts(1);
        // Position 26 and length 10 both have two digits, so a value cut to its first digit would
        // come back as 2 or 1.
        meta.setParserIndex(Arrays.asList(index(26, 10)));

        CardParserIndexEntity read = roundTrip(meta).getParserIndex().get(0);
        assertEquals(26, read.getPostion());
        assertEquals(10, read.getLength());
    }

    @Test
    public void recordsKeepTheirCountCommandAndFields() throws Exception {
        CardRecordEntity record = new CardRecordEntity();
        record.setRecordCommand("00B201C417");
        record.setTradingType(index(9, 1));
        record.setTradingVolume(index(5, 4));
        record.setTradingTime(index(16, 7));
        CardParserIndexEntity trade = index(12, 2);
        // The trade index adds a parse mode and a trading type; the trading type 6 is asserted
        // after the trip.
        trade.setParserMode(1);
        trade.setTradingType(6);
        record.setTrades(Arrays.asList(trade));
        CardMetaItemEntity meta = new CardMetaItemEntity();
        meta.setType("records");
        meta.setCommand("00A4000002");
        // The records count of 10 goes with a list of one record, so the assertion shows the count
        // is kept as its own value and not taken from the list size.
        meta.setRecordsCounts(10);
        meta.setRecords(Arrays.asList(record));

        CardMetaItemEntity read = roundTrip(meta);
        assertEquals(10, read.getRecordsCounts());
        CardRecordEntity readRecord = read.getRecords().get(0);
        assertEquals("00B201C417", readRecord.getRecordCommand());
        assertEquals(9, readRecord.getTradingType().getPostion());
        assertEquals(4, readRecord.getTradingVolume().getLength());
        assertEquals(16, readRecord.getTradingTime().getPostion());
        assertEquals(12, readRecord.getTrades().get(0).getPostion());
        assertEquals(6, readRecord.getTrades().get(0).getTradingType());
    }
}
