/*
 * Runs AlohaOrderHandler's request jobs end to end against a CallCenterServer on a free loopback
 * port. One handler is built in startServer and shared by every test, so all tests share the
 * server's in-memory order table; each test uses its own audit ids (501, 502, 503, 511, 521, 531,
 * 532, 541) so their orders never collide. order() and customer() build a fixed three-level item
 * tree, which lets the expected request XML be written out literally. orderIdOf reads back the id
 * the server assigned. The last two tests build their own handlers to check a port with no
 * listener and negative ports.
 */
package prb.ccaloha.generals.order;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import prb.ccaloha.generals.StandIn;

/**
 * The handler's jobs through its real AlohaConnection, against the stand-in server of stubs/.
 */
class AlohaOrderHandlerTest
{
	private static AlohaOrderHandler	moHandler;

	@BeforeAll
	static void startServer() throws Exception
	{
		// Port 0 lets StandIn.start bind any free port and return the one actually bound. The
		// empty host resolves to loopback, which is where the server listens.
		moHandler = new AlohaOrderHandler( "", StandIn.start( 0 ) );
	}

	/**
	 * The single item Pizza (menu 101, quantity 2, price 10) holds Crust (102, mod code 5, group
	 * 6), which holds Cheese (103, code 7, group 8). piAuditId goes on the order and on every item
	 * and becomes the ReferenceId that the server keys orders by. piATOOrderId is 0 wherever the
	 * server's id is not yet known.
	 */
	static AlohaKitchenOrder order( long piATOOrderId, long piAuditId, AlohaKitchenCustomer poCustomer, Tender[] paTenders )
	{
		AlohaKitchenItem loTopping = new AlohaKitchenItem( 3, piAuditId, 2, 103, 7, 8, "Cheese", 1, 0.5f, "" );
		// The item tree is built leaf first so each child exists before its parent's list is made.
		// The lists are ArrayLists rather than List.of's fixed lists, so adding to an item later
		// cannot fail.
		AlohaKitchenItem loSubItem = new AlohaKitchenItem( 2, piAuditId, 1, 102, 5, 6, "Crust", 1, 1.5f, "",
															new ArrayList<AlohaKitchenItem>( List.of( loTopping ) ) );
		AlohaKitchenItem loItem = new AlohaKitchenItem( 1, piAuditId, 0, 101, 0, 0, "Pizza", 2, 10f, "",
															new ArrayList<AlohaKitchenItem>( List.of( loSubItem ) ) );
		Date ldNow = new Date();
		// Every date is the current moment, so the tests match the request only up to
		// <PromiseTime> and again from <Mode>, skipping the text in between.
		return new AlohaKitchenOrder( piATOOrderId, piAuditId, 0, (short) 0, ldNow, 15, ldNow, ldNow, ldNow, ldNow, ldNow, ldNow,
				ldNow, ldNow, ldNow, ldNow, "Phone", "Delivery", 0f, "None", new ArrayList<AlohaKitchenItem>( List.of( loItem ) ),
				20f, 0f, 2f, 0f, 22f, 22f, 2f, false, 1, poCustomer, paTenders );
	}

	static AlohaKitchenCustomer customer( long piAuditId )
	{
		// The phone and notes are empty, and the expected <Customer> below carries no tag for the
		// phone.
		return new AlohaKitchenCustomer( piAuditId, "Ana", "Lopez", "", "Main St 1", "Springfield", "IL", "62701", "" );
	}

	private static long orderIdOf( String psReply )
	{
		// With this server an AddOrder reply reads
		// <OrderId>n</OrderId><ReferenceId>audit</ReferenceId>, so n is the id the server
		// assigned. When no id is found, the calling test fails and shows the reply.
		Matcher loMatcher = Pattern.compile( "<OrderId>(\\d+)</OrderId>" ).matcher( psReply );
		assertTrue( loMatcher.find(), psReply );
		return Long.parseLong( loMatcher.group( 1 ) );
	}

