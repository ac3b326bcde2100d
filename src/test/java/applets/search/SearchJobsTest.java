package applets.search;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import viewer.Viewer;

/** One test a job, with the applet started by the viewer from a page beside the test site. */
public class SearchJobsTest {
	/**
	 * The site writes db.dat in the same folder as page.html, so this relative value resolves
	 * against the page.
	 */
	static final String DATABASE = "<param name=database value=db.dat>";
	static final String EMPTY = "No matching documents found";
	/**
	 * Replaced by every open; close acts only on the latest one.
	 */
	Viewer viewer;

	/**
	 * Each call builds a new site with occurrence blocks of 2 words, and the Viewer constructor
	 * has already run the applet's init and start when this returns.
	 */
	Search open(String params) throws Exception {
		File page = new File(SearchEngineTest.site("2"), "page.html");
		Files.write(page.toPath(), ("<html><body><applet code=\"applets.search.Search\" width=\"420\" height=\"370\">"
			+ params + "</applet></body></html>").getBytes());
		viewer = new Viewer(page.getPath());
		return (Search) viewer.applet;
	}

	@After
	public void close() {
		viewer.applet.stop();
		viewer.dispose();
	}

	/**
	 * The event's argument is the button's current label, so the same call presses Search when
	 * idle and Stop while a search runs.
	 */
	static void press(Search search) {
		search.searchButton.postEvent(new Event(search.searchButton, Event.ACTION_EVENT, search.searchButton.getLabel()));
	}

	/**
	 * Waits for the search thread to end, and gives the list's rows. The button is set back before
	 * the thread ends, and stopping the thread while it still updates the button or the list can
	 * leave an AWT lock held.
	 */
	static java.util.List<String> rows(Search search) throws InterruptedException {
		// At most 100 waits of 50 ms; if the thread is still there after that, the method goes on
		// to the label check anyway.
		for (int i = 0; i < 100 && searching(); i++)
			Thread.sleep(50);
		// The idle label shows the button was set back when the search ended.
		assertEquals(search.labelNames[Search.SEARCH], search.searchButton.getLabel());
		return asList(search.hitList.getItems());
	}

