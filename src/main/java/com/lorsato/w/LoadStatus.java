/*
 * Per-screen flags recording whether each home, product and meeting list has loaded. All start
 * false and resetAllStatus clears every one, so a new flag needs adding to both places.
 */
package com.lorsato.w;

public class LoadStatus {

	public boolean homeIsLoad = false;
	public boolean productHomeOpenIsLoad = false;
	public boolean productHomeClosedIsLoad = false;
	public boolean productMineIsLoad = false;
	public boolean meetingHomeFutureIsLoad = false;
	public boolean meetingHomeCurrentIsLoad = false;
	public boolean meetingHomePastIsLoad = false;
	public boolean meetingMineFutrueIsLoad = false;
	public boolean meetingMinePastIsLoad = false;

	public void resetAllStatus(){
		homeIsLoad = false;
		productHomeOpenIsLoad = false;
		productHomeClosedIsLoad = false;
		productMineIsLoad = false;
		meetingHomeFutureIsLoad = false;
		meetingHomeCurrentIsLoad = false;
		meetingHomePastIsLoad = false;
		meetingMineFutrueIsLoad = false;
		meetingMinePastIsLoad = false;
	}
}
