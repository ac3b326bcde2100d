/*
 * Applet that lets a user type a keyword query and lists the matching document titles; selecting a
 * title opens that document in the browser. The query runs on a separate thread against a
 * word-table and document database loaded from the code base. init reads labels, colours and the
 * database name from applet parameters, loads the database through changeDatabase, lays out the
 * controls and can move the applet into its own window. The Search button and the Enter key hand
 * the query, list and button to SearchEngine, which fills the list and restores the button label.
 * The same button, while labelled Stop, halts that thread, and a selected row's position picks its
 * URL from the engine's docAddresses.
 */
package applets.search;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class Search extends Applet implements Runnable {
	/**
	 * Indexes into labelNames; MAX_LABELS is one more than the largest of them.
	 */
	static final int NAME = 0;
	static final int QUERY = 1;
	static final int RESULTS = 2;
	static final int SEARCH = 3;
	static final int STOP = 4;
	static final int EMPTY = 5;
	private final static int MAX_LABELS = 6;
	/**
	 * Background thread running run(), which only waits until gameOver is set.
	 */
	private Thread doIt;
	/**
	 * Thread currently running searchEngine, or null when no search is in progress.
	 */
	private Thread searchIt;
	private URL dbURL;
	protected String appletName;
	String labelNames[];
	protected SearchWordTableReader wordTableReader;
	protected SearchDocumentReader docReader;
	protected SearchEngine searchEngine;
	/**
	 * Set when the database fails to load; it ends the wait loop in run().
	 */
	private boolean gameOver;
	/**
	 * Value of the "detached" parameter; "1" means the applet is shown in its own window.
	 */
	private String detached = "0";
	searchWindow newWin;

	Label resultsLabel = new Label();
	Label queryLabel = new Label();
	TextField queryField = new TextField();
	Button searchButton = new Button();
	List hitList = new List(4);

	public boolean action(Event event, Object arg) {
		// The single button serves as both Search and Stop, so its current label decides what a
		// click means.
		if (event.target instanceof Button) {
			String label = arg.toString();
			if (label.equals(labelNames[SEARCH])) {
				searchButton.setLabel(labelNames[STOP]);
				doSearch(queryField, hitList, searchButton);
				return true;
			}
			else if (label.equals(labelNames[STOP])) {
				searchButton.setLabel(labelNames[SEARCH]);
				stopSearch(hitList);
				return true;
			}
			else
				return false;
		}
		else if (event.target instanceof List) {
			// Any list action, such as a double click, opens the document for the selected row.
			doList(hitList, hitList.getSelectedIndex());
			return true;
		}
		else
			return super.action(event, arg);
	}

	public void changeDatabase(String db) {
		try {
			System.out.println("Loading List=" + db);
			// The path is resolved against the code base, and the word table is read first because
			// the document reader needs its totalDocs and docBlockSize.
			dbURL = new URL(getCodeBase(), db);
			System.out.println("loading database...");
			wordTableReader = new SearchWordTableReader(dbURL);
			System.out.println("-done-");
		}
		catch (FileNotFoundException e) {
			showStatus("File not found:" + dbURL.toString());
			System.out.println("1)Exception=" + e.toString());
			// When a load fails the earlier readers and engine keep their values, which before any
			// successful load means null, so doSearch then declines to search.
			gameOver = true;
			return;
		}
		catch (MalformedURLException e) {
			System.out.println("2)Exception=" + e.toString());
			showStatus("Malformed URL:" + db);
			gameOver = true;
			return;
		}
		catch (IOException e) {
			System.out.println("3)Exception=" + e.toString());
			showStatus("IO Exception" + dbURL.toString());
			gameOver = true;
			return;
		}
		System.out.println("Reading file descriptors...");
		docReader = new SearchDocumentReader(dbURL, wordTableReader.totalDocs, wordTableReader.docBlockSize);
		System.out.println("-done- \n Resetting to new database...");
		// A new engine replaces any earlier one so that searches use the new tables.
		searchEngine = new SearchEngine(wordTableReader, docReader);
		System.out.println("-done-");
	}
	public void closeWindow() {
		newWin.remove(this);
		newWin.dispose();
		newWin = null;
	}
	public void destroy() {
		System.out.println("shutting down..");
		// The window is already closed when the user closed it.
		if (detached.equals("1") && newWin != null)
			closeWindow(); //frees memory
	}
	public void doList(List listArea, int index) {
		// Row positions match docAddresses positions because the engine adds a URL only together
		// with its title row; rows past the address count, such as the empty-result message, are
		// ignored.
		if (searchEngine != null && searchEngine.docAddresses.size() > index) {
			URL Url;
			String listString = (String) searchEngine.docAddresses.elementAt(index);
			try {
				// Addresses are resolved against the page holding the applet, not the code base.
				Url = new URL(getDocumentBase(), listString);
				System.out.println("URL selected=" + Url.toString());
			}
			catch (MalformedURLException e) {
				System.out.println("Exception=" + e.toString() + "(" + listString + ")");
				return;
			}
			String target = getParameter("target");
			System.out.println("Target Frame=" + target);
			// Without a target frame the document replaces the current page and the list is
			// cleared first; with a target it opens in that named frame.
			if (target == null) {
				listArea.delItems(0, listArea.countItems() - 1);
				getAppletContext().showDocument(Url);
			}
			else
				getAppletContext().showDocument(Url, target);
		}
	}
	public void doSearch(
		TextField queryArea,
		List listArea,
		Button buttonArea) {
		// Any running search is stopped first, so only one search thread writes to the list at a
		// time.
		if (searchIt != null) {
			searchIt.stop();
			searchIt = null;
		}
		// With no database loaded there is nothing to search, and the button goes back to Search.
		if (wordTableReader == null) {
			buttonArea.setLabel(labelNames[SEARCH]);
			return;
		}
		if (searchEngine == null)
			searchEngine = new SearchEngine(wordTableReader, docReader);
		// The engine clears the list and its scores here, on the caller's thread, before the
		// search thread starts; that thread later sets the button back to the Search label.
		searchEngine.prepareWindowSearch(
			queryArea.getText(),
			listArea,
			buttonArea,
			labelNames[SEARCH],
			labelNames[EMPTY]);
		searchIt = new Thread(searchEngine, "SearchEngine");
		searchIt.start();
	}
	public boolean handleEvent(Event event) {
		if (event.id == Event.WINDOW_DESTROY) {
			stopSearch(hitList);
			return true;
		}
		// Enter starts a search only while the button reads Search, so pressing it during a
		// running search does nothing here.
		if (event.id == Event.KEY_PRESS
			&& event.key == KeyEvent.VK_ENTER
			&& searchButton.getLabel().equals(labelNames[SEARCH])) {
			searchButton.setLabel(labelNames[STOP]);
			doSearch(queryField, hitList, searchButton);
			return true;
		}
		else
			return super.handleEvent(event);
	}

	public void init() {
		System.out.println("Search Engine Applet. Ver 2.02");
		String aName = getParameter("name");
		if (aName == null)
			aName = "Search: ";
		String db = getParameter("database");
		gameOver = false;
		// The database loads before the labels are set, and its failures show only in the status
		// bar, the console and gameOver.
		changeDatabase(db);
		appletName = aName;
		labelNames = new String[MAX_LABELS];
		labelNames[NAME] = aName;
		String label = getParameter("query");
		if (label == null)
			label = "Type in the keyword to find (Use a '+' for multiple searches; '-' to exclude a word)";
		labelNames[QUERY] = " " + label;
		label = getParameter("results");
		if (label == null)
			label = "Select topic to display:";
		labelNames[RESULTS] = label;
		label = getParameter("search");
		if (label == null)
			label = "Search";
		labelNames[SEARCH] = label;
		label = getParameter("stop");
		if (label == null)
			label = "Stop";
		labelNames[STOP] = label;
		label = getParameter("empty");
		if (label == null)
			label = "No matching documents found";
		labelNames[EMPTY] = label;
		String tPar;
		// The background defaults to grey 192,192,192, and each parameter replaces one channel
		// with a decimal integer.
		int red = 192;
		int green = 192;
		int blue = 192;
		tPar = getParameter("BkgrdColorRed");
		if (tPar != null)
			red = (new Integer(tPar)).intValue();
		tPar = getParameter("BkgrdColorGreen");
		if (tPar != null)
			green = (new Integer(tPar)).intValue();
		tPar = getParameter("BkgrdColorBlue");
		if (tPar != null)
			blue = (new Integer(tPar)).intValue();
		// Absolute layout: every control sits at fixed pixel bounds inside a 420 by 370 area.
		setLayout(null);
		setBackground(Color.lightGray);
		setFont(new Font("SansSerif", Font.PLAIN, 12));
		setSize(420, 370);
		resultsLabel.setText("results:");
		add(resultsLabel);
		resultsLabel.setBounds(10, 75, 400, 15);
		queryLabel.setText("text");
		add(queryLabel);
		queryLabel.setBounds(10, 0, 400, 15);
		add(queryField);
		queryField.setBounds(10, 20, 401, 20);
		searchButton.setLabel("button");
		add(searchButton);
		searchButton.setBounds(10, 45, 398, 20);
		add(hitList);
		hitList.setBounds(10, 95, 403, 265);
		setBackground(new Color(red, green, blue));
		queryLabel.setText(labelNames[QUERY]);
		queryLabel.setBackground(new Color(red, green, blue));
		searchButton.setLabel(labelNames[SEARCH]);
		resultsLabel.setText(labelNames[RESULTS]);
		resultsLabel.setBackground(new Color(red, green, blue));
		// The list starts with the empty message, which doList ignores because no addresses exist
		// yet.
		hitList.addItem(labelNames[EMPTY]);
		detached = getParameter("detached");
		if (detached == null)
			detached = "0";
		if (detached.equals("1"))
			openWindow();
	}

	private void openWindow() {
		// Puts the applet into a separate searchWindow at its current size and keeps that size
		// fixed.
		newWin = new searchWindow(appletName, this);
		Dimension siz = size();
		newWin.add("Center", this);
		newWin.show();
		newWin.resize(siz);
		newWin.setResizable(false);
	}

	public void run() {
		// Checks every 250 ms until a database load fails and does no other work.
		while (!gameOver) {
			try {
				Thread.sleep(250);
			}
			catch (InterruptedException e) {
				System.out.println("Exception4=" + e.toString());
			}
		}
	}

	public void start() {
		System.out.println("*start*");
		// The background thread is created only when none exists, so repeated start calls reuse
		// it.
		if (doIt == null) {
			doIt = new Thread(this, appletName);
			doIt.start();
		}
	}

	public void stop() {
		// Both threads are halted and cleared, so the next start creates a new background thread.
		if (searchIt != null) {
			searchIt.stop();
			searchIt = null;
		}
		if (doIt != null) {
			doIt.stop();
			doIt = null;
		}
	}
	public void stopSearch(List listArea) {
		if (searchIt != null) {
			searchIt.stop();
			searchIt = null;
		}
		if (searchEngine != null) {
			// If the halted search had collected no addresses, the list is reset to the empty
			// message; otherwise the titles found so far stay selectable.
			if (searchEngine.docAddresses.isEmpty()) {
				listArea.delItems(0, listArea.countItems() - 1);
				listArea.addItem(labelNames[EMPTY]);
			}
		}
	}

}
