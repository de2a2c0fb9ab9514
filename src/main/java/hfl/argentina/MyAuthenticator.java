package hfl.argentina;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;

/**
 * Answers with the same user and password only when the JVM's HTTP proxy asks; any other server
 * asking gets no credentials.
 */
public class MyAuthenticator extends Authenticator 
{
	public MyAuthenticator(String aUser, String aPwd)
	{
		user=aUser;
		pwd=aPwd;
	}
	
	protected PasswordAuthentication getPasswordAuthentication() 
	{
		String promptString = getRequestingPrompt();
		String hostname = getRequestingHost();
		InetAddress ipaddr = getRequestingSite();
		int port = getRequestingPort();
		if (getRequestorType() != RequestorType.PROXY || !String.valueOf(hostname).equalsIgnoreCase(System.getProperty("http.proxyHost")))
			return null;
		// The request details are printed to standard output on every proxy request answered.
		System.out.println("Prompt="+promptString);
		System.out.println("Hostname="+hostname);
		System.out.println("IP="+ipaddr);
		System.out.println("Port="+port);
		// pwd must not be null, or toCharArray throws here.
		return(new PasswordAuthentication(user,pwd.toCharArray()) );
	}
	
	private String user="";
	private String pwd="";
}
