/*
 * Lets an adapter hand an order onward together with one of the three action flags.
 */
package cn.com.cylalix.bleswiping.ui.listener;

import cn.com.cylalix.bleswiping.ui.entity.OrderEntity;

public interface AdapterListener {
	static final int PAY_AGAIN = 2;
	static final int RECHARGE_AGAIN = 3;
	static final int REFUND = 4;
	
	public void sendToDoNext(OrderEntity entity,int flag);
}
