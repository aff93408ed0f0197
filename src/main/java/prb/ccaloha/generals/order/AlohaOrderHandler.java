/*
 * Builds XML requests for the order server behind AlohaConnection, sends them and reduces each
 * reply to a pass or fail flag. Each public operation follows one path: a generate method
 * assembles a DOM tree under a CallCenterRequest root, transformDocument turns it into a string
 * cleaned by validateUTF and, when asked, also writes it to a numbered file, sendRequestToServer
 * passes the string to the connection, and the inner ResponseXml scans the reply with SAX. The
 * operations add an order, cancel an order, cancel by audit id and fetch all current orders. Each
 * instance keeps its connection, which setAlohaPort rebuilds, and a reply parser made afresh for
 * every call, while file numbers come from one counter shared by all instances.
 */
package prb.ccaloha.generals.order;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import prb.ccaloha.generals.utils.AlohaConnection;
import prb.ccaloha.generals.utils.Log;

/**
 * Holds per-call parser state in moResponseXML, so each public operation creates it on entry and
 * sets it back to null before returning.
 */
public class AlohaOrderHandler
{
	/**
	 * Function element names, paired by index with ALOHA_FILE_DESCRIPTOR: index 0 serves addOrder,
	 * 1 cancelOrder, 2 getAllCurrentOrders and 3 cancelOrderByAuditID, so both arrays must keep
	 * the same order.
	 */
	private static String[]			ALOHA_FUNCTIONS					= { "AddOrder", "CancelOrder", "GetAllCurrentOrders", "CancelOrderByReference" };
	/**
	 * File name parts for saved request copies, at the same index as the matching function; index
	 * 0 gives names containing _add_order_.
	 */
	private static String[]			ALOHA_FILE_DESCRIPTOR			= { "add_order", "cancel_order", "get_all_current_orders",
															"cancel_order_by_audit_id" };
	/**
	 * File name prefix used when anything in the constructor's try block throws.
	 */
	private static final String		GENERIC_LOCAL_HOST_IDENTIFIER	= "generic_host";
	/**
	 * Port used whenever a negative port reaches the constructor or setAlohaPort.
	 */
	private static final int		DEFAULT_ALOHA_PORT				= 30001;
	/**
	 * Static, so every instance in the JVM draws file ids from this one counter; it starts at the
	 * class-load time in milliseconds and only moves forward through getFileId.
	 */
	private static AtomicReference<Long>	LAST_FILE_ID 				= new AtomicReference<Long>(System.currentTimeMillis());

	private String					msAlohaHost;
	private int						miAlohaPort;
	private InetAddress				moLocalHost;
	/**
	 * Set from the last dot-separated part of the local address text, or to
	 * GENERIC_LOCAL_HOST_IDENTIFIER if the try block throws, even after it was already set.
	 */
	private String					msLocalHostIdentifier 			= "";
	/**
	 * Folder under the working directory where transformDocument writes request copies.
	 */
	private String					msFilesPath;
	private AlohaConnection			moAlohaConn;
	/**
	 * Reply parser for the call in progress; null between calls.
	 */
	private ResponseXml				moResponseXML;

	public AlohaOrderHandler(String psAlohaHost, int piAlohaPort)
	{
		this.msAlohaHost = psAlohaHost;
		// Any negative port, not only -1, selects DEFAULT_ALOHA_PORT; zero is kept as given.
		this.miAlohaPort = piAlohaPort > -1 ? piAlohaPort : DEFAULT_ALOHA_PORT;
		try
		{
			this.moLocalHost = InetAddress.getLocalHost();
			this.msLocalHostIdentifier = "host_" + moLocalHost.toString().split( "\\." )[moLocalHost.toString().split( "\\." ).length - 1];
	        // getCanonicalPath resolves the current working directory, so the folder moves with
	        // wherever the JVM is started.
	        this.msFilesPath = new File(".").getCanonicalPath() + File.separator + "resources" + File.separator + "files"; // Aloha XML files folder
	        //Create folder if it doesn't exist
	        File loXMLFolder = new File( this.msFilesPath );
	        // mkdirs also creates missing parent folders; its boolean result is not checked, so a
	        // failure only shows when a file is later written.
	        if ( !loXMLFolder.exists() )
	        {
	        	loXMLFolder.mkdirs();
	        	Log.write( "AlohaOrderHandler() -> Generating XML File Folder: " + loXMLFolder.getPath() + "\\n" );
	        }
	        else if ( loXMLFolder.isFile() && !loXMLFolder.isDirectory() )
	        {
	        	loXMLFolder.mkdirs();
	        	Log.write( "AlohaOrderHandler() -> Generating XML File Folder: " + loXMLFolder.getPath() + "\\n" );
	        }
		}
		catch ( Exception leException )
		{
			// The trace is printed rather than rethrown, so construction still completes and the
			// connection below is still created.
			leException.printStackTrace();
			this.msLocalHostIdentifier = GENERIC_LOCAL_HOST_IDENTIFIER;
		}
		// The connection takes the host and port as they are now; setAlohaPort replaces it.
		this.moAlohaConn = new AlohaConnection( this.msAlohaHost, this.miAlohaPort );
	}

	public AlohaOrderHandler(String psAlohaHost)
	{
		// Passing -1 makes the main constructor pick DEFAULT_ALOHA_PORT.
		this(psAlohaHost, -1);
	}

	/**
	 * The connection object is rebuilt too, because AlohaConnection takes the port only when
	 * constructed.
	 */
	public void setAlohaPort( int piAlohaPort )
	{
		if ( piAlohaPort > -1 )
		{
			miAlohaPort = piAlohaPort;
		}
		else
		{
			miAlohaPort = DEFAULT_ALOHA_PORT;
		}
		this.moAlohaConn = new AlohaConnection( this.msAlohaHost, this.miAlohaPort );
	}

