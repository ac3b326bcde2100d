package applets.search;

import java.awt.Event;
import java.awt.Frame;

class searchWindow extends Frame 
{
	private Search parent; 

	public searchWindow(String strName, Search p) 
	{
		super(strName);
		parent = p;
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
