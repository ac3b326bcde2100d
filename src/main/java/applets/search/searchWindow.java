package applets.search;

import java.awt.Event;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class searchWindow extends Frame 
{
	private Search parent; 

	public searchWindow(String strName, Search p) 
	{
		super(strName);
		parent = p;
		// Once the query field has the focus, its input method listens to this window, and
		// closing it no longer reaches handleEvent as WINDOW_DESTROY; this listener closes it.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				parent.closeWindow();
			}
		});
	}
	
	public boolean handleEvent(Event evt) 
	{
		if (evt.id == Event.WINDOW_DESTROY) 
		{
			parent.closeWindow();
			return true;
		} else 
		{
			return false;
		}
	}
}
