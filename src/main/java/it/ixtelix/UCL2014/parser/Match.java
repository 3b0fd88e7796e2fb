/*
 * Holds one parsed match: details fixed by the constructor, two boolean flags set afterwards, and
 * its teams kept in a map keyed by position. Teams enter through addTeam and leave through
 * getTeamList in position order, so a team's position decides its slot in the list.
 */
package it.ixtelix.UCL2014.parser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Match {
	
	
	/**
	 * Both flags start false and change only through setMatchFlagOK and setMatchFlag.
	 */
	private boolean _isFlagOK;
	private boolean _isOpen;
	private String _matchId;
	private String _matchIdAR;
	private Date _date;
	private String _stadium;
	private String _referee;
	private String _note;
	private String _noteIt;
	private String _noteDe;
	private String _noteEs;
	private String _noteFr;
	private String _media;
	
	/**
	 * Keyed by the team's position as a string; a second team with the same position replaces the
	 * first.
	 */
	private HashMap<String,Team> _teamList;

	public void addTeam(Team _team) {
		_teamList.put(String.valueOf(_team.getPosition()),_team);
	}

	/**
	 * Looks up keys "1" up to the map size, so positions must run from 1 without gaps: teams at
	 * positions 1 and 2 come back in that order, while teams at 0 and 1 give the position-1 team
	 * followed by null.
	 */
	public ArrayList<Team> getTeamList() {
		int count = _teamList.size();
		ArrayList<Team> teams=new ArrayList<Team>(count);
		for (int i=0;i<count;i++)
			teams.add(_teamList.get(String.valueOf(i+1)));
		return teams;
	}


	public Match(String matchId, String matchIdAR, Date date, String stadium,
			String referee, String note, String noteIt, String noteDe,
			String noteEs, String noteFr, String media) {
		super();
		_matchId = matchId;
		_matchIdAR = matchIdAR;
		_date = date;
		_stadium = stadium;
		_referee = referee;
		_note = note;
		_noteIt = noteIt;
		_noteDe = noteDe;
		_noteEs = noteEs;
		_noteFr = noteFr;
		_media = media;
		_teamList=new HashMap<String,Team>();
	}
	
	public String getMatchId() {
		return _matchId;
	}
	public String getMatchIdAR() {
		return _matchIdAR;
	}
	public Date getDate() {
		return _date;
	}
	public String getStadium() {
		return _stadium;
	}
	public String getReferee() {
		return _referee;
	}
	public String getNote() {
		return _note;
	}
	
	public String getNoteIt() {
		return _noteIt;
	}

	public String getNoteDe() {
		return _noteDe;
	}

	public String getNoteEs() {
		return _noteEs;
	}
	public String getNoteFr() {
		return _noteFr;
	}
	
	
	public void setMatchFlag(boolean value) {
		this._isOpen = value;
	}
	
	
	public String getMedia() {
		return _media;
	}


	public void setMedia(String _media) {
		this._media = _media;
	}


	public boolean isOpen() {
		return _isOpen;
	}


	public void setMatchFlagOK(boolean value) {
		this._isFlagOK = value;
	}

	public boolean isFlagOK() {
		return _isFlagOK;
	}


}
