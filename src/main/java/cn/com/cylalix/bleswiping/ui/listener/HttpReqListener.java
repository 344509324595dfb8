/*
 * Adds a start notification carrying operation type and title to RequestListener.
 */
package cn.com.cylalix.bleswiping.ui.listener;

public interface HttpReqListener extends RequestListener{
	void onReqStart(int optType,String title);
}
