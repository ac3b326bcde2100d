package word;

import java.util.Vector;

/**
 * One word of the search database and the documents it occurs in (WordInDoc entries), which are
 * added once its occurrence block is read.
 */
public class Word {
	private String word;
	private Vector docArray = new Vector();

	public Word(String line) {
		word = line;
	}
	public String word() {
		return word;
	}
	public Vector docArray() {
		return docArray;
	}
	public void addWordInDoc(WordInDoc wid) {
		docArray.addElement(wid);
	}
}
