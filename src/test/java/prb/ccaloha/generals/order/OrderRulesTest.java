/*
 * Checks, with no server started, the rules the request builder depends on: how validateUTF
 * reduces text to plain ASCII, how ResponseXml decides that a reply succeeded, and which values
 * the order, tender, customer and item models keep or replace with a default. Order source, mode
 * and status and tender status are all matched case-sensitively.
 */
package prb.ccaloha.generals.order;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/**
 * Rules the requests rest on: text cleaning, reading replies, and the order model's fall-backs.
 */
class OrderRulesTest
{
	private final AlohaOrderHandler	moHandler	= new AlohaOrderHandler( "", 1 );

	/**
	 * Unlike the builder in AlohaOrderHandlerTest, this one passes no tender array, and it leaves
	 * every date except the promise time null.
	 */
	private static AlohaKitchenOrder order( String psSource, String psMode, String psStatus, Date pdPromiseTime )
	{
		return new AlohaKitchenOrder( 1, 1, 0, (short) 0, null, 20, pdPromiseTime, null, null, null, null, null, null, null, null,
				null, psSource, psMode, 0f, psStatus, new ArrayList<AlohaKitchenItem>(), 0f, 0f, 0f, 0f, 0f, 0f, 0f, false, 1, null );
	}

	@Test
	void validateUTFGivesPlainAscii()
	{
		// Accented letters lose their marks but keep their case, so Ñ becomes N and ç becomes c.
		assertEquals( "Nandu Cafe aeiou AEIOU cC", moHandler.validateUTF( "\u00d1and\u00fa Caf\u00e9 \u00e1\u00eb\u00ec\u00f6\u00fa \u00c1\u00cb\u00cc\u00d6\u00da \u00e7\u00c7" ) );
		// Characters with no ASCII base, such as the euro sign and ß, are dropped, and so are tab
		// and newline. < and > stay, so the result is not XML-escaped.
		assertEquals( "a<b>c", moHandler.validateUTF( "a\u20ac<b>\tc\n\u00df" ) );
		// null gives "" instead of throwing.
		assertEquals( "", moHandler.validateUTF( null ) );
		assertEquals( "", moHandler.validateUTF( "" ) );
	}

	@Test
	void getXMLResponseReadsSuccessOrAnOrderId()
	{
		// ResponseXml is an inner class, so it must be created through a handler instance.
		AlohaOrderHandler.ResponseXml loReader = moHandler.new ResponseXml();
		// The result text is compared ignoring case.
		assertTrue( loReader.getXMLResponse( "<R><CallCenterResult>sUcCeSs</CallCenterResult></R>", 1L ) );
		// A Failure result still passes if a non-empty OrderId is present, even nested inside
		// <Order>.
		assertTrue( loReader.getXMLResponse( "<R><CallCenterResult>Failure</CallCenterResult><OrderId>7</OrderId></R>", 1L ) );
		assertFalse( loReader.getXMLResponse( "<R><CallCenterResult>Failure</CallCenterResult><OrderId></OrderId></R>", 1L ) );
		assertTrue( loReader.getXMLResponse( "<R><CallCenterResult>Failure</CallCenterResult><Order><OrderId>7</OrderId></Order></R>", 1L ) );
		assertFalse( loReader.getXMLResponse( "", 1L ) );
		// An unclosed document fails even though it contains Success, so the reply must parse as
		// XML.
		assertFalse( loReader.getXMLResponse( "<R><CallCenterResult>Success", 1L ) );
	}

	@Test
	void orderFallsBackUnlessAnExactMatch()
	{
		AlohaKitchenOrder loOrder = order( "phone", "delivery", null, null );
		// "phone" and "delivery" differ from the accepted names only in case, yet they fall back
		// to Web and None.
		assertEquals( "Web", loOrder.getSource() );
		assertEquals( "None", loOrder.getMode() );
		assertEquals( "", loOrder.getStatus() );
		assertEquals( "", loOrder.getPromiseTime() );
		loOrder = order( "Phone", "Delivery", "InDelay", new GregorianCalendar( 2026, 11, 12, 13, 5, 9 ).getTime() );
		assertEquals( "Phone", loOrder.getSource() );
		assertEquals( "Delivery", loOrder.getMode() );
		assertEquals( "InDelay", loOrder.getStatus() );
		// Calendar months count from 0, so 11 gives the twelfth month. The expected text ends in
		// .00 after the seconds.
		assertEquals( "2026-12-12T13:05:09.00", loOrder.getPromiseTime() );
		assertEquals( "Web", order( null, null, null, null ).getSource() );
	}

	@Test
	void tenderStatusFallsBackToNone()
	{
		// "approved" in lower case falls back to None, as a null status does.
		assertEquals( "None", new Tender( "Cash", null, null, true, 1, 0, null, "approved" ).getStatus() );
		assertEquals( "None", new Tender( "Cash", null, null, true, 1, 0, null, null ).getStatus() );
		assertEquals( "Approved", new Tender( "Cash", null, null, true, 1, 0, null, "Approved" ).getStatus() );
	}

	@Test
	void customerShortFormPlacesEachField()
	{
		AlohaKitchenCustomer loCustomer = new AlohaKitchenCustomer( 9, "Ana", "Lopez", "555", "Main St 1", "Springfield", "IL", "62701", "Gate" );
		// Joining the getters in constructor order checks where each argument lands: first name,
		// last name, phone, address line, city, state and zip.
		assertEquals( "Ana Lopez 555 Main St 1 Springfield IL 62701", String.join( " ", loCustomer.getFirstName(), loCustomer.getLastName(),
				loCustomer.getPhoneNumber(), loCustomer.getAddressLine1(), loCustomer.getCity(), loCustomer.getState(), loCustomer.getZipCode() ) );
		// the address notes are not the customer's notes
		assertEquals( "", loCustomer.getNotes() );
	}

	@Test
	void subItemListStartsOnFirstAdd()
	{
		AlohaKitchenItem loItem = new AlohaKitchenItem( 1, 1, 0, 101, 0, 0, "Pizza", 1, 10f, "" );
		// The sub-item list stays null until the first addSubItem, so callers must check for null.
		assertNull( loItem.getSubItems() );
		// SubItem is an inner class of AlohaKitchenItem, so it is created through an item. Its own
		// audit id, 7, differs from the item's 1.
		AlohaKitchenItem.SubItem loSubItem = loItem.new SubItem( 2, 7, 1, 102, 5, 6, "Crust", 1, 1.5f, "" );
		loItem.addSubItem( loSubItem );
		loItem.addSubItem( loSubItem );
		// Adding the same object twice keeps both entries; duplicates are not filtered.
		assertEquals( 2, loItem.getSubItems().size() );
		assertEquals( 7, ( (AlohaKitchenItem.SubItem) loItem.getSubItems().get( 1 ) ).getAuditId() );
		AlohaKitchenOrder loOrder = order( "Web", "Web", "", null );
		loOrder.addItemToOrder( loItem );
		assertEquals( 1, loOrder.getItems().size() );
	}
}
