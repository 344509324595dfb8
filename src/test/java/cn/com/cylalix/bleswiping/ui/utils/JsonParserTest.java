/*
 * Checks that JsonParser turns server-shaped JSON into entities: adverts and addresses come out of
 * a reply's "list" array, and a pushed message comes from raw JSON text. The Robolectric runner
 * gives the test a working org.json, which the plain Android stub jar lacks.
 */
package cn.com.cylalix.bleswiping.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.cylalix.bleswiping.ui.entity.AdEntity;
import cn.com.cylalix.bleswiping.ui.entity.DesInfoEntity;
import cn.com.cylalix.bleswiping.ui.entity.PushMessage;

/** Adverts, addresses and pushed messages are read from replies in the server's shape. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonParserTest {

    @Test
    public void readsAdvertsAddressesAndPushedMessages() throws Exception {
        List<AdEntity> ads = JsonParser.parseAd(new JSONObject("{\"returnCode\":\"SUCCESS\","
                + "\"returnDes\":\"ok\",\"list\":[{\"title\":\"T\",\"picture\":\"http://p/1.png\","
                + "\"link\":\"002\"}]}"));
        assertEquals("002", ads.get(0).getLink());
        assertEquals("http://p/1.png", ads.get(0).getPicture());
        // A reply with a success code but no "list" array yields an empty list rather than null,
        // so callers can iterate without a check.
        assertTrue(JsonParser.parseAd(new JSONObject("{\"returnCode\":\"SUCCESS\"}")).isEmpty());

        List<DesInfoEntity> des = JsonParser.parseDesInfos(new JSONObject("{\"returnCode\":"
                + "\"SUCCESS\",\"returnDes\":\"ok\",\"list\":[{\"id\":\"7\",\"name\":\"N\","
                + "\"telephone\":\"13800000000\",\"zipCode\":\"100000\",\"province\":\"P\","
                + "\"city\":\"C\",\"area\":\"A\",\"address\":\"S 1\",\"defaultFlag\":\"1\"}]}"));
        // The JSON "id" lands in the record id and "address" lands in the street field, so the
        // JSON names and the getter names differ.
        assertEquals("7", des.get(0).getmRecordID());
        assertEquals("S 1", des.get(0).getmStreet());
        // The string flag "1" reads as true.
        assertTrue(des.get(0).getmDefaultFlag());

        PushMessage msg = JsonParser.parsePushedMsg("{\"id\":\"m1\",\"tag\":1,\"cate\":2,"
                + "\"type\":\"t\",\"subid\":\"s\",\"operation\":-1,\"time\":\"2024-01-01\","
                + "\"description\":\"交易提醒\",\"summary\":\"sum\"}");
        // Numeric fields such as "operation" keep their sign, here -1.
        assertEquals(-1, msg.getOperation());
        assertEquals("交易提醒", msg.getDesc());
        // Text that is not JSON yields null instead of an exception.
        assertNull(JsonParser.parsePushedMsg("not json"));
    }
}
