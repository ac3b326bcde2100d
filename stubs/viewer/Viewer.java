// Stand-in for the applet host (a browser or an applet viewer): no served package hosts an applet
// on Java 17. It reads a page's <applet> and <param> tags, creates the applet in a window with a
// status line under it, and prints the pages that a browser would open.
// Usage: java viewer.Viewer <page file or URL>
package viewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Viewer extends Frame implements AppletStub, AppletContext {
	static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
	URL page;
	URL codeBase;
	Hashtable params = new Hashtable();
	public Applet applet;
	public Label status = new Label();

	public Viewer(String address) throws Exception {
		super(address);
		page = new URL(new File("").getAbsoluteFile().toURI().toURL(), address);
		codeBase = new URL(page, ".");
		String html = new String(page.openStream().readAllBytes(), "ISO-8859-1");
		Matcher tag = Pattern.compile("(?i)<applet\\b([^>]*)>").matcher(html);
		tag.find();
		Hashtable attributes = attributes(tag.group(1));
		tag = Pattern.compile("(?i)<param\\b([^>]*)>").matcher(html);
		while (tag.find()) {
			Hashtable param = attributes(tag.group(1));
			params.put(((String) param.get("name")).toLowerCase(), param.get("value"));
		}
		applet = (Applet) Class.forName((String) attributes.get("code")).getDeclaredConstructor().newInstance();
		applet.setStub(this);
		applet.setPreferredSize(new Dimension(Integer.parseInt((String) attributes.get("width")),
			Integer.parseInt((String) attributes.get("height"))));
		add("Center", applet);
		add("South", status);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		applet.init();
		applet.start();
		pack();
		show();
	}

	// A tag's attributes, their names in lower case.
	static Hashtable attributes(String text) {
		Hashtable attributes = new Hashtable();
		Matcher attribute = ATTRIBUTE.matcher(text);
		while (attribute.find())
			attributes.put(attribute.group(1).toLowerCase(), attribute.group(2) != null ? attribute.group(2)
				: attribute.group(3) != null ? attribute.group(3) : attribute.group(4));
		return attributes;
	}

	public static void main(String[] args) throws Exception {
		new Viewer(args[0]);
	}

	public boolean isActive() {
		return true;
	}
	public URL getDocumentBase() {
		return page;
	}
	public URL getCodeBase() {
		return codeBase;
	}
	public String getParameter(String name) {
		return (String) params.get(name.toLowerCase());
	}
	public AppletContext getAppletContext() {
		return this;
	}
	public void appletResize(int width, int height) {
	}

	public void showStatus(String text) {
		status.setText(text);
		System.out.println("status: " + text);
	}
	/**
	 * A browser opens the page; this only prints its address, which the tests read.
	 */
	public void showDocument(URL url) {
		System.out.println("showDocument: " + url);
	}
	public void showDocument(URL url, String target) {
		System.out.println("showDocument: " + url + " in frame " + target);
	}
	/**
	 * Audio clips, images, applets and streams always give null here, where a browser's context
	 * loads or returns them.
	 */
	public AudioClip getAudioClip(URL url) {
		return null;
	}
	public Image getImage(URL url) {
		return null;
	}
	public Applet getApplet(String name) {
		return null;
	}
	public Enumeration getApplets() {
		return null;
	}
	public void setStream(String key, InputStream stream) {
	}
	public InputStream getStream(String key) {
		return null;
	}
	public Iterator getStreamKeys() {
		return null;
	}
}
