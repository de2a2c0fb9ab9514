/*
 * Broadcasts two notifications, command in progress and command processed, to each registered
 * FiscalEventListener in registration order. The instance registers itself first, and its own
 * handlers do nothing. HasarDataContainer fires the first before its HTTP send and the second
 * after it, on success and on failure alike.
 */
package hfl.argentina;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class EventoFiscal implements FiscalEventListener 
{
	private List listeners;
	
	public EventoFiscal() 
	{
		listeners = new ArrayList();
		this.addFiscalEventListener(this);

	}
	
	public void addFiscalEventListener(FiscalEventListener listener) 
	{
		listeners.add(listener);
	}
	
	public void setComandoEnProceso() 
	{
		ListIterator li = listeners.listIterator();
		
		while (li.hasNext()) 
		{
			// Each listener gets a fresh event whose source and carried EventoFiscal are both this
			// instance.
			FiscalEventObject event = new FiscalEventObject(this, this);
			FiscalEventListener l = (FiscalEventListener) li.next();
			l.processChanged(event);
		}
	}
	
	public void setComandoProcesado() 
	{
		ListIterator li = listeners.listIterator();
		
		while (li.hasNext()) 
		{
			FiscalEventObject event = new FiscalEventObject(this, this);
			FiscalEventListener l = (FiscalEventListener) li.next();
			l.endProcessChanged(event);
		}
	}	
	
	public void processChanged(FiscalEventObject nevent) 
	{
	}
	
	public void endProcessChanged(FiscalEventObject nevent) 
	{
	}


}
