package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Asks for the work key and PIN key (legacy type 10020). It carries the legacy header only and is
 * signed with CommandUtil.getSortKeyStr.
 */
public class WorkKeyRequest extends BasicRequest {

}
