// A plain stand-in for the fiscal printer, which is a device and is not rebuilt here. It listens on
// 127.0.0.1 only and answers POST /fiscal.xml in the shape the library reads, with the status flags
// given on its command line:
//   java stubs/ImpresoraFiscalSimulada.java PORT [Grupo=Bandera ...]
// for example Impresora=FaltaPapelJournal Fiscal=DocumentoAbierto EstadoAuxiliar=ModoEntrenamiento.
// Impresora=ImpresoraOcupada answers ControladorOcupado, Impresora=ErrorImpresora adds
// ImpresoraEnError, and a Fiscal flag starting with Error answers an Error.

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;

public class ImpresoraFiscalSimulada
{
	private static final Map<String, List<String>> banderas = new LinkedHashMap<String, List<String>>();
	private static String anterior = "";

	public static void main(String[] args) throws IOException
	{
		for (int i = 1; i < args.length; i++)
		{
			String[] grupoYBandera = args[i].split("=", 2);
			banderas.computeIfAbsent(grupoYBandera[0], g -> new ArrayList<String>()).add(grupoYBandera[1]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/fiscal.xml", ImpresoraFiscalSimulada::atender);
		server.start();
		System.out.println("Impresora simulada en " + server.getAddress() + " " + banderas);
	}

	private static synchronized void atender(HttpExchange exchange) throws IOException
	{
		Element comando;
		try
		{
			comando = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
		}
		catch (Exception e)
		{
			System.out.println("Comando ilegible: " + e.getMessage());
			responder(exchange, 400, "");
			return;
		}
		String nombre = comando.getTagName();
		System.out.println(nombre + ": " + comando.getTextContent().trim().replaceAll("\\s+", " "));
		if (nombre.equals("ConsultarPersistenciaError"))
			nombre = anterior;
		else
			anterior = nombre;
		responder(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + respuesta(nombre));
	}

	private static String respuesta(String nombre)
	{
		List<String> impresora = banderas.getOrDefault("Impresora", List.of());
		if (impresora.contains("ImpresoraOcupada") && !nombre.equals("ConsultarEstadoEspera"))
			return "<ControladorOcupado/>";
		for (String fiscal : banderas.getOrDefault("Fiscal", List.of()))
			if (fiscal.startsWith("Error"))
				return "<Error>" + error(fiscal, nombre) + "</Error>";

		StringBuilder xml = new StringBuilder("<" + nombre + "><Estado>");
		for (String grupo : new String[] { "Impresora", "Fiscal" })
			for (String bandera : banderas.getOrDefault(grupo, List.of()))
				xml.append("<" + grupo + ">" + bandera + "</" + grupo + ">");
		xml.append("</Estado>");
		for (Map.Entry<String, List<String>> grupo : banderas.entrySet())
			if (!grupo.getKey().equals("Impresora") && !grupo.getKey().equals("Fiscal"))
				for (String bandera : grupo.getValue())
					xml.append("<" + grupo.getKey() + ">" + bandera + "</" + grupo.getKey() + ">");
		if (impresora.contains("ErrorImpresora"))
			xml.append("<ImpresoraEnError/>" + error("ErrorImpresora", nombre));
		return xml.append("</" + nombre + ">").toString();
	}

	private static String error(String identificador, String nombre)
	{
		return "<Identificador>" + identificador + "</Identificador><Descripcion>" + identificador
			+ " en la impresora simulada</Descripcion><Contexto>" + nombre + "</Contexto>";
	}

	private static void responder(HttpExchange exchange, int codigo, String xml) throws IOException
	{
		byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(codigo, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream cuerpo = exchange.getResponseBody())
		{
			cuerpo.write(bytes);
		}
	}
}
