package hfl.argentina;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The printer in tests: a server on 127.0.0.1 and a free port that answers /fiscal.xml with the
 * XML and HTTP code the test gives, and keeps each body and Content-Type it received. Given a
 * user and password, it acts as an authenticating proxy: 407 until a request logs in with them.
 */
class ServidorDePrueba implements AutoCloseable
{
	final List<String> cuerpos = new CopyOnWriteArrayList<String>();
	final List<String> tipos = new CopyOnWriteArrayList<String>();
	volatile String respuesta = "";
	volatile int codigo = 200;
	volatile String usuarioYClave = null;
	private final HttpServer server;

	ServidorDePrueba() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/fiscal.xml", this::responder);
		server.start();
	}

	int puerto()
	{
		return server.getAddress().getPort();
	}

	String destino()
	{
		return "127.0.0.1:" + puerto();
	}

	private void responder(HttpExchange exchange) throws IOException
	{
		String cuerpo = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String login = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
		if (usuarioYClave != null && !("Basic " + Base64.getEncoder().encodeToString(usuarioYClave.getBytes(StandardCharsets.UTF_8))).equals(login))
		{
			exchange.getResponseHeaders().set("Proxy-Authenticate", "Basic realm=\"proxy\"");
			exchange.sendResponseHeaders(407, -1);
			exchange.close();
			return;
		}
		cuerpos.add(cuerpo);
		tipos.add(exchange.getRequestHeaders().getFirst("Content-Type"));
		byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(codigo, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	public void close()
	{
		server.stop(0);
	}
}