	/**
	 * Any live thread with that name counts, whichever applet started it.
	 */
	static boolean searching() {
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("SearchEngine"))
				return true;
		return false;
	}

	static java.util.List<String> search(Search search, String query) throws InterruptedException {
		search.queryField.setText(query);
		press(search);
		return rows(search);
	}

	@Test
	public void startsAndLoadsTheDatabaseOrTellsWhyNot() throws Exception {
		Search search = open(DATABASE);
		// Five entries, as many as the pages that site writes; an empty status and the single
		// empty-result row show the load went through.
		assertEquals(5, search.searchEngine.result.length);
		assertEquals("", viewer.status.getText());
		assertEquals(asList(EMPTY), asList(search.hitList.getItems()));
		close();
		// A missing file leaves the status "File not found:" with the database URL resolved
		// against the page.
		open("<param name=database value=missing.dat>");
		assertEquals("File not found:" + new URL(viewer.getDocumentBase(), "missing.dat"), viewer.status.getText());
		close();
		// Without a database param, the status reads "Malformed URL:null".
		open("");
		assertEquals("Malformed URL:null", viewer.status.getText());
	}

	@Test
	public void searchesWithTheButtonAndWithEnter() throws Exception {
		Search search = open(DATABASE);
		assertEquals(asList("Fruit (2)", "Apples (1)"), search(search, "apple"));
		search.queryField.setText("apple+pear");
		// A KEY_PRESS of Event.ENTER in the query field starts the search as the button does.
		search.queryField.postEvent(new Event(search.queryField, 0, Event.KEY_PRESS, 0, 0, Event.ENTER, 0));
		assertEquals(asList("Fruit (3)"), rows(search));
		// "!pear" gives the same rows as "-pear" in SearchEngineTest.
		assertEquals(asList("Routing (5)", "Zoo (5)", "Apples (2)"), search(search, "!pear"));
		assertEquals(asList("Routing (4)"), search(search, "rout*"));
		// Each count is the page's words with its title word: Fruit has fruit plus four body
		// words, 5, and Apples has 2; rows run from most to fewest, ties in page order.
		assertEquals(asList("Fruit (5)", "Routing (5)", "Zoo (5)", "Pears (4)", "Apples (2)"), search(search, "*"));
		assertEquals(asList(EMPTY), search(search, ""));
		assertEquals(asList(EMPTY), search(search, "kiwi"));
	}

	/**
	 * True when some thread is BLOCKED with a method named docTitle on top of its stack, that is,
	 * waiting to enter a monitor there.
	 */
	static boolean heldAtDocTitle() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			if (thread.getKey().getState() == Thread.State.BLOCKED && thread.getValue().length > 0
				&& thread.getValue()[0].getMethodName().equals("docTitle"))
				return true;
		return false;
	}

	@Test
	public void stopEndsTheRunningSearch() throws Exception {
		Search search = open(DATABASE);
		search.queryField.setText("apple");
		// The search thread cannot list its hits while this test holds the document reader.
		synchronized (search.docReader) {
			press(search);
			// The label switches to Stop as soon as the search starts, even though it cannot list
			// hits yet.
			assertEquals("Stop", search.searchButton.getLabel());
			// Stop is pressed once the search thread waits for the reader, past its word lookups.
			for (int i = 0; i < 100 && !heldAtDocTitle(); i++)
				Thread.sleep(50);
			press(search);
		}
		// Gives the stopped search time to set the button back once this test lets go of the
		// reader.
		Thread.sleep(300);
		assertEquals("Search", search.searchButton.getLabel());
		assertEquals(asList(EMPTY), asList(search.hitList.getItems()));
	}

	@Test
	public void opensTheChosenHitInTheTargetFrameOrInsteadOfThePage() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush, because the viewer prints each showDocument call to stdout and the asserts
		// read it right away.
		System.setOut(new PrintStream(printed, true));
		try {
			Search search = open(DATABASE + "<param name=target value=main>");
			search(search, "apple");
			search.hitList.select(1);
			search.hitList.postEvent(new Event(search.hitList, Event.ACTION_EVENT, search.hitList.getSelectedItem()));
			// With a target param, row 1 (Apples) opens apples.html in frame main, and the list
			// keeps both rows.
			assertTrue(printed.toString().contains(
				"showDocument: " + new URL(viewer.getDocumentBase(), "apples.html") + " in frame main"));
			assertEquals(2, search.hitList.getItemCount());
			close();
			search = open(DATABASE);
			search(search, "apple");
			search.hitList.select(0);
			search.hitList.postEvent(new Event(search.hitList, Event.ACTION_EVENT, search.hitList.getSelectedItem()));
			// Without a target, the printed line ends at the URL, and the list is emptied after
			// the page opens.
			assertTrue(printed.toString().contains(
				"showDocument: " + new URL(viewer.getDocumentBase(), "fruit.html") + System.lineSeparator()));
			assertEquals(0, search.hitList.getItemCount());
		}
		finally {
			System.setOut(stdout);
		}
	}

	@Test
	public void takesItsLabelsAndColourFromThePageOrItsDefaults() throws Exception {
		Search search = open(DATABASE + "<param name=query value=Find><param name=results value=Hits>"
			+ "<param name=search value=Go><param name=stop value=Halt><param name=empty value=Nothing>"
			+ "<param name=BkgrdColorRed value=10><param name=BkgrdColorGreen value=20><param name=BkgrdColorBlue value=30>");
		// The query label gets a leading space; the stop label shows only during a search, so it
		// is read from labelNames.
		assertEquals(" Find", search.queryLabel.getText());
		assertEquals("Hits", search.resultsLabel.getText());
		assertEquals("Go", search.searchButton.getLabel());
		assertEquals("Halt", search.labelNames[Search.STOP]);
		assertEquals(asList("Nothing"), search(search, "kiwi"));
		assertEquals(new Color(10, 20, 30), search.getBackground());
		close();
		search = open(DATABASE);
		assertEquals(" Type in the keyword to find (Use a '+' for multiple searches; '-' to exclude a word)",
			search.queryLabel.getText());
		assertEquals("Select topic to display:", search.resultsLabel.getText());
		assertEquals("Search", search.searchButton.getLabel());
		assertEquals("Stop", search.labelNames[Search.STOP]);
		assertEquals(Color.lightGray, search.getBackground());
	}

	@Test
	public void detachedRunsInItsOwnWindowUntilClosedOrDestroyed() throws Exception {
		// With detached set to 1, the applet's parent is its own Frame, titled by the name param.
		Search search = open(DATABASE + "<param name=name value=Finder><param name=detached value=1>");
		Frame window = (Frame) search.getParent();
		assertEquals("Finder", window.getTitle());
		assertTrue(window.isShowing());
		// With the focus in the query field, its input method listens to the window too, as it
		// does once a user has typed a query.
		search.queryField.requestFocus();
		// Waits up to 2 s for a second window listener, the one the query field's input method
		// adds.
		for (int i = 0; i < 40 && window.getWindowListeners().length < 2; i++)
			Thread.sleep(50);
		// Closing the window disposes it and takes the applet out of it.
		window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		assertFalse(window.isDisplayable());
		assertNull(search.getParent());
		search.destroy();
		close();
		// Here destroy alone, with no close event, disposes the window.
		search = open(DATABASE + "<param name=detached value=1>");
		window = (Frame) search.getParent();
		search.destroy();
		assertFalse(window.isDisplayable());
	}
}
