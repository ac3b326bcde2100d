/*
 * Runs one keyword query on its own thread. prepareWindowSearch stores the query, list, button and
 * labels and clears the old results, then run splits the query into words and operator codes.
 * doSearch applies each word to the per-document score array result: OR adds counts, AND keeps
 * only documents found by both, and NOT swaps a word's matches for the documents without it.
 * doList then sorts the scoring documents and fills the list with titles and scores, recording
 * each URL in docAddresses, which the applet reads to open a selected row.
 */
package applets.search;

import java.awt.Button;
import java.awt.List;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import word.Word;
import word.WordInDoc;

public class SearchEngine implements Runnable {
	static final int OR = 0;
	static final int AND = 1;
	static final int NOT = 2;
	SearchWordTableReader wordReader;
	SearchDocumentReader docReader;
	Vector docAddresses;
	Button searchButton;
	String buttonLabel;
	List hitList;
	String query;
	String emptyList;
	/**
	 * Score per document index, sized to totalDocs; zero means the document is excluded.
	 */
	int[] result;

	SearchEngine(SearchWordTableReader wtr, SearchDocumentReader dr) {
		wordReader = wtr;
		docReader = dr;
		docAddresses = new Vector(10, 10);
		result = new int[wtr.totalDocs];
	}
	protected void addWord(Word wd, int[] map) {
		Enumeration enumeration = wd.docArray().elements();
		while (enumeration.hasMoreElements()) {
			WordInDoc wid = (WordInDoc) enumeration.nextElement();
			// Adds the word's occurrence count to each document it appears in.
			map[wid.docIndex] += wid.wordCount;
		}
	}
	protected void doAndWord(String word, boolean inv) {
		int i;
		int[] wid = new int[wordReader.totalDocs];
		doWord(word, wid);
		if (inv)
			doInverse(wid);
		{
			// AND keeps a document only when both the running score and this word's score are
			// non-zero, and then sums them: scores 2 and 1 give 3, while 4 and 0 give 0.
			for (i = 0; i < wordReader.totalDocs; i++)
				if (result[i] != 0 && wid[i] != 0)
					result[i] += wid[i];
				else
					result[i] = 0;
		}
	}

