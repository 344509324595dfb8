package cn.com.cylalix.bleswiping.ui.listener;

/**
 * The band search screen's link to the fragment that shows the found band; the screen only
 * keeps a reference and calls nothing on it.
 */
public interface IUpdateBleFragmentListener {
}
