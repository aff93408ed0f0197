package prb.ccaloha.generals.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * TCP link to the call-center server. Each request uses its own connection: the request is
 * written, the sending side is closed, and the whole reply is read until the server closes.
 */
public class AlohaConnection
{
	private String	msHost;
	private int		miPort;

	public AlohaConnection( String psHost, int piPort )
	{
		this.msHost = psHost;
		this.miPort = piPort;
	}

	/**
	 * Returns the server's reply, or "" when the server cannot be reached or the exchange fails.
	 * Host "" means this machine.
	 */
	public String sendRequest( String psXMLRequest )
	{
		try ( Socket loSocket = new Socket( this.msHost, this.miPort ) )
		{
			OutputStream loOutput = loSocket.getOutputStream();
			loOutput.write( psXMLRequest.getBytes( StandardCharsets.UTF_8 ) );
			loOutput.flush();
			loSocket.shutdownOutput();
			InputStream loInput = loSocket.getInputStream();
			ByteArrayOutputStream loReply = new ByteArrayOutputStream();
			// The reply has no length prefix, so this reads until the server closes its side.
			loInput.transferTo( loReply );
			return loReply.toString( StandardCharsets.UTF_8 );
		}
		catch ( IOException leException )
		{
			Log.write( "AlohaConnection.sendRequest() -> Request to host '" + this.msHost + "' port " + this.miPort + " failed: " + leException );
		}
		// Also reached for a refused connection or an unknown host, since both are IOExceptions.
		return "";
	}
}
