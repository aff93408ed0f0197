package prb.ccaloha.generals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

import stubs.CallCenterServer;

/**
 * Test helper: starts the stand-in call-center server of stubs/ on loopback, and captures what a
 * program prints.
 */
public final class StandIn
{
	/**
	 * Keyed by the port actually bound, so start(0) always starts a new server, while a fixed port
	 * such as 30001 is started once and then shared by every test class.
	 */
	private static final Set<Integer>	STARTED	= new HashSet<Integer>();

	/** Starts a stand-in on the port (0: a free one) unless one already runs there; returns the port. */
	public static synchronized int start( int piPort ) throws IOException
	{
		if ( STARTED.contains( piPort ) )
		{
			return piPort;
		}
		CallCenterServer loServer = new CallCenterServer( piPort );
		Thread loThread = new Thread( loServer::serve );
		// Daemon, so the endless serve() loop does not keep the JVM alive after the tests end.
		loThread.setDaemon( true );
		loThread.start();
		STARTED.add( loServer.getPort() );
		return loServer.getPort();
	}

	/** A loopback port where nothing listens. */
	public static int deadPort() throws IOException
	{
		try ( ServerSocket loSocket = new ServerSocket( 0 ) )
		{
			// Closing the socket frees the port, so nothing listens there unless something else
			// binds it in between.
			return loSocket.getLocalPort();
		}
	}

	/** Runs the code and returns what it printed on System.out. */
	public static String captureOut( Runnable poCode )
	{
		PrintStream loOut = System.out;
		ByteArrayOutputStream loBuffer = new ByteArrayOutputStream();
		System.setOut( new PrintStream( loBuffer, true ) );
		try
		{
			poCode.run();
		}
		finally
		{
			// Restored even when the code throws, so later output is not swallowed.
			System.setOut( loOut );
		}
		// Runs only if the code did not throw, and echoes the captured text so it still shows in
		// the test output.
		loOut.print( loBuffer );
		return loBuffer.toString();
	}
}
