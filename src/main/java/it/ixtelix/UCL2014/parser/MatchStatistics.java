/*
 * Carries a fixed set of figures for one match: an id, three float shares, a prediction count and
 * five result labels, each paired with its own float share. Every value is set once by the
 * constructor and is only read back through getters, so an instance does not change after it is
 * built.
 */
package it.ixtelix.UCL2014.parser;

public class MatchStatistics {

	/**
	 * Fields have package access, so classes in this package can read them directly as well as
	 * through the getters.
	 */
	String _matchId;

	float _percent1;
	float _percent2;
	float _percentX;
	int _numberOfPredictions;
	
	/**
	 * Labels and shares are kept as numbered slot pairs, slot n holding resultN with
	 * percentResultN exactly as passed in; nothing here sorts, sums or checks them.
	 */
	String _result1;
	float _percentResult1;
	String _result2;
	float _percentResult2;
	String _result3;
	float _percentResult3;
	String _result4;
	float _percentResult4;
	String _result5;
	float _percentResult5;
	
	


	public MatchStatistics(String matchId, float percent1, float percent2,
			float percentX, int numberOfPredictions, String result1,
			float percentResult1, String result2, float percentResult2,
			String result3, float percentResult3, String result4,
			float percentResult4, String result5, float percentResult5) {
		super();
		_matchId = matchId;
		_percent1 = percent1;
		_percent2 = percent2;
		_percentX = percentX;
		_numberOfPredictions = numberOfPredictions;
		_result1 = result1;
		_percentResult1 = percentResult1;
		_result2 = result2;
		_percentResult2 = percentResult2;
		_result3 = result3;
		_percentResult3 = percentResult3;
		_result4 = result4;
		_percentResult4 = percentResult4;
		_result5 = result5;
		_percentResult5 = percentResult5;
	}


	public String getMatchId() {
		return _matchId;
	}
	
	public float getPercent1() {
		return _percent1;
	}

	public float getPercent2() {
		return _percent2;
	}

	public float getPercentX() {
		return _percentX;
	}

	public int getNumberOfPredictions() {
		return _numberOfPredictions;
	}

	public String getResult1() {
		return _result1;
	}

	public float getPercentResult1() {
		return _percentResult1;
	}

	public String getResult2() {
		return _result2;
	}

	public float getPercentResult2() {
		return _percentResult2;
	}

	public String getResult3() {
		return _result3;
	}

	public float getPercentResult3() {
		return _percentResult3;
	}

	public String getResult4() {
		return _result4;
	}

	public float getPercentResult4() {
		return _percentResult4;
	}

	public String getResult5() {
		return _result5;
	}

	public float getPercentResult5() {
		return _percentResult5;
	}
	

}
