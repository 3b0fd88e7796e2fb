/*
 * Records one guessed score for a match, filled by one of the two initWithMatchId overloads after
 * construction; until one of them runs, the fields hold Java defaults.
 */
package it.ixtelix.UCL2014.parser;

import java.util.Date;

public class Prediction {

	
	
	
	String _matchId;
	Date _dateP;
	int _hGoal;
	int _vGoal;
	String _winner;
	boolean _isPosted;
	
	
	
	/**
	 * Stamps the prediction with the current time, unlike the overload below, which takes the date
	 * from the caller.
	 */
	public void initWithMatchId(String _matchIdentifier,int hGoals,int vGoals,String winner, boolean is_posted) {
		_matchId=_matchIdentifier;
		_dateP=new Date();
		_hGoal=hGoals;
		_vGoal=vGoals;
		_winner=winner;
		_isPosted=is_posted;
	}


	public void initWithMatchId(String _matchIdentifier,Date dateP,int hGoals,int vGoals,String winner, boolean is_posted) {
		_matchId=_matchIdentifier;
		_dateP=dateP;
		_hGoal=hGoals;
		_vGoal=vGoals;
		_winner=winner;
		_isPosted=is_posted;
	}


	public String getMatchId() {
		return _matchId;
	}
	public Date getPredictionDate() {
		return _dateP;
	}
	public int getHomeGoal() {
		return _hGoal;
	}
	public int getVisitorsGoal() {
		return _vGoal;
	}
	public String getWinner() {
		return _winner;
	}
	public boolean isPosted() {
		return _isPosted;
	}
	public void setIsPosted(boolean _isPosted) {
		this._isPosted = _isPosted;
	}
	
}
