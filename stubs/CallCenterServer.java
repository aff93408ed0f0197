/*
 * Stand-in for the restaurant's call-center server, which cannot be had here. It is not the real
 * server: it keeps the current orders in memory and answers the requests that AlohaOrderHandler
 * builds (AddOrder, CancelOrder, CancelOrderByReference, GetAllCurrentOrders), one TCP connection
 * a request, as AlohaConnection sends them. Start: java stubs/CallCenterServer.java [port]
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class CallCenterServer
{
	private ServerSocket			moServer;
	// Current orders: ReferenceId (audit id) -> OrderId given by this server
	private Map<String, Long>		moOrders	= new LinkedHashMap<String, Long>();
	private long					miLastOrderId	= 0;

	/**
	 * Listens on loopback; port 0 takes a free port.
	 */
	public CallCenterServer( int piPort ) throws IOException
	{
		this.moServer = new ServerSocket( piPort, 50, InetAddress.getLoopbackAddress() );
	}

	public int getPort()
	{
		return this.moServer.getLocalPort();
	}

	/**
	 * Serves requests, one connection each, until the process is stopped.
	 */
	public void serve()
	{
		while ( true )
		{
			try ( Socket loSocket = this.moServer.accept() )
			{
				ByteArrayOutputStream loRequest = new ByteArrayOutputStream();
				loSocket.getInputStream().transferTo( loRequest );
				String lsReply = this.answer( loRequest.toString( StandardCharsets.UTF_8 ) );
				loSocket.getOutputStream().write( lsReply.getBytes( StandardCharsets.UTF_8 ) );
			}
			catch ( IOException leException )
			{
				System.out.println( "CallCenterServer: connection failed: " + leException );
			}
		}
	}

	private String answer( String psRequest )
	{
		String lsFunction = "";
		String lsIds = "";
		String lsReply;
		try
		{
			Element loRoot = DocumentBuilderFactory.newInstance().newDocumentBuilder()
								.parse( new InputSource( new StringReader( psRequest ) ) ).getDocumentElement();
			Element loFunction = firstChild( loRoot, null );
			lsFunction = loFunction != null ? loFunction.getTagName() : loRoot.getTextContent().trim();
			if ( !"CallCenterRequest".equals( loRoot.getTagName() ) )
			{
				lsReply = failure();
			}
			else if ( "AddOrder".equals( lsFunction ) )
			{
				String lsReference = text( firstChild( firstChild( loFunction, "Order" ), "ReferenceId" ) );
				this.moOrders.put( lsReference, ++this.miLastOrderId );
				lsIds = " ReferenceId=" + lsReference + " OrderId=" + this.miLastOrderId;
				lsReply = success( order( this.miLastOrderId, lsReference ) );
			}
			else if ( "CancelOrder".equals( lsFunction ) )
			{
				String lsOrderId = text( firstChild( firstChild( loFunction, "Order" ), "OrderId" ) );
				lsIds = " OrderId=" + lsOrderId;
				lsReply = this.cancel( null, lsOrderId );
			}
			else if ( "CancelOrderByReference".equals( lsFunction ) )
			{
				String lsReference = text( firstChild( loFunction, "Reference" ) );
				lsIds = " Reference=" + lsReference;
				lsReply = this.cancel( lsReference, null );
			}
			else if ( "GetAllCurrentOrders".equals( lsFunction ) )
			{
				StringBuilder loOrders = new StringBuilder();
				for ( Map.Entry<String, Long> loOrder : this.moOrders.entrySet() )
				{
					loOrders.append( "<Order>" ).append( order( loOrder.getValue(), loOrder.getKey() ) ).append( "</Order>" );
				}
				lsIds = " orders=" + this.moOrders.size();
				lsReply = success( loOrders.toString() );
			}
			else
			{
				lsReply = failure();
			}
		}
		catch ( Exception leException )
		{
			lsReply = failure();
		}
		System.out.println( "CallCenterServer: " + ( "".equals( lsFunction ) ? "(unreadable)" : lsFunction ) + lsIds + " -> "
							+ ( lsReply.contains( ">Success<" ) ? "Success" : "Failure" ) + " | " + psRequest );
		return lsReply;
	}

	private String cancel( String psReference, String psOrderId )
	{
		for ( Map.Entry<String, Long> loOrder : this.moOrders.entrySet() )
		{
			if ( loOrder.getKey().equals( psReference ) || String.valueOf( loOrder.getValue() ).equals( psOrderId ) )
			{
				this.moOrders.remove( loOrder.getKey() );
				return success( order( loOrder.getValue(), loOrder.getKey() ) );
			}
		}
		return failure();
	}

	private static Element firstChild( Element poParent, String psName )
	{
		for ( Node loNode = poParent == null ? null : poParent.getFirstChild(); loNode != null; loNode = loNode.getNextSibling() )
		{
			if ( loNode instanceof Element && ( psName == null || psName.equals( loNode.getNodeName() ) ) )
			{
				return (Element) loNode;
			}
		}
		return null;
	}

	private static String text( Element poElement )
	{
		if ( poElement == null || poElement.getTextContent().trim().isEmpty() )
		{
			throw new IllegalArgumentException( "missing id" );
		}
		return poElement.getTextContent().trim();
	}

	private static String order( long piOrderId, String psReference )
	{
		return "<OrderId>" + piOrderId + "</OrderId><ReferenceId>" + psReference + "</ReferenceId>";
	}

	private static String success( String psBody )
	{
		return "<CallCenterResponse><CallCenterResult>Success</CallCenterResult>" + psBody + "</CallCenterResponse>";
	}

	private static String failure()
	{
		return "<CallCenterResponse><CallCenterResult>Failure</CallCenterResult></CallCenterResponse>";
	}

	public static void main( String[] psArgs ) throws IOException
	{
		CallCenterServer loServer = new CallCenterServer( psArgs.length > 0 ? Integer.parseInt( psArgs[0] ) : 30001 );
		System.out.println( "CallCenterServer (stand-in) listening on loopback port " + loServer.getPort() );
		loServer.serve();
	}
}
