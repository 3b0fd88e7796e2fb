/*
 * Downloads a list of flag hashes, for all matches or for one, and answers whether a match is open
 * by testing whether a hash derived from that match is in the list. The constructors block the
 * calling thread until the download finishes, up to the configured timeout.
 */
package it.ixtelix.UCL2014.parser;

import android.content.Context;

import it.ixtelix.UCL2014.CodeString;
import it.ixtelix.UCL2014.CryptoHashing;
import it.ixtelix.UCL2014.Utils;
import it.ixtelix.UCL2014.XCActivity;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLFlags {
	
	ArrayList<String> _flagList = null;
	Match _match;
	boolean _rowActive;

	
	public XMLFlags(Context context) throws Exception {
		
		init(null, context);
		
	}

	public XMLFlags(Match m, Context context) throws Exception {
		
		init(m, context);
		
	}

	private void init(Match m, Context context) throws Exception {
		_match = m;
		_flagList = new ArrayList<String>();
		// The context must be an XCActivity, or the cast throws.
		XMLFlagsDownloader downloader = new XMLFlagsDownloader((XCActivity) context);
		if (_match != null) {
			downloader.MatchId = _match.getMatchId();
		}
		downloader.execute();
		// Blocks until the task returns; if the timeout passes first, get throws and the exception
		// leaves the constructor.
		String risultato = downloader.get((int) Utils.getDownloadTimeout(), TimeUnit.SECONDS);
		// On any result other than "OK" the flag list stays empty, so every later check returns
		// false.
		if (risultato!=null && risultato.equals("OK")) {
			Document doc = Utils.initWithData(downloader.getXmlData());
			analizzaRoot(doc.getElementsByTagName("root").item(0));
		}		
	}
	
	public boolean checkIfMatchIsOpen (Match match) throws Exception {
		
		String f01="0";
		// Key example: a match typed "F" between teams A and B gives "OPE1AB", and any other type
		// gives "OPE0AB"; the match needs at least two teams.
		if (Utils.getMatchTypeGF(match.getMatchId()).equals("F")) {
			f01="1";
		}
		String t1 = match.getTeamList().get(0).getTeamId();
		String t2 = match.getTeamList().get(1).getTeamId();
		String keyO = "OPE"+f01+t1+t2;

		CodeString c = new CodeString(keyO);
		String hash = CryptoHashing.sha1HexHash(c.Encode().getBytes("UTF-8")).toUpperCase(Utils.getLocale());
        return _flagList.indexOf(hash) != -1;
		
	}

	private void analizzaRoot(Node root) throws Exception {
		
		String str;
		NodeList figli = root.getChildNodes();
		Node figlio;
		for (int i=0;i<figli.getLength();i++) {
			figlio = figli.item(i);
			// Only children whose name starts with "partita" add their text; other nodes,
			// whitespace text included, are skipped.
			if (figlio.getNodeName().startsWith("partita")) {
				str = figlio.getTextContent();
				_flagList.add(str);
			}
		}
		
		
	}

}
