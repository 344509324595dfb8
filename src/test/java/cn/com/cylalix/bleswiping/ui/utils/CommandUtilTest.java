package cn.com.cylalix.bleswiping.ui.utils;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;

import cn.com.cylalix.bleswiping.ui.httpparser.request.QueryPointsRequest;

/** The sign covers the set fields, sorted by name, with the work key; sign and nulls stay out. */
public class CommandUtilTest {

    @Test
    public void signsSetFieldsSortedByNameWithWorkKey() throws Exception {
        QueryPointsRequest request = new QueryPointsRequest();
        request.setUserName("13800000000");
        request.setCode("5014");
        request.setAppId("bleswiping-android");
        request.setMsgId("M1");
        request.setPageNo(2);
        request.setPageSize(10);
        request.setSign(CommandUtil.getSortWorkStr(CommandUtil.getSortList(request)));

        String text = "appId=bleswiping-android&code=5014&msgId=M1&pageNo=2&pageSize=10"
                + "&userName=13800000000&key=9b92c2ffd3835a415b130008fa4eb901";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        assertEquals(String.format("%032X", new BigInteger(1, md5)), request.getSign());
        // A later sign over the signed request gives the same value: the sign is not signed.
        assertEquals(request.getSign(), CommandUtil.getSortWorkStr(CommandUtil.getSortList(request)));
    }
}
