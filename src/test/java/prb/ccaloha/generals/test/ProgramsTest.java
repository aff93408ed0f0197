/*
 * Runs each sample program's main while System.out is captured, then keeps only the lines that
 * CallCenterServer prints for each request it answers. Each program sends to a fixed port (30001,
 * 10001 or 6001), so a server is started on that port first.
 */
package prb.ccaloha.generals.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import prb.ccaloha.generals.StandIn;
import prb.ccaloha.generals.order.AlohaOrderHandler;

/**
 * Runs each program as a user does, against the stand-in server on the program's port, and reads
 * what the server printed about the requests it received.
 */
class ProgramsTest
{
	private static String[] serverLines( int piPort, Runnable poProgram ) throws Exception
	{
		StandIn.start( piPort );
		// The server thread prints to the same replaced System.out. It prints before writing its
		// reply and closing the socket, and the program reads until that close, so every line is
		// captured before main returns.
		return Arrays.stream( StandIn.captureOut( poProgram ).split( "\\R" ) )
				.filter( lsLine -> lsLine.startsWith( "CallCenterServer: " ) ).toArray( String[]::new );
	}

	private static void assertAddedAndCancel( String[] paLines, int piPort, String psMode )
	{
		assertEquals( 1, paLines.length );
		// The space after 115 stops a ReferenceId such as 1150 from matching.
		assertTrue( paLines[0].startsWith( "CallCenterServer: AddOrder ReferenceId=115 " ), paLines[0] );
		// The printed line ends with the full request text, so the mode is checked inside it.
		assertTrue( paLines[0].contains( "-> Success" ) && paLines[0].contains( "<Mode>" + psMode + "</Mode>" ), paLines[0] );
		// the server holds the order: cancelling it succeeds, which also frees it for the next program
		assertEquals( "true", new AlohaOrderHandler( "", piPort ).cancelOrderByAuditID( 115L ).get( "xmlResult" ) );
	}

	@Test
	void test2AddsADeliveryOrder() throws Exception
	{
		assertAddedAndCancel( serverLines( 30001, () -> Test2.main( new String[0] ) ), 30001, "Delivery" );
	}

	@Test
	void test3AddsADeliveryOrder() throws Exception
	{
		assertAddedAndCancel( serverLines( 30001, () -> Test3.main( new String[0] ) ), 30001, "Delivery" );
	}

	@Test
	void testPrepaidSendsUnknownModeAsNone() throws Exception
	{
		// This program's mode is not an exact accepted name, so the request carries None.
		assertAddedAndCancel( serverLines( 30001, () -> TestPrepaid.main( new String[0] ) ), 30001, "None" );
	}

	@Test
	void testPrepaid2SendsTenderSubItemAndTopping() throws Exception
	{
		String[] laLines = serverLines( 10001, () -> TestPrepaid2.main( new String[0] ) );
		assertAddedAndCancel( laLines, 10001, "CallIn" );
		assertTrue( laLines[0].contains( "<PromiseTime>2026-12-12T08:30:00.00</PromiseTime>" ), laLines[0] );
		assertTrue( laLines[0].contains( "<Tenders><Tender><Type>Prepaid</Type>" ), laLines[0] );
		assertTrue( laLines[0].contains( "<SubItems><Item><MenuItemId>102</MenuItemId>" ), laLines[0] );
		// A second SubItems list, starting with item 10001, shows the topping nested under the
		// sub-item.
		assertTrue( laLines[0].contains( "<SubItems><Item><MenuItemId>10001</MenuItemId>" ), laLines[0] );
	}

	@Test
	void testContactCenterAlohaAddsThenCancelsByAuditId() throws Exception
	{
		String[] laLines = serverLines( 6001, () -> TestContactCenterAloha.main( new String[0] ) );
		// This program cancels its own order, so the server prints two lines and the test does not
		// cancel again.
		assertEquals( 2, laLines.length );
		// The OrderId depends on how many adds this server has seen, so its value is not checked.
		assertTrue( laLines[0].startsWith( "CallCenterServer: AddOrder ReferenceId=100009 OrderId=" ), laLines[0] );
		assertTrue( laLines[1].startsWith( "CallCenterServer: CancelOrderByReference Reference=100009 -> Success" ), laLines[1] );
	}
}
