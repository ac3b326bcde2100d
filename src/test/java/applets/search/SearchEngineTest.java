package applets.search;

import static org.junit.Assert.assertEquals;

import java.awt.Button;
import java.awt.List;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import indexer.Indexer;

public class SearchEngineTest {
	/** file name, title and body of each page; the titles' words count too */
	static final String[][] PAGES = {
		{"fruit", "Fruit", "apple pear apple banana"},
		{"pears", "Pears", "pear pear pear"},
		{"routing", "Routing", "router routing route animal"},
		{"zoo", "Zoo", "animal zebra zebra yak"},
		{"apples", "Apples", "apple"}};

	/**
	 * Writes the pages and their database db.dat into a new folder, in blocks of 4 words, 2
	 * documents and windBlockSize words' occurrences: 13 words from animal to zoo, so the last
	 * word block holds zoo alone.
	 */
	static File site(String windBlockSize) throws IOException {
		File dir = Files.createTempDirectory("search").toFile();
		String[] args = {new File(dir, "db.dat").getPath(), "4", "2", windBlockSize, "", "", "", "", ""};
		for (int i = 0; i < PAGES.length; i++) {
			File page = new File(dir, PAGES[i][0] + ".html");
			Files.write(page.toPath(), ("<html><head><title>" + PAGES[i][1] + "</title></head><body><p>"
				+ PAGES[i][2] + "</p></body></html>").getBytes());
			args[4 + i] = page.getPath();
		}
		Indexer.main(args);
		return dir;
	}

	/** The readers and the engine, joined as Search.changeDatabase joins them. */
	static SearchEngine engine(String windBlockSize) throws IOException {
		URL db = new File(site(windBlockSize), "db.dat").toURI().toURL();
		SearchWordTableReader words = new SearchWordTableReader(db);
		return new SearchEngine(words, new SearchDocumentReader(db, words.totalDocs, words.docBlockSize));
	}

	/** Runs one search as Search.doSearch starts it, on this thread, and gives the list's rows. */
	static java.util.List<String> search(SearchEngine engine, String query) {
		List list = new List();
		engine.prepareWindowSearch(query, list, new Button(), "Search", "None");
		engine.run();
		return Arrays.asList(list.getItems());
	}

	@Test
	public void findsWordsOfTheFirstAndTheLastBlockWithTheirDocuments() throws IOException {
		SearchEngine engine = engine("2");
		assertEquals(Arrays.asList("Fruit (2)", "Apples (1)"), search(engine, "apple"));
		assertEquals(Arrays.asList("fruit.html", "apples.html"), engine.docAddresses);
		assertEquals(Arrays.asList("Zoo (1)"), search(engine, "zoo"));
		assertEquals(Arrays.asList("zoo.html"), engine.docAddresses);
		// Occurrence windows of 6 words reach into word blocks that are not loaded yet.
		assertEquals(Arrays.asList("Pears (4)", "Fruit (1)"), search(engine("6"), "pear*"));
	}

	@Test
	public void prefixesAtTheEndsOfTheTableAndMinusExclude() throws IOException {
		SearchEngine engine = engine("2");
		assertEquals(Arrays.asList("Fruit (2)", "Apples (2)", "Routing (1)", "Zoo (1)"), search(engine, "a*"));
		assertEquals(Arrays.asList("None"), search(engine, "zzz*"));
		assertEquals(Arrays.asList("Routing (5)", "Zoo (5)", "Apples (2)"), search(engine, "-pear"));
		assertEquals(Arrays.asList("Apples (3)"), search(engine, "apple+-pear"));
	}
}
