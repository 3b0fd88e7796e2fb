/*
 * Encodes a string of digits, '-', '_' and letters as a run of two-digit codes, and decodes such
 * runs back. A character's position in _chars picks the code at the same position in one of two
 * parallel tables, _keyO or _keyC. The constructor copies the arrays into lists so that indexOf
 * can do the lookups.
 */
package it.ixtelix.UCL2014;

import java.util.ArrayList;
import java.util.Arrays;

public class CodeString {

    private String[] _keyOA;
    private String[] _keyCA;
    private String[] _charsA;
    private String _string;
    private ArrayList<String> _keyO;
    private ArrayList<String> _keyC;
    private ArrayList<String> _chars;

    public CodeString(String string) {
	_keyOA = new String[] { "36", "14", "34", "16", "48", "11", "22",
		"13", "24", "18", "20", "50", "26", "38", "31", "28", "46",
		"41", "35", "42", "40", "60", "52", "88", "90", "86", "62",
		"64", "66", "68", "84", "80", "82", "78", "56", "54", "58",
		"96", "94", "92", "70", "72", "79", "77", "97" };
	_keyCA = new String[] { "10", "17", "74", "87", "44", "12", "15",
		"55", "76", "33", "21", "23", "19", "30", "32", "25", "91",
		"81", "71", "61", "51", "43", "37", "27", "29", "39", "45",
		"53", "63", "73", "83", "93", "95", "85", "75", "65", "47",
		"49", "57", "59", "67", "69", "89", "99", "98" };
	_charsA = new String[] { "9", "8", "7", "6", "5", "4", "3", "2", "1",
		"0", "-", "_", "A", "B", "C", "D", "E", "F", "G", "H", "I",
		"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
		"V", "W", "X", "Y", "Z" };
	_string = string;

	_keyO = new ArrayList<String>(Arrays.asList(_keyOA));
	_keyC = new ArrayList<String>(Arrays.asList(_keyCA));
	_chars = new ArrayList<String>(Arrays.asList(_charsA));
    }

    /**
     * Upper-cases the text with Utils.getLocale, then uses _keyO for every character when the text
     * starts with OPE and _keyC otherwise. Characters absent from _chars, such as spaces, are
     * dropped, so the output has two digits per kept character.
     */
    public String Encode() {
	String s = _string.toUpperCase(Utils.getLocale());
	boolean isOpe = false;
	if (s.startsWith("OPE")) {
	    isOpe = true;
	}
	String result = "";
	for (int i = 0; i < s.length(); i++) {
	    int ind;
	    String toSearch = "" + s.charAt(i);
	    ind = _chars.indexOf(toSearch);
	    if (ind != -1) {
		if (isOpe) {
		    result += _keyO.get(ind);
		} else {
		    result += _keyC.get(ind);
		}
	    }
	}
	return result;
    }

    /**
     * Reads two digits at a time, starting in _keyO. The first pair not found there switches to
     * _keyC for that pair and for every pair after it. A pair found in neither table empties the
     * result and stops the loop, and an odd trailing digit is ignored.
     */
    public String Decode() {
	String s = _string;
	String result = "";
	boolean isOpe = true;
	for (int i = 0; i < s.length() - 1; i += 2) {
	    int ind;
	    String pair = s.substring(i, i + 2);

	    if (isOpe) {
		ind = _keyO.indexOf(pair);
		if (ind != -1) {
		    result += _chars.get(ind);
		} else {
		    isOpe = false;
		}
	    }
	    if (!isOpe) {
		ind = _keyC.indexOf(pair);
		if (ind != -1) {
		    result += _chars.get(ind);
		} else {
		    result = "";
		    break;
		}
	    }
	}
	return result;
    }

}
