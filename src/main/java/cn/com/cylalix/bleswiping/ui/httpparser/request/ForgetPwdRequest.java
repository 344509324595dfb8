package cn.com.cylalix.bleswiping.ui.httpparser.request;

/**
 * The SMS code check of the forgotten-password path: the same operation (1002) as
 * ValidateValidcodeRequest, sent with both header styles.
 */
public class ForgetPwdRequest extends ValidateValidcodeRequest {

}
