/*
 * Checks that EventoImpresora hands every status set on it to a registered PrinterEventListener,
 * in the order set, and that the listener can read the new status back through the event.
 */
package hfl.argentina;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EventoImpresoraTest
{
	@Test
	public void eachUpdateReachesEachListenerWithTheNewStatus()
	{
		final List<Estados_Fiscales_RG3561.EstadoImpresora> vistos = new ArrayList<Estados_Fiscales_RG3561.EstadoImpresora>();
		EventoImpresora impresora = new EventoImpresora();
		impresora.addPrinterEventListener(new PrinterEventListener()
		{
			public void statusChanged(PrinterEventObject nevent)
			{
				vistos.add(nevent.getEventoImpresora().getPrinterStatus());
			}
		});
		Estados_Fiscales_RG3561.EstadoImpresora sinPapel = new Estados_Fiscales_RG3561.EstadoImpresora();
		sinPapel.setFaltaPapelReceipt(true);
		Estados_Fiscales_RG3561.EstadoImpresora tapaAbierta = new Estados_Fiscales_RG3561.EstadoImpresora();
		impresora.setPrinterStatus(sinPapel);
		impresora.setPrinterStatus(tapaAbierta);
		// The list is read right after the second setPrinterStatus call, so each notification must
		// have happened by then. tapaAbierta has no flag set, yet it is still reported.
		assertEquals(Arrays.asList(sinPapel, tapaAbierta), vistos);
	}
}
