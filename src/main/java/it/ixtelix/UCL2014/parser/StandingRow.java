/*
 * Immutable row of a group table for one team: match and goal counts, a position and a pen value,
 * all fixed by the constructor.
 */
package it.ixtelix.UCL2014.parser;

public class StandingRow {

	private String _teamId;
	private int _mPlayed;
	private int _mWon;
	private int _mDrawn;
	private int _mLost;
	private int _gF;
	private int _gA;
	private int _pos;
	private int _pen;
	
	public String getTeamId() {
		return _teamId;
	}
	public int getMPlayed() {
		return _mPlayed;
	}
	public int getMWon() {
		return _mWon;
	}
	public int getMDrawn() {
		return _mDrawn;
	}
	public int getMLost() {
		return _mLost;
	}
	public int getGF() {
		return _gF;
	}
	public int getGA() {
		return _gA;
	}
	/**
	 * Derived on each call rather than stored: 5 goals for and 2 against give 3, and more goals
	 * against than for give a negative number.
	 */
	public int getGD() {
		return (_gF-_gA);
	}
	public int getPosition() {
		return _pos;
	}
	public int getPenalty() {
		return _pen;
	}

	
	public StandingRow(String teamId, int mPlayed, int mWon, int mDrawn,
			int mLost, int gF, int gA, int pos, int pen) {
		super();
		_teamId = teamId;
		_mPlayed = mPlayed;
		_mWon = mWon;
		_mDrawn = mDrawn;
		_mLost = mLost;
		_gF = gF;
		_gA = gA;
		_pos = pos;
		_pen = pen;
	}


	

}
