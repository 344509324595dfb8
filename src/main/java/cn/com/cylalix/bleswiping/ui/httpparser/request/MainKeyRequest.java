package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Asks for the main key (legacy type 10010). It carries the legacy header only and is signed
 * with CommandUtil.getSortKeyStr.
 */
public class MainKeyRequest extends BasicRequest {

}
