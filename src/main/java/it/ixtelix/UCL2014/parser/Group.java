/*
 * Groups a set of standings and matches under one id. Standing rows are keyed by their position as
 * text, and matches by match id. `getStanding` returns rows for positions 1 to n in order, and
 * `getMatchs` returns matches ordered by id.
 */
package it.ixtelix.UCL2014.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Group {
	private String _groupId;
	private HashMap<String, StandingRow> _standing;
	private HashMap<String, Match> _matchList;
	
	public Group(String groupId) {
		_groupId = groupId;
		_standing = new HashMap<String, StandingRow>();
		_matchList = new HashMap<String, Match>();
	}
	
	public void addStandingRow(StandingRow standingRow)
	{
		// A second row with the same position replaces the first.
		_standing.put(String.valueOf(standingRow.getPosition()), standingRow);
	}
	
	public void addMatch(Match match)
	{
		_matchList.put(match.getMatchId(), match);
	}
	
	public String getGroupId()
	{
		return _groupId;
	}

	public ArrayList<StandingRow> getStanding() {
		int count = _standing.size();
		ArrayList<StandingRow> a = new ArrayList<StandingRow>(count);
		// Expects positions 1..n with no gaps. With rows at 1, 2 and 4, the loop asks for 1, 2 and
		// 3, adds null for 3 and leaves row 4 out.
		for (int i = 0; i < count; i++) {
			a.add(_standing.get(String.valueOf(i + 1)));
		}
		return a;
	}

	public ArrayList<Match> getMatchs() {
		int count = _matchList.size();
		ArrayList<Match> a = new ArrayList<Match>(count);
		List<String> key = new ArrayList<String>(_matchList.keySet());
		// Ids are sorted as strings, so "10" comes before "9".
		Collections.sort(key);
		
		for (int i = 0; i < count; i++) {
			a.add(_matchList.get(key.get(i)));
		}
		
		return a;
	}
}