	/**
	 * Sends an AddOrder request and returns an insertion-ordered map with keys xmlResponse,
	 * xmlRequest and xmlResult, the last holding true or false as text. If the request cannot be
	 * built, its text is empty, nothing is sent, the empty reply fails to parse and xmlResult is
	 * false.
	 */
	public LinkedHashMap<String, String> addOrder( AlohaKitchenOrder poOrder, boolean pbGenerateFile, AlohaKitchenCustomer poAlohaCustomer )
	{
		LinkedHashMap<String, String> loResponse = new LinkedHashMap<String, String>();
		this.moResponseXML = new ResponseXml();
		String lsXMLRequest = "";
		String lsXMLResponse = "";
		// Appears only in the log line written when the request text is empty.
		String lsRequestDescription = "addOrder AuditId=" + poOrder.getAuditId();
		lsXMLRequest = this.generateAddOrderRequest( poOrder, ALOHA_FUNCTIONS[0], pbGenerateFile, poAlohaCustomer );
		lsXMLResponse = sendRequestToServer( lsXMLRequest, lsRequestDescription );
		// The audit id only labels the logged summary; the result depends solely on the reply's
		// contents.
		boolean lbAlohaResult = this.moResponseXML.getXMLResponse( lsXMLResponse, poOrder.getAuditId() );
		loResponse.put( "xmlResponse" , lsXMLResponse );
		loResponse.put( "xmlRequest" , lsXMLRequest );
		loResponse.put( "xmlResult" , Boolean.toString( lbAlohaResult ) );
		this.moResponseXML = null;
		return loResponse;
	}

	public LinkedHashMap<String, String> addOrder( AlohaKitchenOrder poOrder, boolean pbGenerateFile )
	{
		// Takes the customer from the order itself; the three-argument form accepts another
		// customer, or null to leave out the Customer element.
		return this.addOrder( poOrder, pbGenerateFile, poOrder.getCustomer() );
	}

	public LinkedHashMap<String, String> addOrder( AlohaKitchenOrder poOrder )
	{
		return this.addOrder( poOrder, false, poOrder.getCustomer() );
	}

	/**
	 * Cancels by the order's ATO order id, not its audit id, and returns only the parsed result,
	 * without the request or reply text.
	 */
	public boolean cancelOrder( AlohaKitchenOrder poOrder, boolean pbCancelIfOrdered, boolean pbGenerateFile )
	{
		this.moResponseXML = new ResponseXml();
		String lsXMLRequest = "";
		String lsXMLResponse = "";
		String lsRequestDescription = "cancelOrder AuditId=" + poOrder.getAuditId();
		lsXMLRequest = this.generateCancelRequest( poOrder, ALOHA_FUNCTIONS[1], pbCancelIfOrdered, pbGenerateFile );
		lsXMLResponse = sendRequestToServer( lsXMLRequest, lsRequestDescription );
		boolean lbAlohaResult = this.moResponseXML.getXMLResponse( lsXMLResponse, poOrder.getAuditId() );
		this.moResponseXML = null;
		return lbAlohaResult;
	}

	public boolean cancelOrder( AlohaKitchenOrder poOrder, boolean pbCancelIfOrdered )
	{
		return this.cancelOrder( poOrder, pbCancelIfOrdered, false );
	}

	/**
	 * The reply is only checked for success and logged, not returned; -1 stands in the log summary
	 * where an audit id would go.
	 */
	public boolean getAllCurrentOrders( boolean pbGenerateFile )
	{
		this.moResponseXML = new ResponseXml();
		String lsXMLRequest = "";
		String lsXMLResponse = "";
		String lsRequestDescription = "getAllCurrentOrders pbGenerateFile=" + String.valueOf( pbGenerateFile );
		lsXMLRequest = this.generateAllCurrentOrdersRequest( ALOHA_FUNCTIONS[2], pbGenerateFile );
		lsXMLResponse = sendRequestToServer( lsXMLRequest, lsRequestDescription );
		boolean lbAlohaResult = this.moResponseXML.getXMLResponse( lsXMLResponse, -1L );
		this.moResponseXML = null;
		return lbAlohaResult;
	}

	public boolean getAllCurrentOrders()
	{
		return this.getAllCurrentOrders( false );
	}

	/**
	 * Sends the audit id as a Reference element and returns the same three-key map as addOrder.
	 */
	public LinkedHashMap<String, String> cancelOrderByAuditID( long piAuditId, boolean pbCancelIfOrdered, boolean pbGenerateFile )
	{
		LinkedHashMap<String, String> loResponse = new LinkedHashMap<String, String>();
		this.moResponseXML = new ResponseXml();
		String lsXMLRequest = "";
		String lsXMLResponse = "";
		String lsRequestDescription = "cancelOrderByAuditID AuditId=" + String.valueOf( piAuditId ) + " pbCancelIfOrdered="
										+ String.valueOf( pbCancelIfOrdered ) + " pbGenerateFile=" + String.valueOf( pbGenerateFile );
		lsXMLRequest = this.generateCancelOrderByAuditIdRequest( String.valueOf( piAuditId ), ALOHA_FUNCTIONS[3], pbCancelIfOrdered, pbGenerateFile );
		lsXMLResponse = this.sendRequestToServer( lsXMLRequest, lsRequestDescription );
		boolean lbAlohaResult = this.moResponseXML.getXMLResponse( lsXMLResponse, piAuditId );
		loResponse.put( "xmlResponse" , lsXMLResponse );
		loResponse.put( "xmlRequest" , lsXMLRequest );
		loResponse.put( "xmlResult" , Boolean.toString( lbAlohaResult ) );
		this.moResponseXML = null;
		return loResponse;
	}

