/*
 * Event passed to PrinterEventListener handlers, carrying the EventoImpresora whose status
 * changed, reachable through getEventoImpresora.
 */
package hfl.argentina;

import java.util.EventObject;

public class PrinterEventObject extends EventObject 
{
	public EventoImpresora printer;
	
	public PrinterEventObject(Object source, EventoImpresora nprinter) 
	{
		super(source);
		this.printer = nprinter;
	}
	
	public EventoImpresora getEventoImpresora() 
	{
		return this.printer;
	}

}
