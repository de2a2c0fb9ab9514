package hfl.argentina;

import java.util.EventListener;

/**
 * Told by EventoFiscal when a command starts and when its answer has arrived.
 */
public interface FiscalEventListener extends EventListener 
{
	public void processChanged(FiscalEventObject nevent);

	public void endProcessChanged(FiscalEventObject nevent);
}
