/*
 * Bean for one ranking row: int rank and step counts, plus text name and picture, each stored
 * unchanged by its setter.
 */
package cn.com.cylalix.bleswiping.ui.entity;

/**
 * One row of the 1404 step ranking.
 */
public class RankEntity {

	/**
	 * Both counts are ints defaulting to 0, so a row with nothing set shows rank 0 and 0 steps.
	 */
	private int rankNumber;
	private int stepNumber;
	private String userName;
	private String picture;

	public int getRankNumber() {
		return rankNumber;
	}

	public void setRankNumber(int rankNumber) {
		this.rankNumber = rankNumber;
	}

	public int getStepNumber() {
		return stepNumber;
	}

	public void setStepNumber(int stepNumber) {
		this.stepNumber = stepNumber;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

}
