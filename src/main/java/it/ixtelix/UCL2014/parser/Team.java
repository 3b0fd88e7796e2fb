/*
 * Immutable record of one team's part in a match, set entirely by the constructor; the three list
 * fields are kept as single strings and are not parsed.
 */
package it.ixtelix.UCL2014.parser;

public class Team {

	private String _teamId;
	private int _gF;
	private String _winner;
	private String _goNext;
	private int _pos;
	private String _gList;
	private String _yList;
	private String _rList;
	
	
	
	
	
	public Team(String _teamId, int gF, String _winner, String _goNext,
			int _pos, String _gList, String _yList, String _rList) {
		super();
		this._teamId = _teamId;
		this._gF = gF;
		this._winner = _winner;
		this._goNext = _goNext;
		this._pos = _pos;
		this._gList = _gList;
		this._yList = _yList;
		this._rList = _rList;
	}
	
	public String getTeamId() {
		return _teamId;
	}
	public int getGF() {
		return _gF;
	}
	public String getWinner() {
		return _winner;
	}

	public String getGoNext() {
		return _goNext;
	}

	/**
	 * Match uses this value as the map key for the team, so it decides where the team appears in
	 * Match.getTeamList.
	 */
	public int getPosition() {
		return _pos;
	}

	public String getGoalList() {
		return _gList;
	}

	public String getYCardList() {
		return _yList;
	}
	public String getRCardList() {
		return _rList;
	}





	

}
