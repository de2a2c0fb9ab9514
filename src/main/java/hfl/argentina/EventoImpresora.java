/*
 * Keeps the current EstadoImpresora. On each setPrinterStatus it stores the given object and
 * notifies every registered PrinterEventListener in registration order, itself first; listeners
 * read the new state through getPrinterStatus.
 */
package hfl.argentina;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class EventoImpresora implements PrinterEventListener 
{
	private Estados_Fiscales_RG3561.EstadoImpresora estado = new Estados_Fiscales_RG3561.EstadoImpresora();
	private List listeners;
	
	public EventoImpresora() 
	{
		listeners = new ArrayList();
		addPrinterEventListener(this);
	}
	
	public void addPrinterEventListener(PrinterEventListener listener) 
	{
		listeners.add(listener);
	}

	public void setPrinterStatus(Estados_Fiscales_RG3561.EstadoImpresora nEstado) 
	{
		// The reference is stored as given, so later changes to that object show through
		// getPrinterStatus without a new notification.
		this.estado = nEstado;
		
		ListIterator li = listeners.listIterator();
		
		while (li.hasNext()) {
			PrinterEventObject event = new PrinterEventObject(this, this);
			PrinterEventListener l = (PrinterEventListener) li.next();
			l.statusChanged(event);
		}
	}
	
	public Estados_Fiscales_RG3561.EstadoImpresora getPrinterStatus() 
	{
		return estado;
	}
	
	public void statusChanged(PrinterEventObject nevent) 
	{
	}
	


}