	protected void doInverse(int[] wid) {
		for (int i = 0; i < wordReader.totalDocs; i++)
			if (wid[i] != 0)
				wid[i] = 0;
			else
				wid[i] = wordReader.wordsInDoc[i];
	}
	protected void doList() {
		int[] sorted = new int[wordReader.totalDocs];
		int j = 0;
		int i, k;
		for (i = 0; i < wordReader.totalDocs; i++) {
			if (result[i] > 0) {
				// Insertion sort into descending score order; equal scores keep index order, so
				// scores 3, 5, 3 for documents 0, 1, 2 give the order 1, 0, 2.
				for (k = 0; (k < j) && (result[sorted[k]] >= result[i]); k++) {
					;
				}
				System.arraycopy(sorted, k, sorted, k + 1, j - k);
				sorted[k] = i;
				j++;
			}
		}

		if (j == 0) {
			hitList.addItem(emptyList);
			return;
		}
		boolean newList = true;
		for (i = 0; i < j; i++) {
			try {
				String title = docReader.docTitle(sorted[i]);
				String url = docReader.docURL(sorted[i]);
				// The URL is recorded just before its row is added, so list rows and docAddresses
				// stay aligned; a failed read adds neither.
				docAddresses.addElement(url);
				if (newList) { //reset the list right now
					// The old list is cleared only when the first title arrives, so rows appear
					// one by one.
					hitList.delItems(0, hitList.countItems() - 1);
					newList = false;
				}
				hitList.addItem(
					title
						+ " ("
						+ result[sorted[i]]
						+ ")"); /*add each title as we find it*/
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		// When no hit could be read, the list shows the empty message rather than nothing.
		if (newList)
			hitList.addItem(emptyList);
	}
	protected void doOrWord(String word, boolean inv)   {
		int i;
		int[] wid = new int[wordReader.totalDocs];
		doWord(word, wid);
		if (inv) {
			doInverse(wid);
		}
		for (i = 0; i < wordReader.totalDocs; i++) {
			// OR sums the counts, so a document matching either word keeps a score.
			if (result[i] != 0 || wid[i] != 0) {
				result[i] += wid[i];
			}
		}
	}
	protected void doSearch(Vector searchWords) {
		// A word is ORed unless an operator comes before it, so the first word fills the empty
		// result; the operator state resets after every word, and repeated NOTs cancel each other.
		int action = OR;
		boolean invert = false;
		Enumeration enumeration = searchWords.elements();
		Object obj;
		while (enumeration.hasMoreElements()) {
			obj = enumeration.nextElement();
			if (obj instanceof Integer) {
				Integer val = (Integer) obj;
				switch (val.intValue()) {
					case OR :
						action = OR;
						break;
					case AND :
						action = AND;
						break;
					case NOT :
						invert = !invert;
						break;
				}
			}
			else {
				if (action == AND)
					doAndWord((String) obj, invert);
				else
					doOrWord((String) obj, invert);
				action = OR;
				invert = false;
			}
		}
		doList();
	}
	protected void doWord(String word, int[] map) {
		int wordIndex;
		for (int i = 0; i < wordReader.totalDocs; i++)
			map[i] = 0;
		if (word.endsWith("*")) {
			if (word.length() == 1)
				System.arraycopy(wordReader.wordsInDoc, 0, map, 0, wordReader.totalDocs);
			else {
				word = word.substring(0, word.length() - 1);
				try {
					// For a prefix, if the entry at the index from wordSearch neither equals nor
					// starts with the prefix, the index moves one step to a neighbour; it is then
					// walked back to the first entry with that prefix.
					wordIndex = wordReader.wordSearch(word);
					Word wd = wordReader.getWord(wordIndex);
					int comp = word.compareTo(wd.word());
					if (comp != 0) {
						if (!wd.word().startsWith(word)) {
							if (comp < 0 && (wordIndex > 0)){
								wd = wordReader.getWord(--wordIndex);
							}
							else {
    							if (comp > 0 && (wordIndex < wordReader.totalWords - 1)){
    								wd = wordReader.getWord(++wordIndex);
								}
							}
						}
					}
					// move index to find the earliest entry 
					// that starts with the string to compare
					while (wd.word().startsWith(word) && --wordIndex>=0)
					{
                        wd = wordReader.getWord(wordIndex);
					}
					
					// From that first entry each following entry that starts with the prefix is
					// added, stopping at the end of the table.
					if (++wordIndex >= wordReader.totalWords)
						return;
					wd = wordReader.getWord(wordIndex);
					// sum all items that start with our keyword
					while ( wd.word().startsWith(word) )
					{
						addWord(wd, map);
						if (++wordIndex >= wordReader.totalWords)
							return;
                        wd = wordReader.getWord(wordIndex);
					}

				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		else {
			try {
				wordIndex = wordReader.wordSearch(word);
				Word wd = wordReader.getWord(wordIndex);
				// Without "*", only an entry equal to the word counts.
				if (wd.word().equals(word))
					addWord(wd, map);
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	public void prepareWindowSearch(
		String queryString,
		List list,
		Button sbutt,
		String bLabel,
		String eList) {
		query = queryString;
		hitList = list;
		searchButton = sbutt;
		buttonLabel = bLabel;
		emptyList = eList;
		// Must be called before run(): the list, the addresses and the scores are cleared so that
		// a new search starts empty.
		list.delItems(0, list.countItems() - 1);
		docAddresses.removeAllElements();
		for (int i = 0; i < wordReader.totalDocs; i++)
			result[i] = 0;
	}
	public void run() {
		/*
		 * result contains, for each of the wordReader.totalDocs documents,
		 * the number of hits in that document.
		 */
		if (query == null || query.length() == 0) {
			hitList.addItem(emptyList);
			searchButton.setLabel(buttonLabel);
			return;
		}
		Vector terms = new Vector(); /* 
						 * filled with Integer operator codes
						 * (OR, AND, NOT) and Strings for the
						 * word searches between these operators
						 */
		final String legalPunct = "*+-|&! \t\n\r";
		int left = 0, right = 0;
		int context;
		// For example, "cat+dog" yields "cat", AND, "dog", and "-fish" yields NOT, "fish".
		while (right < query.length()) {
			context = legalPunct.indexOf(query.charAt(right++));
			if (context >= 0) {
				if (right - left - 1 > 0) { /* minimum one word letter(any) */
					String word = query.substring(left, right - 1).toLowerCase();
					// A word followed by '*' becomes a prefix term, while a '*' with no word
					// before it becomes a separate "*" term.
					if (context == 0) {
						word += "*";
						context = -1; /* prefix search, no separate "*" term */
					}
					terms.addElement(word);
				}
				/*
				 * An operator applies to the word that follows it.
				 * '+' and '&' give AND, '|' gives OR, '-' and '!' give NOT;
				 * white space only separates words.
				 */
				switch (context) {
					case 0 : /* * */
						terms.addElement("*");
						break;
					case 1 : /* + */
					case 4 : /* & */
						terms.addElement(new Integer(AND));
						break;
					case 3 : /* | */
						terms.addElement(new Integer(OR));
						break;
					case 2 : /* - */
					case 5 : /* ! */
						terms.addElement(new Integer(NOT));
						break;
				}
				left = right; //reset to new word.
			}
		}
		// Any text after the last separator is the final word.
		if (right - left > 0) {
			String word = query.substring(left, right).toLowerCase();
			terms.addElement(word);
		}
		if (terms.size() > 0) {
			doSearch(terms);
		}
		else
			hitList.addItem(emptyList);
		// The label is restored at the end so the button offers a new search.
		searchButton.setLabel(buttonLabel);
	}
}
