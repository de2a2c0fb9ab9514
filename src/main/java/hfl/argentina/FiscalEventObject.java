/*
 * Event passed to FiscalEventListener handlers, carrying the EventoFiscal that fired it besides
 * the standard source.
 */
package hfl.argentina;

import java.util.EventObject;

public class FiscalEventObject extends EventObject 
{
	public EventoFiscal fiscal;
	
	public FiscalEventObject(Object source, EventoFiscal nfiscal) 
	{
		super(source);
		this.fiscal = nfiscal;
	}
	
	public EventoFiscal getEventoFiscal() 
	{
		return this.fiscal;
	}

}
