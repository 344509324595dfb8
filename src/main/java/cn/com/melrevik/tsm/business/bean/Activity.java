package cn.com.melrevik.tsm.business.bean;

/**
 * A discount campaign of the TSM.
 */
public class Activity {
	private final int id;
	private final String name;

	public Activity(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
