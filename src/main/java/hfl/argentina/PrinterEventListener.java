package hfl.argentina;

import java.util.EventListener;

/**
 * Told by EventoImpresora each time the printer status is set.
 */
public interface PrinterEventListener extends EventListener 
{
	public void statusChanged(PrinterEventObject nevent);
}