	public LinkedHashMap<String, String> cancelOrderByAuditID( AlohaKitchenOrder poOrder, boolean pbCancelIfOrdered )
	{
		return this.cancelOrderByAuditID( poOrder.getAuditId(), pbCancelIfOrdered, false );
	}

	/**
	 * Defaults to cancelling even an order already ordered, and to writing no file.
	 */
	public LinkedHashMap<String, String> cancelOrderByAuditID( long piAuditId )
	{
		return this.cancelOrderByAuditID( piAuditId, true, false );
	}

	/**
	 * Builds CallCenterRequest, then the function element, then Order with children in this order:
	 * ReferenceId from the audit id, optional Customer, PrepTime, PromiseTime, Mode, optional
	 * Tenders, Status and optional Items. Returns the serialised text, or an empty string if no
	 * DOM builder can be made or the transform fails.
	 */
	public String generateAddOrderRequest( AlohaKitchenOrder poOrder, String psAlohaFunction, boolean pbGenerateFile,
											AlohaKitchenCustomer poAlohaCustomer )
	{
		Document loXMLDocument;
		try
		{
			// Create empty document 
	        DocumentBuilderFactory loXMLBuilderFactory = DocumentBuilderFactory.newInstance();  
	        DocumentBuilder loXMLBuilder;  
	        loXMLBuilder = loXMLBuilderFactory.newDocumentBuilder();  
	        loXMLDocument = loXMLBuilder.newDocument();
			
	        // CallCenterRequest Section
	        Element loRootElement = loXMLDocument.createElement( "CallCenterRequest" );  
	        loXMLDocument.appendChild( loRootElement );
	        
	        // AlohaFunction Section
	        Element loFunctionElement = loXMLDocument.createElement( psAlohaFunction );  
	        loRootElement.appendChild( loFunctionElement ); 
	        
	        // Order Section
	        Element loOrderElement = loXMLDocument.createElement( "Order" );  
	        loFunctionElement.appendChild( loOrderElement );
	        
	        Element loReferenceElement = loXMLDocument.createElement( "ReferenceId" );
	        loReferenceElement.appendChild( loXMLDocument.createTextNode( String.valueOf( poOrder.getAuditId() ) ) );
	        loOrderElement.appendChild( loReferenceElement );
	        
	        // Customer Section
	        if ( poAlohaCustomer != null )
	        {
	        	// With a customer present the Customer element is always added, but each field
	        	// inside appears only if non-null and non-empty, so a customer with every field
	        	// empty yields an empty Customer element.
	        	Element loCustomerElement = loXMLDocument.createElement( "Customer" );
	        	loOrderElement.appendChild( loCustomerElement );
	       
	        	if ( poAlohaCustomer.getFirstName() != null && !"".equals( poAlohaCustomer.getFirstName() ) )
	        	{
			        Element loFirstNameElement = loXMLDocument.createElement( "FirstName" );
			        loFirstNameElement.appendChild( loXMLDocument.createTextNode( poAlohaCustomer.getFirstName() ) );
			        loCustomerElement.appendChild( loFirstNameElement );
	        	}
			        
	        	if ( poAlohaCustomer.getLastName() != null && !"".equals( poAlohaCustomer.getLastName() ) )
	        	{
	        		Element loLastNameElement = loXMLDocument.createElement( "LastName" );
			        loLastNameElement.appendChild( loXMLDocument.createTextNode( poAlohaCustomer.getLastName() ) );
			        loCustomerElement.appendChild( loLastNameElement );
	        	}
			        
			    if( poAlohaCustomer.getAddressLine1() != null && !"".equals( poAlohaCustomer.getAddressLine1() ) )
			    {
			    	Element loAddressLineElement = loXMLDocument.createElement( "AddressLine1" );
			        loAddressLineElement.appendChild( loXMLDocument.createTextNode( poAlohaCustomer.getAddressLine1() ) );
			        loCustomerElement.appendChild( loAddressLineElement );
			    }
			        
			    if ( poAlohaCustomer.getCity() != null && !"".equals( poAlohaCustomer.getCity() ) )
			    {
			    	Element loCityElement = loXMLDocument.createElement( "City" );
			        loCityElement.appendChild( loXMLDocument.createTextNode( poAlohaCustomer.getCity() ) );
			        loCustomerElement.appendChild( loCityElement );
			    }
			        
			    if ( poAlohaCustomer.getState() != null && !"".equals( poAlohaCustomer.getState() ) )
			    {
			    	Element loStateElement = loXMLDocument.createElement( "State" );
			        loStateElement.appendChild( loXMLDocument.createTextNode( poAlohaCustomer.getState() ) );
			        loCustomerElement.appendChild( loStateElement );
			    }
			        
			    if ( poAlohaCustomer.getZipCode() != null && !"".equals( poAlohaCustomer.getZipCode() ) )
			    {
			    	Element loZipCodeElement = loXMLDocument.createElement( "ZipCode" );
			        loZipCodeElement.appendChild( loXMLDocument.createTextNode( poAlohaCustomer.getZipCode() ) );
			        loCustomerElement.appendChild( loZipCodeElement );
			    }
			        
			    if ( poAlohaCustomer.getPhoneNumber() != null && !"".equals( poAlohaCustomer.getPhoneNumber() ) )
			    {
			    	Element loPhoneNumberElement = loXMLDocument.createElement( "PhoneNumber" );
				    loPhoneNumberElement.appendChild( loXMLDocument.createTextNode( poAlohaCustomer.getPhoneNumber() ) );
				    loCustomerElement.appendChild( loPhoneNumberElement );
			    }
				    
			    if ( poAlohaCustomer.getNotes() != null && !"".equals( poAlohaCustomer.getNotes() ) )
			    {
					Element loNotesElement = loXMLDocument.createElement( "Notes" );
			        loNotesElement.appendChild( loXMLDocument.createTextNode( poAlohaCustomer.getNotes() ) );
			        loCustomerElement.appendChild( loNotesElement );
			    }
	        }
	        // PrepTime, PromiseTime and Mode are written whether or not the Customer block exists.
	        Element loPreparationTimeElement = loXMLDocument.createElement( "PrepTime" );
	        loPreparationTimeElement.appendChild( loXMLDocument.createTextNode( poOrder.getPreparationTime() ) );
	        loOrderElement.appendChild( loPreparationTimeElement );
	        
	        Element loPromiseTimeElement = loXMLDocument.createElement( "PromiseTime" );
	        loPromiseTimeElement.appendChild( loXMLDocument.createTextNode( poOrder.getPromiseTime() ) );
	        loOrderElement.appendChild( loPromiseTimeElement );
	        
	        Element loModeElement = loXMLDocument.createElement( "Mode" );
	        loModeElement.appendChild( loXMLDocument.createTextNode( poOrder.getMode() ) );
	        loOrderElement.appendChild( loModeElement );
	        
		    // Tender
		    Tender[] loTenders = poOrder.getTenders();
		    // Tenders is left out for a null or empty array; each tender always gets Type,
		    // PayBalance, Amount and Tip, while CardNumber, ExpirationDate, AuthCode and Status
		    // appear only when non-empty.
		    if( loTenders != null && loTenders.length > 0 )
		    {
		    	Element loTendersElement = loXMLDocument.createElement( "Tenders" );
		    	loOrderElement.appendChild( loTendersElement );
		    	for( int liIdx = 0; liIdx < loTenders.length; liIdx++ )
		    	{
		    		Tender loActualTender = loTenders[liIdx];
		    		
		    		Element loTenderElement = loXMLDocument.createElement( "Tender" );
		    		loTendersElement.appendChild( loTenderElement );
		    		
		    		Element loTenderTypeElement = loXMLDocument.createElement( "Type" );
		    		loTenderTypeElement.appendChild( loXMLDocument.createTextNode( String.valueOf( loActualTender.getType() ) ) );
		    		loTenderElement.appendChild( loTenderTypeElement );
		    		
		    		if ( loActualTender.getCardNumber() != null && loActualTender.getCardNumber().length() > 0 )
		    		{
		    			Element loCardNumberElement = loXMLDocument.createElement( "CardNumber" );
			    		loCardNumberElement.appendChild( loXMLDocument.createTextNode( loActualTender.getCardNumber() ) );
			    		loTenderElement.appendChild( loCardNumberElement );
		    		}
		    		
		    		if ( loActualTender.getExpirationDate() != null && loActualTender.getExpirationDate().length() > 0 )
		    		{
		    			Element loExpirationDateElement = loXMLDocument.createElement( "ExpirationDate" );
			    		loExpirationDateElement.appendChild( loXMLDocument.createTextNode( loActualTender.getExpirationDate() ) );
			    		loTenderElement.appendChild( loExpirationDateElement );
		    		}
		    		
		    		Element loPayBalanceElement = loXMLDocument.createElement( "PayBalance" );
		    		loPayBalanceElement.appendChild( loXMLDocument.createTextNode( String.valueOf( loActualTender.getPayBalance() ) ) );
		    		loTenderElement.appendChild( loPayBalanceElement );
		    		
		    		Element loAmountElement = loXMLDocument.createElement( "Amount" );
		    		loAmountElement.appendChild( loXMLDocument.createTextNode( String.valueOf( loActualTender.getAmount() ) ) );
		    		loTenderElement.appendChild( loAmountElement );
		    		
		    		Element loTipElement = loXMLDocument.createElement( "Tip" );
		    		loTipElement.appendChild( loXMLDocument.createTextNode( String.valueOf( loActualTender.getTip() ) ) );
		    		loTenderElement.appendChild( loTipElement );

		    		if ( loActualTender.getAuthCode() != null && loActualTender.getAuthCode().length() > 0 )
		    		{
		    			Element loAuthCodeElement = loXMLDocument.createElement( "AuthCode" );
		    			loAuthCodeElement.appendChild( loXMLDocument.createTextNode( loActualTender.getAuthCode() ) );
		    			loTenderElement.appendChild( loAuthCodeElement );
		    		}
		    		
		    		if ( loActualTender.getStatus() != null && loActualTender.getStatus().length() > 0 )
		    		{
		    			Element loStatusElement = loXMLDocument.createElement( "Status" );
			    		loStatusElement.appendChild( loXMLDocument.createTextNode( loActualTender.getStatus() ) );
			    		loTenderElement.appendChild( loStatusElement );
		    		}
		    	}
		    }
	        
		    // This is the order's own Status, placed after Tenders; it is separate from a tender's
		    // optional Status.
		    Element loStatusElement = loXMLDocument.createElement( "Status" );
		    loStatusElement.appendChild( loXMLDocument.createTextNode( poOrder.getStatus() ) );
	        loOrderElement.appendChild( loStatusElement );
	        
	        // Items Section from ATO
	        List laOrderItems = poOrder.getItems();
	        // Items go three levels deep: each item may hold SubItems, and each of those may hold
	        // its own SubItems of toppings; anything below the toppings is not written. Top-level
	        // items carry only MenuItemId, Quantity and Price, while the two lower levels add
	        // ModCodeId and ModGroupId.
	        if( laOrderItems != null && laOrderItems.size() > 0 )
	        {
	        	// Items
	        	Element loItemsElement = loXMLDocument.createElement( "Items" );
			    loOrderElement.appendChild( loItemsElement );
	        	// The lists are raw, so every entry is cast to AlohaKitchenItem; any other type
	        	// throws ClassCastException, which the catch below does not handle, so it reaches
	        	// the caller.
	        	for( int liIdx = 0; liIdx < laOrderItems.size(); liIdx++ )
	        	{
	        		Element loItemDetailElement = loXMLDocument.createElement( "Item" );
	    		    loItemsElement.appendChild( loItemDetailElement );
	    		    
	    		    Element loMenuItemElement = loXMLDocument.createElement( "MenuItemId" );
	    		    loMenuItemElement.appendChild( loXMLDocument.createTextNode( String.valueOf( ( (AlohaKitchenItem) laOrderItems.get( liIdx ) ).getMenuItemId() ) ) );
	    		    loItemDetailElement.appendChild( loMenuItemElement );
	    		    
	    		    Element loQuantityElement = loXMLDocument.createElement( "Quantity" );
	    		    loQuantityElement.appendChild( loXMLDocument.createTextNode( String.valueOf( ( (AlohaKitchenItem) laOrderItems.get( liIdx ) ).getQuantity() ) ) );
	    		    loItemDetailElement.appendChild( loQuantityElement );
	    		    
	    		    Element loPriceElement = loXMLDocument.createElement( "Price" );
	    		    loPriceElement.appendChild( loXMLDocument.createTextNode( String.valueOf( ( (AlohaKitchenItem) laOrderItems.get( liIdx ) ).getPrice() ) ) );
	    		    loItemDetailElement.appendChild( loPriceElement );
	    			    
	    		    // Subitems  
	    		    List laSubItems = ( (AlohaKitchenItem) laOrderItems.get( liIdx ) ).getSubItems();
	    		    if( laSubItems != null && laSubItems.size() > 0 )
			        {
	    		    	Element loSubItemsElement = loXMLDocument.createElement( "SubItems" );
	    		    	loItemDetailElement.appendChild( loSubItemsElement );
			        	
	    		    	for( int liSI = 0; liSI < laSubItems.size(); liSI++ )
	    		    	{
				        	// Lower levels reuse the Item and SubItems tag names, so only the
				        	// nesting depth tells a sub-item from a top-level item.
				        	Element loSubItemDetailElement = loXMLDocument.createElement( "Item" );
				        	loSubItemsElement.appendChild( loSubItemDetailElement );
				        	
				        	Element loSubMenuItemId = loXMLDocument.createElement( "MenuItemId" );
				        	loSubMenuItemId.appendChild( loXMLDocument.createTextNode( String.valueOf( ( (AlohaKitchenItem) laSubItems.get( liSI ) ).getMenuItemId() ) ) );
				        	loSubItemDetailElement.appendChild( loSubMenuItemId );
				        	
				        	Element loSubQuantity = loXMLDocument.createElement( "Quantity" );
				        	loSubQuantity.appendChild( loXMLDocument.createTextNode( String.valueOf( ( (AlohaKitchenItem) laSubItems.get( liSI ) ).getQuantity() ) ) );
				        	loSubItemDetailElement.appendChild( loSubQuantity );
				        	
				        	Element loSubPrice = loXMLDocument.createElement( "Price" );
				        	loSubPrice.appendChild( loXMLDocument.createTextNode( String.valueOf( ( (AlohaKitchenItem) laSubItems.get( liSI ) ).getPrice() ) ) );
				        	loSubItemDetailElement.appendChild( loSubPrice );
				        	
				        	Element loSubModCodeId = loXMLDocument.createElement( "ModCodeId" );
				        	loSubModCodeId.appendChild( loXMLDocument.createTextNode( String.valueOf( ( (AlohaKitchenItem) laSubItems.get( liSI ) ).getModCodeId() ) ) );
				        	loSubItemDetailElement.appendChild( loSubModCodeId );
				        	
				        	Element loSubModGroupId = loXMLDocument.createElement( "ModGroupId" );
				        	loSubModGroupId.appendChild( loXMLDocument.createTextNode( String.valueOf( ( (AlohaKitchenItem) laSubItems.get( liSI ) ).getModGroupId() ) ) );
				        	loSubItemDetailElement.appendChild( loSubModGroupId );
				        	
				        	// Toppings
			        		List laToppItems = ( (AlohaKitchenItem) laSubItems.get( liSI ) ).getSubItems();
				        	if( laToppItems != null && laToppItems.size() > 0 )
					        {
				        		// Toppings come from getSubItems on the sub-item, the same getter
				        		// used one level up.
				        		Element loToppItemsElement = loXMLDocument.createElement( "SubItems" );
				        		loSubItemDetailElement.appendChild( loToppItemsElement );
					        	
				        		for( int liTI = 0; liTI < laToppItems.size(); liTI++ )
				        		{
						        	Element loToppItemDetailElement = loXMLDocument.createElement( "Item" );
						        	loToppItemsElement.appendChild( loToppItemDetailElement );
						        	
						        	Element loToppMenuItemId = loXMLDocument.createElement( "MenuItemId" );
						        	loToppMenuItemId.appendChild( loXMLDocument.createTextNode( String.valueOf( ( (AlohaKitchenItem) laToppItems.get( liTI ) ).getMenuItemId() ) ) );
						        	loToppItemDetailElement.appendChild( loToppMenuItemId );
						        	
						        	Element loToppQuantity = loXMLDocument.createElement( "Quantity" );
						        	loToppQuantity.appendChild( loXMLDocument.createTextNode( String.valueOf( ( (AlohaKitchenItem) laToppItems.get( liTI ) ).getQuantity() ) ) );
						        	loToppItemDetailElement.appendChild( loToppQuantity );
						        	
						        	Element loToppPrice = loXMLDocument.createElement( "Price" );
						        	loToppPrice.appendChild( loXMLDocument.createTextNode( String.valueOf( ( (AlohaKitchenItem) laToppItems.get( liTI ) ).getPrice() ) ) );
						        	loToppItemDetailElement.appendChild( loToppPrice );
						        	
						        	Element loToppModCodeId = loXMLDocument.createElement( "ModCodeId" );
						        	loToppModCodeId.appendChild( loXMLDocument.createTextNode( String.valueOf( ( (AlohaKitchenItem) laToppItems.get( liTI ) ).getModCodeId() ) ) );
						        	loToppItemDetailElement.appendChild( loToppModCodeId );
						        	
						        	Element loToppModGroupId = loXMLDocument.createElement( "ModGroupId" );
						        	loToppModGroupId.appendChild( loXMLDocument.createTextNode( String.valueOf( ( (AlohaKitchenItem) laToppItems.get( liTI ) ).getModGroupId() ) ) );
						        	loToppItemDetailElement.appendChild( loToppModGroupId );
				        		}
					        }
	    		    	}
			        }
	    		    laSubItems = null;
	        	}
	        }
			// Write the document to a file, if requested
			return this.transformDocument( loXMLDocument, ALOHA_FILE_DESCRIPTOR[0], pbGenerateFile );
		}
		catch ( ParserConfigurationException loException )
		{
			// Only builder setup errors land here; transform errors are handled inside
			// transformDocument, which also returns an empty string.
			Log.write( "generateAddOrderRequest()-> File Parsing Error: " + loException.getMessage() );
			loException.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Builds CallCenterRequest, then the function element, then Order holding OrderId from the ATO
	 * order id and CancelIfOrdered written as true or false.
	 */
	public String generateCancelRequest( AlohaKitchenOrder poOrder, String psAlohaFunction, boolean pbCancelIfOrdered, boolean pbGenerateFile )
	{
		Document loXMLDocument;
		try
		{
			// Create empty document 
	        DocumentBuilderFactory loXMLBuilderFactory = DocumentBuilderFactory.newInstance();  
	        DocumentBuilder loXMLBuilder;  
	        loXMLBuilder = loXMLBuilderFactory.newDocumentBuilder();  
	        loXMLDocument = loXMLBuilder.newDocument();
			
	        // CallCenterRequest Section
	        Element loRootElement = loXMLDocument.createElement( "CallCenterRequest" );  
	        loXMLDocument.appendChild( loRootElement );
	        
	        // AlohaFunction Section
	        Element loFunctionElement = loXMLDocument.createElement( psAlohaFunction );  
	        loRootElement.appendChild( loFunctionElement ); 
	        
	        // Order Section
	        Element loOrderElement = loXMLDocument.createElement( "Order" );
	        loFunctionElement.appendChild( loOrderElement );
	        
	        // OrderId
	        Element loOrderIdElement = loXMLDocument.createElement( "OrderId" );
	        loOrderIdElement.appendChild( loXMLDocument.createTextNode( String.valueOf( poOrder.getATOOrderId() ) ) );
	        loOrderElement.appendChild( loOrderIdElement );
	        
	        // CancelIfOrdered
	        Element loCancelIfOrderedElement = loXMLDocument.createElement( "CancelIfOrdered" );
	        loCancelIfOrderedElement.appendChild( loXMLDocument.createTextNode( String.valueOf( pbCancelIfOrdered ) ) );
	        loOrderElement.appendChild( loCancelIfOrderedElement );
			// Write the document to a file, if requested
			return this.transformDocument( loXMLDocument, ALOHA_FILE_DESCRIPTOR[1], pbGenerateFile );
		}
		catch ( ParserConfigurationException loException )
		{
			Log.write( "generateCancelRequest()-> File Parsing Error " + loException.getMessage() );
			loException.printStackTrace();
		}
		return "";
	}

	/**
	 * Unlike the other builders, the function name goes in as text of the root element rather than
	 * as a child element, so the root has no child elements.
	 */
	public String generateAllCurrentOrdersRequest( String psAlohaFunction, boolean pbGenerateFile )
	{
		Document loXMLDocument;
		try
		{
			// Create empty document 
	        DocumentBuilderFactory loXMLBuilderFactory = DocumentBuilderFactory.newInstance();  
	        DocumentBuilder loXMLBuilder;  
	        loXMLBuilder = loXMLBuilderFactory.newDocumentBuilder();  
	        loXMLDocument = loXMLBuilder.newDocument();
			
	        // CallCenterRequest Section
	        Element loRootElement = loXMLDocument.createElement( "CallCenterRequest" );
	        loRootElement.appendChild( loXMLDocument.createTextNode( psAlohaFunction ) );  
	        loXMLDocument.appendChild( loRootElement );
	        
            // Write the document to a file, if requested
			return this.transformDocument( loXMLDocument, ALOHA_FILE_DESCRIPTOR[2], pbGenerateFile );
		}
		catch ( ParserConfigurationException loException )
		{
			Log.write( "generateAllCurrentOrdersRequest()-> File Parsing Error: " + loException.getMessage() );
			loException.printStackTrace();
		}
		return "";
	}

	/**
	 * Builds CallCenterRequest and the function element, with Reference and CancelIfOrdered placed
	 * directly under the function; there is no Order element here, unlike generateCancelRequest.
	 */
	public String generateCancelOrderByAuditIdRequest( String psAuditId, String psAlohaFunction, boolean pbCancelIfOrdered, boolean pbGenerateFile )
	{
		Document loXMLDocument;
		try
		{
			// Create empty document 
	        DocumentBuilderFactory loXMLBuilderFactory = DocumentBuilderFactory.newInstance();  
	        DocumentBuilder loXMLBuilder;  
	        loXMLBuilder = loXMLBuilderFactory.newDocumentBuilder();  
	        loXMLDocument = loXMLBuilder.newDocument();
			
	        // CallCenterRequest Section
	        Element loRootElement = loXMLDocument.createElement( "CallCenterRequest" );
	        loXMLDocument.appendChild( loRootElement );
	        
	        // CancelOrderByAuditId function
	        Element loFunctionElement = loXMLDocument.createElement( psAlohaFunction );
	        loRootElement.appendChild( loFunctionElement );
	        
	        // Reference Section
	        Element loReferenceElement = loXMLDocument.createElement( "Reference" );
	        // The audit id arrives already turned into text by cancelOrderByAuditID.
	        loReferenceElement.appendChild( loXMLDocument.createTextNode( psAuditId ) );
	        loFunctionElement.appendChild( loReferenceElement );
	        
	        // Cancel If Ordered
	        Element loCancelIfOrderedElement = loXMLDocument.createElement( "CancelIfOrdered" );
	        loCancelIfOrderedElement.appendChild( loXMLDocument.createTextNode( String.valueOf( pbCancelIfOrdered ) ) );
	        loFunctionElement.appendChild( loCancelIfOrderedElement );
            // Write the document to a file, if requested
			return this.transformDocument( loXMLDocument, ALOHA_FILE_DESCRIPTOR[3], pbGenerateFile );
		}
		catch ( ParserConfigurationException loException )
		{
			Log.write( "generateCancelOrderByAuditIdRequest()-> File Parsing Error: " + loException.getMessage() );
			loException.printStackTrace();
		}
		return "";
	}

	/**
	 * Joins folder, host prefix, descriptor and a fresh id, giving for example
	 * resources/files/host_7_add_order_1001.xml under the working directory.
	 */
	private synchronized String getXMLFile( String psAlohaFileDescriptor )
	{
		Long liFileId = this.getFileId();
		String lsXMLFile = this.msFilesPath + File.separator + this.msLocalHostIdentifier + "_" + psAlohaFileDescriptor + "_" + liFileId + ".xml";
		Log.write( "Get XML File Descriptor: " + lsXMLFile );
		return lsXMLFile;
	}

	/**
	 * Serialises the DOM to a string with a default Transformer, cleans it with validateUTF and
	 * logs it; when pbGenerateFile is set it serialises the same DOM again straight to a file. Any
	 * TransformerException, including one from the file write, makes the method return an empty
	 * string, so a failed file write also stops the request from being sent.
	 */
	private String transformDocument( Document poXMLDocument, String psDocumentDescriptor, boolean pbGenerateFile )
	{
		String lsXMLRequest = "";
		String lsFile = "";
		try
		{
			TransformerFactory loTransformerFactory = TransformerFactory.newInstance();
	        Transformer loTransformer = loTransformerFactory.newTransformer();
			StreamResult loStResult = new StreamResult( new StringWriter() );
			DOMSource loSource = new DOMSource( poXMLDocument );
			loTransformer.transform( loSource, loStResult );
			lsXMLRequest = loStResult.getWriter().toString();
			// Cleaning runs after serialisation, so it also strips line breaks and any non-ASCII
			// text the transformer wrote.
			lsXMLRequest = validateUTF( lsXMLRequest );
			Log.write( psDocumentDescriptor + "-> Generate XML: " + lsXMLRequest );
			if ( pbGenerateFile )
			{
				lsFile = this.getXMLFile( psDocumentDescriptor );
				// The file is written from the DOM, not from the cleaned string, so characters
				// removed from the returned text can still appear in the file.
				loStResult = new StreamResult( new File( lsFile ) );
				loSource = new DOMSource( poXMLDocument );
				loTransformer.transform( loSource, loStResult );
				Log.write( psDocumentDescriptor + "-> Generate XML File: " + lsFile );
			}
			return lsXMLRequest;
		}
		catch ( TransformerException loException )
		{
			Log.write( psDocumentDescriptor + "-> File Transformation Error: " + lsFile );
			loException.printStackTrace();
		}
		return "";
	}

	// Returns a unique, strictly increasing id based on the current time
	private Long getFileId()
	{
		// The clock is read once; retries compare against that same reading, not a new one.
		Long liNext = System.currentTimeMillis(), liPrev;
		do
		{
			// compareAndSet compares references, which works because liPrev is the exact object
			// just returned by get.
			liPrev = LAST_FILE_ID.get();
			// If the clock reads 1000 and the last id was 1000, the next id is 1001; if it reads
			// 1005, 1005 is used. When another thread stores an id between get and compareAndSet,
			// the loop retries from the stored value, so 1001 would become 1002.
			liNext = liNext > liPrev ? liNext : liPrev + 1;
		} while ( !LAST_FILE_ID.compareAndSet( liPrev, liNext ) );
		return liNext;
	}

	/**
	 * Empty or null request text is never sent; the empty string returned instead later fails to
	 * parse and yields false.
	 */
	private String sendRequestToServer( String psXMLRequest, String psRequestDescription )
	{
		String lsXMLResponse = "";
		if ( psXMLRequest != null && !"".equals( psXMLRequest ) )
		{
			lsXMLResponse = this.moAlohaConn.sendRequest( psXMLRequest );
		}
		else
		{
			Log.write( "lsXMLRequest cannot be empty or null: " + psRequestDescription );
		}
		return lsXMLResponse;
	}

	/**
	 * getXMLResponse returns true if the reply has a CallCenterResult whose text is success in any
	 * letter case, or any OrderId with non-empty text; otherwise, or if parsing fails before
	 * either is seen, it returns false. Parsing goes through an anonymous handler that writes into
	 * the two fields below.
	 */
	public class ResponseXml extends DefaultHandler
	{
		/**
		 * Only ever set to true during a parse, so one success marker anywhere makes the whole
		 * reply pass.
		 */
		boolean mbResponseCode = false;
		/**
		 * Summary of the captured values, logged and cleared in endDocument.
		 */
		String msPrintText = "";

		/**
		 * The audit id only labels the logged summary; it is not compared with anything in the
		 * reply.
		 */
		public boolean getXMLResponse( String psXML, long piAuditId )
		{
			// Both fields are reset first so a reused object does not carry over an earlier
			// result.
			this.mbResponseCode = false;
			this.msPrintText = "";
			try
			{
				SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
				// These two features keep the parser from loading external general and parameter
				// entities named in the reply.
				saxParserFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
				saxParserFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
				SAXParser saxParser = saxParserFactory.newSAXParser();
				DefaultHandler defaultHandler = new DefaultHandler()
				{
					boolean lbCallCenterResultFlag = false;
					boolean lbOrderFlag = false;
					boolean lbOrderIdFlag = false;
					boolean lbReferenceIdFlag = false;
					boolean lbOrderNumberFlag = false;
					boolean lbTableIdFlag = false;
					boolean lbModeIdFlag = false;

					public void startElement( String uri, String localName, String qName, Attributes attributes ) throws SAXException
					{
						// Any element inside Order ends the Order's own text.
						this.lbOrderFlag = false;
						// Tag names match case-insensitively, so orderId, ORDERID and OrderId all
						// set the same flag.
						if ( qName.equalsIgnoreCase( "CallCenterResult" ) )
						{
							this.lbCallCenterResultFlag = true;
						}
						else if ( qName.equalsIgnoreCase( "order" ) )
						{
							this.lbOrderFlag = true;
						}
						else if ( qName.equalsIgnoreCase( "orderid" ) )
						{
							this.lbOrderIdFlag = true;
						}
						else if ( qName.equalsIgnoreCase( "referenceid" ) )
						{
							this.lbReferenceIdFlag = true;
						}
					}

					// SAX may deliver one text node in several chunks; because each flag is
					// cleared after its first chunk, only that chunk is logged and tested, so
					// success split as suc and cess would not match.
					public void characters( char ch[], int start, int length ) throws SAXException
					{
						if ( lbCallCenterResultFlag )
						{
							msPrintText = msPrintText + "  Call Center Result: " + new String( ch, start, length ) + " AuditId=" + piAuditId;
							if ( "success".equalsIgnoreCase( new String( ch, start, length ) ) )
							{
								mbResponseCode = true;
							}
							this.lbCallCenterResultFlag = false;
						}
						else if ( this.lbOrderFlag )
						{
							msPrintText = msPrintText + "  Order:" + new String( ch, start, length );
							this.lbOrderFlag = false;
						}
						else if ( this.lbOrderIdFlag )
						{
							msPrintText = msPrintText + "  OrderId:" + new String( ch, start, length );
							// Any non-empty OrderId text counts as success even when
							// CallCenterResult said otherwise, since nothing sets mbResponseCode
							// back to false during the parse.
							if ( new String( ch, start, length ).length() > 0 )
							{
								mbResponseCode = true;
							}
							this.lbOrderIdFlag = false;
						}
						else if ( this.lbReferenceIdFlag )
						{
							msPrintText = msPrintText + "  Referece:" + new String( ch, start, length );
							this.lbReferenceIdFlag = false;
						}
					}

					// Clearing flags on end tags also covers empty elements, where characters is
					// never called, so their flag cannot spill onto later text.
					public void endElement( String uri, String localName, String qName ) throws SAXException
					{
						if ( qName.equalsIgnoreCase( "CallCenterResult" ) )
						{
							this.lbCallCenterResultFlag = false;
						}
						else if ( qName.equalsIgnoreCase( "order" ) )
						{
							this.lbOrderFlag = false;
						}
						else if ( qName.equalsIgnoreCase( "orderid" ) )
						{
							this.lbOrderIdFlag = false;
						}
						else if ( qName.equalsIgnoreCase( "referenceid" ) )
						{
							this.lbReferenceIdFlag = false;
						}
					}
					
					public void endDocument() 
			        {
						// Logs the summary gathered by characters, then clears it.
						Log.write( "\ngetXMLResponse() -> " + msPrintText );
						msPrintText = "";
			        }
				};
				// An empty reply has no root element, so parse throws SAXException, which is
				// caught below and leaves the result false.
				InputStream loXMLInputStream = new ByteArrayInputStream( psXML.getBytes() );
				saxParser.parse( loXMLInputStream, defaultHandler );
			}
			catch ( ParserConfigurationException e )
			{
				e.printStackTrace();
			}
			catch ( SAXException e )
			{
				e.printStackTrace();
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}
			// Returns whatever the handler set before any exception, so a reply that breaks
			// partway can still return true if a success marker came first.
			return mbResponseCode;
		}

	}

	/**
	 * Replaces accented characters with their plain ASCII letters and removes any
	 * character outside the printable ASCII range.
	 * @param psStringToFix  the string to clean
	 * @return               the cleaned string, or "" for null or empty input.
	 */
	public String validateUTF( String psStringToFix )
	{
		if ( psStringToFix == null || psStringToFix.length() == 0 )
		{
			return "";
		}
		
		// The two strings are paired by position: the character at index i of the first is
		// replaced by the character at index i of the second, so both must keep the same length of
		// 34.
		final String lsTextToReplace = "\u00e1\u00e0\u00e4\u00e9\u00e8\u00eb\u00ed\u00ec\u00ef\u00f3\u00f2\u00f6\u00fa\u00f9\u00fc\u00f1\u00c1\u00c0\u00c4\u00c9\u00c8\u00cb\u00cd\u00cc\u00cf\u00d3\u00d2\u00d6\u00da\u00d9\u00dc\u00d1\u00e7\u00c7"; 
		final String lsValidText = "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcC";
		String lsOutput = psStringToFix;
		for ( int i = 0; i < lsTextToReplace.length(); i++ )
		{
			lsOutput = lsOutput.replace( lsTextToReplace.charAt( i ), lsValidText.charAt( i ) );
		}
		// Anything outside space through tilde is then dropped, including tabs, line breaks and
		// any accented letter missing from the table: A, tab, B becomes AB.
		return lsOutput.replaceAll( "[^\\x20-\\x7e]", "" );
	}
}
