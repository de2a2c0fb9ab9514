/*
 * Builds a command as an XML DOM whose root element is the command name, serializes it, and posts
 * it over HTTP through ProtocolHTTP to the configured target. The reply is parsed into a second
 * DOM that the query methods read. Calls must go in order: beginCommand, any addCommandField,
 * endCommand, sendCommand, then the getters. The steps share state through fields: document and
 * root while building, command for sending, and responseDocument, statPrn, receivedBusy and
 * lastCommand for reading the reply.
 */
package hfl.argentina;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class HasarDataContainer {

	private String filename  = "comando.xml";
	private Document document = null;
	private Document responseDocument = null;
	private DOMImplementation implementation = null;
	private Element root = null;
	/**
	 * statPrn and receivedBusy describe only the last reply that reached parserResponse.
	 * receivedBusy is cleared at the start of every send, while statPrn changes only when a reply
	 * is parsed.
	 */
	private boolean statPrn = false;
	private boolean receivedBusy = false;
	private String command = null;
	/**
	 * lastCommand names the command a reply is checked against; parserResponse expects an element
	 * with this name in the answer.
	 */
	private String lastCommand = null;
	private String ipAddress = "localhost";
	
	private final String ERROR = "Error";
	private final String STAT_PRN = "ConsultarPersistenciaError";
	private final String BUSY_STATE = "ControladorOcupado";
	private final String QUERY_BUSY_STATE = "ConsultarEstadoEspera";	
	private final String PRINTER_ERROR = "ImpresoraEnError";
	private final String DESCRIPCION = "Descripcion";
	private final String CONTEXTO = "Contexto";
	private final String IDENTIFICADOR = "Identificador";
	private final String CHARSETNAME = "UTF-8";	
	
	private ProtocolHTTP sendHttp = new ProtocolHTTP();
	private EventoFiscal eventoFiscal = new EventoFiscal();
	
	public HasarDataContainer() 
	{
		init();
	}

	public HasarDataContainer(String aName) 
	{
		filename = aName;
		init();
	}

	public void setFilename(String aName) 
	{
		filename = aName;
	}

	public void setLogName(String logName) 
	{
		sendHttp.setLogName(logName);
	}	
	
	public void setTarget(String address) 
	{
		ipAddress = address;
	}

	/**
	 * The port is appended to the host, e.g. "host" and 8080 give the target "host:8080".
	 */
	public void setTarget(String address, int port) 
	{
		ipAddress = address+":"+Integer.toString(port);
	}
	
	public void setTarget(String address, String user, String pwd) 
	{
		ipAddress = address;
		sendHttp.setUseProxy(user,pwd);
	}
	
	public void setTarget(String address, int port, String user, String pwd) 
	{
		ipAddress = address+":"+Integer.toString(port);
		sendHttp.setUseProxy(user,pwd);
	}	

	public String getTarget() 
	{
		return ipAddress;
	}

	public void setConnectTimeout(int timeout) 
	{
		sendHttp.setConnectTimeout(timeout);
	}
		
	public void setReadTimeout(int timeout) 
	{
		sendHttp.setReadTimeout(timeout);
	}
		
	public void beginCommand(String cmd) 
	{
		// Starts a fresh document and discards any fields added for an earlier command. It depends
		// on init having set implementation; if init failed, implementation is null and this call
		// throws NullPointerException.
		document = implementation.createDocument(null, cmd, null);
		document.setXmlVersion("1.0");
		root = document.getDocumentElement();
		// The error-persistence query keeps the name of the command it is retrying
		if (!cmd.equals( STAT_PRN )) lastCommand = cmd;
	}

	public void addCommandField(String tag, String value) 
	{
		if (tag == null) 
			tag = "";
		// Fields are appended under the root in call order, each as one element with a text child,
		// so a null value still produces the element, with empty text.
		Element aField = document.createElement(tag);
		if (value == null) 
			value = "";
		aField.appendChild(document.createTextNode(value));
		root.appendChild(aField);
	}
	
	public void addCommandField(String tag, List<String> value) 
	{
		if (tag == null) 
			tag = "";
		Element aField = document.createElement(tag);
		// A list becomes one element marked type="list", with one Atributos child per item in
		// iteration order. E.g. tag "X" and ["A", null] give X holding Atributos "A" and an empty
		// Atributos. A null list throws at value.iterator().
		Attr attr = document.createAttribute("type");
		attr.setValue("list");
		aField.setAttributeNode(attr);
		Iterator<String> i = value.iterator();
		Element att = null;
		while ( i.hasNext() )
		{
			String valor = i.next();
			att = document.createElement("Atributos");
			if (valor == null) valor = "";
			att.appendChild(document.createTextNode(valor));
			aField.appendChild( att );
		}
		root.appendChild(aField);
	}
		
	/**
	 * On a transform failure, command keeps its previous value. The bytes are decoded as UTF-8,
	 * the encoding the transformer declares.
	 */
	public void endCommand() 
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DOMSource source = new DOMSource(document);
		StreamResult result = new StreamResult(out);
		Transformer transformer;
		try 
		{
			transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(source, result);
			command = new String(out.toByteArray(), CHARSETNAME);
		} 
		catch (TransformerConfigurationException e) {} 
		catch (TransformerException e) {}
		catch (UnsupportedEncodingException e) {}
	}

	public void sendCommand() throws HasarException 
	{
		receivedBusy = false;
		// Nothing is sent if no command was ever serialized, and wasBusy then reads false because
		// the flag was just cleared.
		if (command == null) return;
		int res;
		eventoFiscal.setComandoEnProceso();
		res = sendHttp.sendCommand(ipAddress, command);

		// Only status 200 replaces responseDocument. On any other code the previous answer stays
		// readable by the getters, and the exception reports the code.
		if ( res == 200 ) 
		{
			answerXML( sendHttp.responseXML() ); 
			// Listeners hear that the command finished before parserResponse runs, so they are
			// notified even when the answer then raises a HasarException.
			eventoFiscal.setComandoProcesado();
			parserResponse();
		} 
		else 
		{ 
			eventoFiscal.setComandoProcesado();
			throw new HasarException("Java Object", lastCommand, "Error de conexión ("+res+")");
		} 
	}

	/**
	 * Returns the first text child of the first matching tag, or null when there is no answer, no
	 * such tag or the tag has no text.
	 */
	public String getAnswerTagValue(String tag) 
	{
		String result = null;
		if ( responseDocument == null ) 
			return result;
		// Looking up the root by its own name makes item(0) the root itself, the first match in
		// document order, so tag is found at any depth below it.
		String rootName = responseDocument.getDocumentElement().getNodeName();
		NodeList element = responseDocument.getElementsByTagName( rootName );
		if ( element == null ) 
			return result;
		if ( ((Element)element.item(0)).getElementsByTagName( tag ).getLength() == 0 ) 
			return result;
		if ( ((Element)element.item(0)).getElementsByTagName( tag ).item(0).getChildNodes().item(0) == null ) 
			return result;
		return ((Element)element.item(0)).getElementsByTagName( tag ).item(0).getChildNodes().item(0).getNodeValue();
	}

	public boolean getAnswerBitField(String fieldName,String subfieldName, String item)
	{
		// fieldName is compared, ignoring case, only with direct children of the root, while
		// subfieldName and item must match exactly.
		if ( responseDocument == null ) return( false );

		Node aChild;
		NodeList childs = responseDocument.getDocumentElement().getChildNodes();
		NodeList value = null;
		
		int childNum = childs.getLength();
		for (int i=0; i<childNum; i++) 
		{
			aChild = childs.item(i);
			if (aChild.getNodeType() == Node.ELEMENT_NODE) 
			{
				Element aE = (Element) aChild;
				if ( aE.getTagName().equalsIgnoreCase( fieldName ) ) 
				{
					value = aE.getElementsByTagName( subfieldName );
					for (int j=0; j < value.getLength(); j++ )
					{
						// Only direct child nodes that carry a value can match, and their text is
						// compared untrimmed. E.g. getStatus("Impresora","TapaAbierta") is true
						// only if an Impresora under Estado has exactly TapaAbierta as direct
						// text, with no surrounding whitespace.
						NodeList atributos = value.item(j).getChildNodes();
						for (int k=0; k < atributos.getLength(); k++ )
						{
							String valor = atributos.item(k).getNodeValue();
							if ( valor != null && valor.equals(item) )
							return( true );
						}
					}
				}
			}
		}
		return( false );
	}

	public String getTagName(String tag) 
	{
		NodeList value; 

		if ( responseDocument == null ) return( null );

		value = responseDocument.getElementsByTagName( tag );
		if ( value == null || value.getLength() == 0 ) 
		return( null );
		return( value.item(0).getNodeName() );
	}

	public boolean getBitField(String fieldName,String subfieldName, String item)
	{
		return( getAnswerBitField(fieldName, subfieldName, item) );
	}

	public void addFiscalListener(FiscalEventListener listener) 
	{
		eventoFiscal.addFiscalEventListener(listener);
	}

	private void init() 
	{
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		try 
		{ 
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			implementation = builder.getDOMImplementation();
		} 
		catch (ParserConfigurationException e) {  }
	}

	public void answerXML(String sAnswerXML) 
	{
		// A null answer, or any parse failure below, leaves no responseDocument, so the previous
		// answer is never checked again.
		responseDocument = null;
		if ( sAnswerXML == null ) return;
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs in the received answer
		domFactory.setExpandEntityReferences(false);
		try 
		{
			domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} 
		catch (ParserConfigurationException e) {  }
		try 
		{
			responseDocument = domFactory.newDocumentBuilder().parse(new ByteArrayInputStream(sAnswerXML.getBytes(CHARSETNAME) ));
		} 
		catch (ParserConfigurationException e) 
		{
			System.out.println(e.getMessage());
		} 
		catch (SAXException e) 
		{
			System.out.println(e.getMessage());
		} 
		catch (IOException e) 
		{
			System.out.println(e.getMessage());
		}
	}

	private void parserResponse() throws HasarException 
	{
		// statPrn is set from each parsed reply before any check can throw, so wasPrinterError
		// stays current even after an exception.
		statPrn = ( getTagName( PRINTER_ERROR ) != null );
		// An Error tag is handled first. Otherwise the reply must contain an element named
		// lastCommand, or else ControladorOcupado, which only marks it busy. E.g. sending
		// ConsultarEstado and getting only ControladorOcupado makes wasBusy true, with no
		// exception.
		if (getTagName( ERROR ) != null) 
		{
			errorParser( lastCommand );
		} 
		else 
		{
			if (getTagName(lastCommand) == null) 
			{
				if (getTagName( BUSY_STATE ) == null) 
				{
					throw new HasarException(lastCommand+" Respuesta anómala");
				}
				else 
				{ 
					receivedBusy = true;
				}
			} 
			else 
			{
				if (getTagName( PRINTER_ERROR ) != null) 
					errorParser( lastCommand );
			}
		}
	}

	private void errorParser(String cmd) throws HasarException 
	{
		// Without Descripcion text the error is dropped and the call returns normally. The
		// exception takes Identificador as its code, the command as its source and Contexto as its
		// message, and any of these may be null.
		if (getAnswerTagValue( DESCRIPCION ) == null) return;
		String context = getAnswerTagValue( CONTEXTO );
		String key = getAnswerTagValue( IDENTIFICADOR );
		throw new HasarException(key,cmd,context); 
	}

	public boolean wasPrinterError() 
	{
		return( statPrn );
	}

	public void retryPrinterError() throws HasarException 
	{
		// beginCommand keeps lastCommand for this name, so unless the reply carries Error it must
		// still contain an element named after the original command, or ControladorOcupado.
		beginCommand(STAT_PRN);
		endCommand();
		sendCommand();
	}

	public boolean wasBusy() throws HasarException 
	{
		return( receivedBusy );
	}

	public void queryBusyState() throws HasarException 
	{
		// This name does replace lastCommand, so the reply is checked for a ConsultarEstadoEspera
		// element, and later exceptions name this query.
		beginCommand(QUERY_BUSY_STATE);
		endCommand();
		sendCommand();
	}	

	public String getCommandName() 
	{
		return( lastCommand );
	}	

	public boolean getStatus(String fieldName,String subfieldName)
	{
		return( getAnswerBitField("Estado", fieldName, subfieldName) );
	}	

	
	public boolean getBitField(String fieldName, String item) 
	{
		// Requires a parsed answer, because responseDocument is dereferenced without a check.
		// Unlike getAnswerBitField, it matches fieldName at any depth and compares item with
		// trimmed text.
		List<String> valores = getTextValuesByTagName(responseDocument.getDocumentElement(),fieldName );
		Iterator<String> i = valores.iterator();
		while ( i.hasNext() )
		{
			String valor = i.next();
			if ( valor.equals(item) ) 
			{
				return (true);
			}
		}
		return(false);
	}
	
	public List<String> getTextValuesByTagName( Element ele, String tagName ) 
	{
		NodeList nl = ele.getElementsByTagName(tagName);
		List<String> textVals = new ArrayList<String>();
		for (int i = 0; i <nl.getLength(); i++) 
		{
			textVals.add( getTextValue(nl.item(i)) );
		}
		return textVals;
	}
	
	public String getTextValue(Node node) 
	{
		StringBuffer textVal = new StringBuffer();

		// Joins only the direct text children, skipping nested elements, then trims; e.g. "  A",
		// an element, then "C " give "AC".
		for (int i = 0, len = node.getChildNodes().getLength(); i < len; i++) {
			Node childNode = node.getChildNodes().item(i);
			if (childNode.getNodeType() == Node.TEXT_NODE) 
			{
				textVal.append(childNode.getNodeValue());
			}
		}
		
		return textVal.toString().trim();
	}
			
	public static void main(String[] args) 
	{
		// Demo: sends ConsultarEstado to the host given as the first argument, or to a built-in
		// default, and prints whether any EstadoAuxiliar element has the text ModoEntrenamiento.
		HasarDataContainer aCmd = new HasarDataContainer(); 
		aCmd.setTarget(args.length > 0 ? args[0] : "10.0.7.27");

    aCmd.setLogName( "d:\\tmp\\java.log");

    aCmd.beginCommand("ConsultarEstado");
    aCmd.endCommand();
		try {
      aCmd.sendCommand();
      System.out.println("4. resp: "+ aCmd.getBitField("EstadoAuxiliar","ModoEntrenamiento") );
		} 
		catch (HasarException e) 
		{ 
			System.out.println(e.getMessage());
		}
	}


}
