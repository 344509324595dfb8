package cn.com.cylalix.bleswiping.ui.listener;

/**
 * Receives the reply of a server request on OkHttp's thread: code is the request code, entity the
 * reply body, or null when the request failed or the status was not 2xx.
 */
public interface RequestListener {
	void response(int code, String entity);
}
