/*
 * Drives HasarDataContainer against ServidorDePrueba. That is a local HTTP server on a free
 * loopback port that records each request body and Content-Type and answers with whatever XML and
 * status code a test puts in it. Each test builds a command with beginCommand, optional
 * addCommandField calls and endCommand, then sends it. It then checks the XML that arrived, the
 * values read back from the answer, or the message of the HasarException thrown. A fresh server
 * per test, opened in iniciar and stopped in terminar, keeps recorded requests from one test out
 * of the next. Tests that change system properties, the default Authenticator or System.out put
 * them back in finally blocks.
 */
package hfl.argentina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.Authenticator;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class HasarDataContainerTest
{
	/**
	 * A full status answer: Impresora and Fiscal flags under Estado, one EstadoAuxiliar flag at
	 * top level, and a non-ASCII Texto whose value readsTheAnswer expects back intact.
	 */
	private static final String ESTADO = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ConsultarEstado>"
		+ "<Estado><Impresora>FaltaPapelJournal</Impresora><Fiscal>DocumentoAbierto</Fiscal></Estado>"
		+ "<EstadoAuxiliar>ModoEntrenamiento</EstadoAuxiliar><Texto>Impresión</Texto></ConsultarEstado>";
	/**
	 * An answer whose root is Error; the tests expect its Identificador as the first line of the
	 * exception message, and not its Descripcion.
	 */
	private static final String ERROR = "<Error><Identificador>ErrorGeneral</Identificador>"
		+ "<Descripcion>Error general</Descripcion><Contexto>ConsultarEstado</Contexto></Error>";

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	private ServidorDePrueba impresora;

	@Before
	public void iniciar() throws Exception
	{
		impresora = new ServidorDePrueba();
		impresora.respuesta = ESTADO;
	}

	@After
	public void terminar()
	{
		impresora.close();
	}

	/**
	 * Builds a command with no fields aimed at the test server, passing host and port as one
	 * "host:port" string.
	 */
	private HasarDataContainer comando(String nombre)
	{
		HasarDataContainer aCmd = new HasarDataContainer();
		aCmd.setTarget(impresora.destino());
		aCmd.beginCommand(nombre);
		aCmd.endCommand();
		return aCmd;
	}

	/**
	 * Returns the message of the HasarException that sendCommand throws, and fails the test if it
	 * returns normally; the return after fail is never reached, since fail throws.
	 */
	private static String mensaje(HasarDataContainer aCmd)
	{
		try
		{
			aCmd.sendCommand();
		}
		catch (HasarException e)
		{
			return e.getMessage();
		}
		fail("sendCommand did not throw");
		return null;
	}

	/**
	 * Expected exception messages are three lines joined by the platform line separator.
	 */
	private static String lineas(String... lineas)
	{
		return String.join(System.getProperty("line.separator"), lineas);
	}

	@Test
	public void sendsOneUtf8PostWithEveryFieldInOrder() throws Exception
	{
		HasarDataContainer aCmd = new HasarDataContainer();
		aCmd.setTarget("127.0.0.1", impresora.puerto());
		aCmd.beginCommand("CargarDatosCliente");
		aCmd.addCommandField("RazonSocial", "Señor Ñandú");
		// A null string field is expected to arrive as an empty element, not to be dropped.
		aCmd.addCommandField("Domicilio", (String) null);
		// A list field is expected as one element with type="list" holding an Atributos child per
		// item, with the null item arriving as an empty one.
		aCmd.addCommandField("Lineas", Arrays.asList("uno", null, "tres"));
		aCmd.endCommand();
		// An empty answer named after the command is enough for sendCommand to return; a root
		// named after another command is rejected, as errorsThrowHasarException checks.
		impresora.respuesta = "<CargarDatosCliente/>";
		aCmd.sendCommand();

		assertEquals(Arrays.asList("text/xml"), impresora.tipos);
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new InputSource(new StringReader(impresora.cuerpos.get(0)))).getDocumentElement();
		assertEquals("CargarDatosCliente", root.getNodeName());
		List<String> campos = new ArrayList<String>();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				campos.add(n.getNodeName() + " " + ((Element) n).getAttribute("type"));
		// Plain fields carry no type attribute, so getAttribute gives an empty string, leaving
		// only the name and a space.
		assertEquals(Arrays.asList("RazonSocial ", "Domicilio ", "Lineas list"), campos);
		assertEquals("Señor Ñandú", root.getElementsByTagName("RazonSocial").item(0).getTextContent());
		assertEquals("", root.getElementsByTagName("Domicilio").item(0).getTextContent());
		NodeList atributos = root.getElementsByTagName("Atributos");
		List<String> lineas = new ArrayList<String>();
		for (int i = 0; i < atributos.getLength(); i++)
			lineas.add(atributos.item(i).getTextContent());
		assertEquals(Arrays.asList("uno", "", "tres"), lineas);
	}

	@Test
	public void readsTheAnswer() throws Exception
	{
		HasarDataContainer aCmd = comando("ConsultarEstado");
		aCmd.sendCommand();

		assertEquals("ConsultarEstado", aCmd.getCommandName());
		// getStatus finds ModoEntrenamiento only under Estado, so it reads false for
		// EstadoAuxiliar while getBitField finds it; the three-argument getBitField names the
		// parent tag, then the child tag.
		assertTrue(aCmd.getStatus("Impresora", "FaltaPapelJournal"));
		assertFalse(aCmd.getStatus("Impresora", "TapaAbierta"));
		assertFalse(aCmd.getStatus("EstadoAuxiliar", "ModoEntrenamiento"));
		assertTrue(aCmd.getBitField("EstadoAuxiliar", "ModoEntrenamiento"));
		assertFalse(aCmd.getBitField("EstadoAuxiliar", "DatosClienteAlmacenados"));
		assertTrue(aCmd.getBitField("Estado", "Fiscal", "DocumentoAbierto"));
		assertEquals("DocumentoAbierto", aCmd.getAnswerTagValue("Fiscal"));
		assertEquals("Impresión", aCmd.getAnswerTagValue("Texto"));
		// Contexto is absent from this answer, giving null rather than an empty string; getTagName
		// likewise gives null for a tag that is not there.
		assertNull(aCmd.getAnswerTagValue("Contexto"));
		assertEquals("Estado", aCmd.getTagName("Estado"));
		assertNull(aCmd.getTagName("Error"));
	}

	@Test
	public void errorsThrowHasarException() throws Exception
	{
		HasarDataContainer aCmd = comando("ConsultarEstado");
		aCmd.sendCommand();
		// A truncated answer that is not well-formed. The same container is sent again, and the
		// parse failure is expected with "Desconocido" on the first two lines and "Respuesta
		// anómala" after the command name.
		impresora.respuesta = "<ConsultarEstado><Estado>";
		assertEquals(lineas("Desconocido", "Desconocido", "ConsultarEstado Respuesta anómala"), mensaje(aCmd));

		impresora.respuesta = ERROR;
		// For an Error answer the message is Identificador, then Contexto, then the command name.
		assertEquals(lineas("ErrorGeneral", "ConsultarEstado", "ConsultarEstado"), mensaje(comando("ConsultarEstado")));

		impresora.respuesta = "<AbrirDocumento/>";
		// A well-formed answer whose root names another command gives the same message as
		// unparsable XML.
		assertEquals(lineas("Desconocido", "Desconocido", "ConsultarEstado Respuesta anómala"), mensaje(comando("ConsultarEstado")));

		// A non-200 HTTP code gives "Java Object" as the first line and the code in brackets on
		// the last.
		impresora.codigo = 500;
		assertEquals(lineas("Java Object", "ConsultarEstado", "Error de conexión (500)"), mensaje(comando("ConsultarEstado")));

		aCmd = comando("ConsultarEstado");
		// Binding port 0 and closing the socket leaves a port with nothing listening, so the
		// connection fails before any HTTP code exists, which the message shows as -1.
		try (ServerSocket libre = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()))
		{
			aCmd.setTarget("127.0.0.1", libre.getLocalPort());
		}
		assertEquals(lineas("Java Object", "ConsultarEstado", "Error de conexión (-1)"), mensaje(aCmd));
	}

	@Test
	public void busyAnswerIsMarkedAndClearedByTheNextCommand() throws Exception
	{
		// ControladorOcupado lets sendCommand return normally with wasBusy set. queryBusyState
		// then sends ConsultarEstadoEspera as the second request, which becomes the command name;
		// a non-busy answer clears the flag.
		impresora.respuesta = "<ControladorOcupado/>";
		HasarDataContainer aCmd = comando("ConsultarEstado");
		aCmd.sendCommand();
		assertTrue(aCmd.wasBusy());

		impresora.respuesta = "<ConsultarEstadoEspera/>";
		aCmd.queryBusyState();
		assertFalse(aCmd.wasBusy());
		assertEquals("ConsultarEstadoEspera", aCmd.getCommandName());
		assertTrue(impresora.cuerpos.get(1).contains("<ConsultarEstadoEspera/>"));
	}

	@Test
	public void printerErrorIsKeptAndRetriedUnderTheRetriedCommand() throws Exception
	{
		// An answer for the right command that holds ImpresoraEnError plus error tags throws like
		// an Error answer and also sets wasPrinterError.
		impresora.respuesta = "<CerrarDocumento><ImpresoraEnError/><Identificador>ErrorImpresora</Identificador>"
			+ "<Descripcion>Impresora en error</Descripcion><Contexto>CerrarDocumento</Contexto></CerrarDocumento>";
		HasarDataContainer aCmd = comando("CerrarDocumento");
		assertEquals(lineas("ErrorImpresora", "CerrarDocumento", "CerrarDocumento"), mensaje(aCmd));
		assertTrue(aCmd.wasPrinterError());

		impresora.respuesta = "<CerrarDocumento/>";
		// The retry goes out as ConsultarPersistenciaError, yet getCommandName still reports
		// CerrarDocumento; a clean answer clears wasPrinterError.
		aCmd.retryPrinterError();
		assertTrue(impresora.cuerpos.get(1).contains("<ConsultarPersistenciaError/>"));
		assertEquals("CerrarDocumento", aCmd.getCommandName());
		assertFalse(aCmd.wasPrinterError());
	}

	@Test
	public void listenersSeeEachCommandStartAndEnd() throws Exception
	{
		// Each event records how many requests the server held at that moment. Start must come
		// before the POST and end after its answer, whether the send succeeds, gets an Error
		// answer or gets HTTP 500, so endProcessChanged runs even when sendCommand throws.
		final List<String> eventos = new ArrayList<String>();
		HasarDataContainer aCmd = comando("ConsultarEstado");
		aCmd.addFiscalListener(new FiscalEventListener()
		{
			public void processChanged(FiscalEventObject nevent) { eventos.add("inicio " + impresora.cuerpos.size()); }
			public void endProcessChanged(FiscalEventObject nevent) { eventos.add("fin " + impresora.cuerpos.size()); }
		});
		aCmd.sendCommand();
		impresora.respuesta = ERROR;
		mensaje(aCmd);
		impresora.codigo = 500;
		mensaje(aCmd);
		assertEquals(Arrays.asList("inicio 0", "fin 1", "inicio 1", "fin 2", "inicio 2", "fin 3"), eventos);
	}

	@Test
	public void reachesThePrinterThroughAnAuthenticatingProxy() throws Exception
	{
		// The server answers 407 until the cajero credentials arrive in Proxy-Authorization, and
		// stores no body for refused requests. The single recorded body therefore shows that the
		// request reached it through the proxy set by http_proxy and http_proxy_port, with the
		// login sent.
		impresora.usuarioYClave = "cajero:secreto";
		System.setProperty("http_proxy", "127.0.0.1");
		System.setProperty("http_proxy_port", Integer.toString(impresora.puerto()));
		try
		{
			HasarDataContainer aCmd = new HasarDataContainer();
			aCmd.setTarget("impresora.prueba", 80, "cajero", "secreto");
			aCmd.beginCommand("ConsultarEstado");
			aCmd.endCommand();
			aCmd.sendCommand();
			assertEquals(1, impresora.cuerpos.size());
			assertTrue(aCmd.getBitField("EstadoAuxiliar", "ModoEntrenamiento"));
			// The credentials given for the proxy are expected not to be offered to a server
			// request for another host.
			assertNull(Authenticator.requestPasswordAuthentication("otro.prueba", null, 80, "http", "", "Basic", null, Authenticator.RequestorType.SERVER));
		}
		finally
		{
			// Clears the input properties, the standard http.proxy* ones, and the default
			// Authenticator, so no proxy setting outlasts this test.
			for (String p : new String[] { "http_proxy", "http_proxy_port", "http.proxyHost", "http.proxyPort", "http.proxyUser", "http.proxyPassword" })
				System.clearProperty(p);
			Authenticator.setDefault(null);
		}
	}

	@Test
	public void logsEachCommandAndAnswer() throws Exception
	{
		// The second container logs to its own file, so caja.log must hold the first request and
		// its answer but nothing about CerrarDocumento.
		File log = new File(carpeta.getRoot(), "caja.log");
		HasarDataContainer aCmd = comando("ConsultarEstado");
		aCmd.setLogName(log.getPath());
		aCmd.sendCommand();
		HasarDataContainer otro = comando("CerrarDocumento");
		otro.setLogName(new File(carpeta.getRoot(), "otra.log").getPath());
		mensaje(otro);
		// ISO-8859-1 maps every byte to a character, so reading the log never fails, whatever its
		// encoding.
		String texto = new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(texto, texto.contains("<ConsultarEstado/>"));
		assertTrue(texto, texto.contains("<EstadoAuxiliar>ModoEntrenamiento</EstadoAuxiliar>"));
		assertFalse(texto, texto.contains("CerrarDocumento"));
	}

	@Test
	public void demoPrintsTheTrainingModeFlag() throws Exception
	{
		// main is given the server as "host:port" and prints to System.out, captured here as
		// UTF-8; the ESTADO answer has ModoEntrenamiento set, which the output must report as "4.
		// resp: true".
		PrintStream antes = System.out;
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		System.setOut(new PrintStream(salida, true, "UTF-8"));
		try
		{
			HasarDataContainer.main(new String[] { impresora.destino() });
		}
		finally
		{
			System.setOut(antes);
		}
		assertTrue(salida.toString("UTF-8").contains("4. resp: true"));
	}
}
