package hfl.argentina;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Envia comandos fiscales encapsulados en XML por HTTP POST.
 */
public class ProtocolHTTP {

	public ProtocolHTTP() {
		super();
		// Field initializers run before this body, so the first log goes to "fiscal.log".
		initLogger();
	}

	/**
	 * Sets the log filename and reinitializes the logger.
	 */
	public void setLogName(String filename) {
		// A null name keeps the current file and logger unchanged.
		if (filename == null) {
			return;
		}
		this.filename = filename;
		initLogger();
	}
	
	/**
	 * Establece el timeout para la conexión en milisegundos
	 */
	public void setConnectTimeout(int connTimeout) {
		this.connTimeout = connTimeout;
	}

	
	/**
	 * Establece el timeout para las respuesta en milisegundos
	 */
	public void setReadTimeout(int responseTimeout) {
		this.responseTimeout = responseTimeout;
	}

	/**
	 * Envia un comando, si recibe respuesta devuelve
	 * el codigo de respuesta HTTP (200 si OK), sino -1
	 * @param ipAddress Direccion IP
 	 * @param port Puerto
	 * @param xmlCommand Comando encapsulado en XML
	 * @return Codigo de respuesta
	 */
	public int sendCommand(String ipAddress, int port, String xmlCommand) {
		return sendCommand(ipAddress + ":" + Integer.toString(port), xmlCommand);
	}

	public int sendCommand(String ipAddress, String xmlCommand) {
		logger.info("Iniciando conexi\u00f3n: " + ipAddress);
		logger.info(xmlCommand);
		try {
			// The request always goes to /fiscal.xml on the given host or host:port.
			url = new URL("http://" + ipAddress + "/fiscal.xml");
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setRequestMethod("POST");
			urlConn.setRequestProperty("Content-Type",	"text/xml");
			urlConn.setConnectTimeout(connTimeout);
			urlConn.setReadTimeout(responseTimeout);
			urlConn.connect();
			// The command declares UTF-8, so its UTF-8 bytes are sent.
			DataOutputStream printout = new DataOutputStream(urlConn.getOutputStream());
			printout.write(xmlCommand.getBytes("UTF-8"));
			printout.flush();
			printout.close();
			// Any exception above, including a timeout, ends in -1 instead.
			return urlConn.getResponseCode();
		} catch (Exception e) {
           logger.severe(e.getMessage());
        }
		return -1;
	}

	/**
	 * Reads the reply of the last sendCommand and disconnects, so call it once per command;
	 * returns null on failure.
	 */
	public String responseXML() {
		try {
			InputStream is = urlConn.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
				// Line breaks become '\r' after each line.
				sb.append('\r');
			}
			br.close();
			logger.info("*** Respuesta ***");
	        logger.info(sb.toString());
			return sb.toString();
		} catch (Exception e) {
           logger.severe(e.getMessage());
        } finally {
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		return null;
	}

	public void setUseProxy(String proxyUser, String proxyPassword) {
		if ((proxyUser == null) || (proxyPassword == null)) {
			return;
		}
		// These are JVM-wide properties and affect every HTTP connection in the process.
		System.setProperty("http.proxyHost", System.getProperty("http_proxy","proxy.example")); 
		System.setProperty("http.proxyPort", System.getProperty("http_proxy_port","8080"));
		System.setProperty("http.proxyUser",proxyUser);
		System.setProperty("http.proxyPassword",proxyPassword);
		Authenticator.setDefault( new MyAuthenticator( proxyUser, proxyPassword ) );
	}

	private void initLogger() {
		// One logger (a child of HASAR) and one open file per log name, shared by every instance
		// that names it.
		if (loggers.containsKey(filename)) {
			logger = loggers.get(filename);
			return;
		}
		try {
            // Keeps one file of at most 4096000 bytes, appending across restarts.
            FileHandler logFileHandle = new FileHandler(filename, 4096000, 1, true);
            logFileHandle.setFormatter(new SimpleFormatter());
            logger = Logger.getLogger("HASAR." + loggers.size());
            logger.addHandler(logFileHandle);
            loggers.put(filename, logger);
        } catch (IOException e) {
            e.printStackTrace();
            // Without its file the log still reaches the console, and commands are still sent.
            if (logger == null) logger = Logger.getLogger("HASAR");
        }
	}

	private static final Map<String, Logger> loggers = new HashMap<String, Logger>();

	private String filename = "fiscal.log";
	private Logger logger;
	private URL url = null;
	private HttpURLConnection urlConn = null;
	private int connTimeout = 10000;
	/**
	 * Zero means the read waits without limit; 10000 is ten seconds.
	 */
	private int responseTimeout = 0;
}
