package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * The push registration (1110) as JPushManager builds it: the same operation as JpushRequest.
 */
public class RegisterJPushRequest extends JpushRequest {

}
