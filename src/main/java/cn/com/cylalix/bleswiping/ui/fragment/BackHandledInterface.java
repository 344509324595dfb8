package cn.com.cylalix.bleswiping.ui.fragment;

/**
 * This interface needs to be implemented by activities that hosts a
 * {@link BackHandledFragment}
 * 
 */
public interface BackHandledInterface {

	/**
	 * Tells the host activity which fragment is currently selected
	 */

	void setSelectedFragment(BackHandledFragment fragment);
}
