/*
 * Downloads the prediction statistics for one match and turns them into a MatchStatistics entry
 * keyed by match ID. init starts the download, then blocks its thread, polling every 200 ms, until
 * the downloader reports inactive or the configured timeout passes. It parses the element named
 * "Match" plus the ID only if data arrived. initWithMatch sets the match first, so its ID goes to
 * the downloader; plain init passes none.
 */
package it.ixtelix.UCL2014.parser;

import android.content.Context;

import it.ixtelix.UCL2014.Utils;
import it.ixtelix.UCL2014.XCActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

public class XMLStatistics extends DefaultHandler {
	
	/**
	 * Rebuilt empty on each init, so it holds only the entry from the latest parse.
	 */
	private HashMap<String, MatchStatistics> _statList;
	private Match _match;
	

	public void init(Context context) throws Exception {
		
		_statList = new HashMap<String, MatchStatistics>();

		XMLStatisticsDowloader downloader = new XMLStatisticsDowloader((XCActivity) context);
		if (_match != null) {
			downloader.setMatchId(_match.getMatchId());
		}
		downloader.setActive(true);
		downloader.execute();
		//attendo la fine del download o lo scadere del timeout
		long dateInitAttesa = System.currentTimeMillis();
		// Example: with a 10 s timeout, after just over 10000 ms the downloader is forced
		// inactive, and the loop ends once isActive then reports false.
		while (downloader.isActive()) {
			Thread.sleep(200);
			if (System.currentTimeMillis()-dateInitAttesa>Utils.getDownloadTimeout()*1000.0) {
				downloader.setActive(false);
			}
		}
		// If no data arrived, nothing is parsed and getStatList returns an empty map.
		if (downloader.getXmlData() != null) {
			Document doc = Utils.initWithData(downloader.getXmlData());
			String tagName = "Match" + downloader.getMatchId(); 
			analizzaRoot(doc.getElementsByTagName(tagName).item(0));
		}
		
	}

	public void initWithMatch(Match match, Context context) throws Exception {
		_match = match;
		init(context);
	}
	
	public HashMap<String, MatchStatistics> getStatList(){
		return _statList;
	}

	private void analizzaRoot(Node root) throws Exception {

		NodeList figli;
		figli = root.getChildNodes();
		Node figlio;
		String nomeFiglio;
		String _segno;

		// The element name minus its "Match" prefix is the match ID, so "Match42" gives "42".
		String _matchId = root.getNodeName().substring(5);
		int _percent1 = 0;
		int _percent2 = 0;
		int _percentX = 0;
		int _numberOfPredictions = 0;
		String _result1 = "";
		int _percentResult1 = 0;
		String _result2 = "";
		int _percentResult2 = 0;
		String _result3 = "";
		int _percentResult3 = 0;
		String _result4 = "";
		int _percentResult4 = 0;
		String _result5 = "";
		int _percentResult5 = 0;
		
		int _numOfResult=0;
		TreeMap<Integer, String> _results = new TreeMap<Integer ,String>();
		for (int i=0;i<figli.getLength();i++) {
			figlio = figli.item(i);
			nomeFiglio = figlio.getNodeName();
			// Whitespace text between the elements, as in an indented reply, carries no value.
			if (figlio.getNodeType() != Node.ELEMENT_NODE)
				continue;
			// Called before the name checks, so any element without a child node throws here,
			// whatever its name.
			getNodeContent(figlio);
			// FinalResult1, FinalResult2 and FinalResultX give the 1, 2 and X percentages, and
			// other suffixes are ignored; text that is not an integer makes parseInt throw out of
			// init.
			if (nomeFiglio.startsWith("FinalResult")) {
				_segno = nomeFiglio.substring(11);
				if (_segno.equals("1")) {
					_percent1=Integer.parseInt(getNodeContent(figlio));
				}
				else if (_segno.equals("2")) {
					_percent2=Integer.parseInt(getNodeContent(figlio));
				}
				else if (_segno.equals("X")) {
					_percentX=Integer.parseInt(getNodeContent(figlio));
				}
			}
			else if (nomeFiglio.equals("NumberOfPredictions")) {
				_numberOfPredictions = Integer.parseInt(getNodeContent(figlio));
			}
			else if (nomeFiglio.startsWith("Result")) {
				_numOfResult++;
				Integer nodeContentI = Integer.parseInt(getNodeContent(figlio));
				// Keyed by percentage and read order, so results with the same percentage all stay.
				_results.put(nodeContentI * 1000 + _numOfResult, nomeFiglio.substring(6));
			}
		}
		// Walking keys high to low lists results by falling percentage, and among equal
		// percentages the one read later comes first: 40% read first and 40% read second give keys
		// 40001 and 40002, so the second is listed first, and dividing by 1000 gives back 40.
		_numOfResult=0;
		Iterator<Integer> iterator = _results.descendingKeySet().iterator();
		while (iterator.hasNext()){
			Integer key = iterator.next();
			_numOfResult++;
			String _result = _results.get(key);
			key = key / 1000;
			// Only the top five fill the result fields, and any further entries are dropped.
			switch (_numOfResult) {
				case 1:
					_result1 = _result;
					_percentResult1 = key;
					break;
				case 2:
					_result2 = _result;
					_percentResult2 = key;
					break;
				case 3:
					_result3 = _result;
					_percentResult3 = key;
					break;
				case 4:
					_result4 = _result;
					_percentResult4 = key;
					break;
				case 5:
					_result5 = _result;
					_percentResult5 = key;
					break;
				default:
					break;
			}
		}
		MatchStatistics ms = new MatchStatistics(_matchId, _percent1, _percent2, _percentX,
				_numberOfPredictions, _result1, _percentResult1, _result2, _percentResult2,
				_result3, _percentResult3, _result4, _percentResult4, _result5, _percentResult5);
		_statList.put(_matchId, ms);

	}

	/**
	 * Returns the value of the first child, which is the text of a simple element; an element with
	 * no children makes item(0) null, and this throws NullPointerException.
	 */
	private String getNodeContent(Node n) {
		return n.getChildNodes().item(0).getNodeValue();
	}

}