	@Test
	void addOrderSendsTheWholeOrderAndReadsTheReply()
	{
		Tender loTender = new Tender( "Visa", "4111", "12/29", false, 22.0, 1.0, "", "Approved" );
		// Passing false keeps addOrder from saving a copy of the request; passing true is tested
		// in generateFileKeepsACopyOfEachRequest.
		LinkedHashMap<String, String> loResult = moHandler.addOrder( order( 1, 501, customer( 501 ), new Tender[] { loTender } ), false );

		// A LinkedHashMap's keySet follows insertion order, so this also checks the order in which
		// addOrder stores the three entries.
		assertEquals( List.of( "xmlResponse", "xmlRequest", "xmlResult" ), new ArrayList<String>( loResult.keySet() ) );
		// The verdict is stored as the text "true" or "false", not as a Boolean.
		assertEquals( "true", loResult.get( "xmlResult" ) );
		orderIdOf( loResult.get( "xmlResponse" ) );
		String lsRequest = loResult.get( "xmlRequest" );
		assertTrue( lsRequest.contains( "<CallCenterRequest><AddOrder><Order><ReferenceId>501</ReferenceId>"
				+ "<Customer><FirstName>Ana</FirstName><LastName>Lopez</LastName><AddressLine1>Main St 1</AddressLine1>"
				+ "<City>Springfield</City><State>IL</State><ZipCode>62701</ZipCode></Customer><PrepTime>15</PrepTime><PromiseTime>" ),
				lsRequest );
		// The tender's empty seventh argument writes no tag, and the double amounts print as 22.0
		// and 1.0. The top item was built with mod code and group 0 and carries neither tag, while
		// its children carry both.
		assertTrue( lsRequest.contains( "<Mode>Delivery</Mode><Tenders><Tender><Type>Visa</Type><CardNumber>4111</CardNumber>"
				+ "<ExpirationDate>12/29</ExpirationDate><PayBalance>false</PayBalance><Amount>22.0</Amount><Tip>1.0</Tip>"
				+ "<Status>Approved</Status></Tender></Tenders><Status>None</Status><Items><Item><MenuItemId>101</MenuItemId>"
				+ "<Quantity>2</Quantity><Price>10.0</Price><SubItems><Item><MenuItemId>102</MenuItemId><Quantity>1</Quantity>"
				+ "<Price>1.5</Price><ModCodeId>5</ModCodeId><ModGroupId>6</ModGroupId><SubItems><Item><MenuItemId>103</MenuItemId>"
				+ "<Quantity>1</Quantity><Price>0.5</Price><ModCodeId>7</ModCodeId><ModGroupId>8</ModGroupId></Item></SubItems>"
				+ "</Item></SubItems></Item></Items></Order></AddOrder></CallCenterRequest>" ), lsRequest );
	}

	@Test
	void addOrderLeavesOutWhatTheOrderDoesNotHave()
	{
		// no customer and no tenders: neither section is written
		String lsRequest = moHandler.addOrder( order( 2, 502, null, new Tender[0] ) ).get( "xmlRequest" );
		// <PrepTime> directly after <ReferenceId> shows that a null customer writes no empty
		// <Customer> element.
		assertTrue( lsRequest.contains( "<ReferenceId>502</ReferenceId><PrepTime>" ), lsRequest );
		// Likewise, an empty tender array writes no <Tenders> element at all.
		assertTrue( lsRequest.contains( "<Mode>Delivery</Mode><Status>None</Status>" ), lsRequest );
		// the customer passed in replaces the order's own
		lsRequest = moHandler.addOrder( order( 3, 503, null, null ), false, customer( 503 ) ).get( "xmlRequest" );
		assertTrue( lsRequest.contains( "<ReferenceId>503</ReferenceId><Customer><FirstName>Ana</FirstName>" ), lsRequest );
	}

	@Test
	void cancelOrderByTheServersOrderId()
	{
		// The order id is 0 here so the server assigns one. The order cancelled below is a fresh
		// object that carries that assigned id.
		long liOrderId = orderIdOf( moHandler.addOrder( order( 0, 511, customer( 511 ), null ) ).get( "xmlResponse" ) );
		AlohaKitchenOrder loHeld = order( liOrderId, 511, null, null );
		// The server matches CancelOrder on OrderId and removes the entry, so the repeated call
		// finds nothing and its Failure reply yields false.
		assertTrue( moHandler.cancelOrder( loHeld, true ) );
		// no longer held
		assertFalse( moHandler.cancelOrder( loHeld, true ) );
	}

