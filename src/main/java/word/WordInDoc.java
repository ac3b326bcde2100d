package word;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One occurrence record: the document's index and how many times the word occurs in it.
 */
public class WordInDoc {
	public int docIndex;
	public int wordCount;

	public WordInDoc(DataInputStream from) throws IOException {
		docIndex = from.readChar();
		wordCount = from.readInt();
	}
}
