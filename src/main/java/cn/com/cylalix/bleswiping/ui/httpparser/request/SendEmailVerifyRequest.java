package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * Asks for the e-mail check (1003). UserManager sends the header only.
 */
public class SendEmailVerifyRequest extends BasicRequest {

}