	@Test
	void cancelOrderByAuditId()
	{
		moHandler.addOrder( order( 0, 521, customer( 521 ), null ) );
		// The audit id is the server's ReferenceId key, so this removes order 521.
		LinkedHashMap<String, String> loResult = moHandler.cancelOrderByAuditID( 521L );
		assertEquals( "true", loResult.get( "xmlResult" ) );
		assertTrue( loResult.get( "xmlRequest" ).contains(
				"<CallCenterRequest><CancelOrderByReference><Reference>521</Reference><CancelIfOrdered>true</CancelIfOrdered>" ) );
		loResult = moHandler.cancelOrderByAuditID( order( 0, 521, null, null ), false );
		// 521 was already removed, so the second cancel gets Failure. The server ignores
		// CancelIfOrdered, so the false flag is checked only in the request text.
		assertEquals( "false", loResult.get( "xmlResult" ) );
		assertTrue( loResult.get( "xmlRequest" ).contains( "<CancelIfOrdered>false</CancelIfOrdered>" ) );
	}

	@Test
	void getAllCurrentOrders()
	{
		// The server answers any GetAllCurrentOrders with Success, even when it holds no orders,
		// so this checks only the round trip.
		assertTrue( moHandler.getAllCurrentOrders() );
	}

	@Test
	void generateFileKeepsACopyOfEachRequest() throws Exception
	{
		File loFolder = new File( "resources/files" );
		// mkdirs makes sure that list() returns an array; on a missing folder it would return
		// null.
		loFolder.mkdirs();
		// Only files that appear after this snapshot count, so copies left by earlier runs or
		// other tests are ignored.
		List<String> laBefore = Arrays.asList( loFolder.list() );
		String lsFirst = moHandler.addOrder( order( 0, 531, customer( 531 ), null ), true ).get( "xmlRequest" );
		String lsSecond = moHandler.addOrder( order( 0, 532, customer( 532 ), null ), true ).get( "xmlRequest" );
		List<File> laNew = new ArrayList<File>();
		for ( File loFile : loFolder.listFiles() )
		{
			if ( !laBefore.contains( loFile.getName() ) )
			{
				laNew.add( loFile );
			}
		}
		// A null comparator sorts by File's natural order, which compares path names as text. The
		// pairing below assumes that name order is write order, which holds when the digits in the
		// names increase and have equal length.
		laNew.sort( null );
		assertEquals( 2, laNew.size() );
		assertTrue( laNew.get( 0 ).getName().matches( "host_\\w+_add_order_\\d+\\.xml" ), laNew.get( 0 ).getName() );
		assertTrue( laNew.get( 1 ).getName().matches( "host_\\w+_add_order_\\d+\\.xml" ), laNew.get( 1 ).getName() );
		// The saved file must hold exactly the xmlRequest text, read back as UTF-8.
		assertEquals( lsFirst, Files.readString( laNew.get( 0 ).toPath() ) );
		assertEquals( lsSecond, Files.readString( laNew.get( 1 ).toPath() ) );
	}

	@Test
	void noServerGivesAFailedResult() throws Exception
	{
		// deadPort's socket is already closed, so the connection is refused. AlohaConnection then
		// logs and returns "", which is the empty xmlResponse checked below.
		AlohaOrderHandler loHandler = new AlohaOrderHandler( "", StandIn.deadPort() );
		LinkedHashMap<String, String> loResult = loHandler.addOrder( order( 0, 541, customer( 541 ), null ) );
		assertEquals( "false", loResult.get( "xmlResult" ) );
		assertEquals( "", loResult.get( "xmlResponse" ) );
		assertFalse( loHandler.getAllCurrentOrders() );
	}

	@Test
	void negativePortMeansTheDefaultPort() throws Exception
	{
		// Both the negative constructor port and setAlohaPort(-5) must reach 30001, so a server is
		// started there. StandIn.start returns at once if ProgramsTest already started one.
		StandIn.start( 30001 );
		assertTrue( new AlohaOrderHandler( "", -1 ).getAllCurrentOrders() );
		AlohaOrderHandler loHandler = new AlohaOrderHandler( "", StandIn.deadPort() );
		loHandler.setAlohaPort( -5 );
		assertTrue( loHandler.getAllCurrentOrders() );
		// a port that is not negative is kept
		loHandler.setAlohaPort( StandIn.deadPort() );
		// The call fails on the dead port, which shows that a value of 0 or more replaced the
		// default.
		assertFalse( loHandler.getAllCurrentOrders() );
	}
}
