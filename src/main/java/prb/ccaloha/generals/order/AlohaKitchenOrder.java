/*
 * Carries one kitchen order: its identifiers, lifecycle timestamps, source and mode, money totals,
 * line items, customer and tenders. The constructors take every value up front. Source and mode
 * are checked against fixed lists and fall back to defaults, while all other values are stored as
 * passed. Getters then format some values for output, turning a null status or promise time into
 * an empty string and the preparation time into text.
 */
package prb.ccaloha.generals.order;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AlohaKitchenOrder {
//********************************************************************************************************************
			// Private variables
private long	miATOOrderId;
private long	miAuditId;
private int		miAlohaOrderNumber; 
private short	miATOSequenceNumber;
private Date	mdOrderDateTime; 
private int		miPreparationTime; 
private Date	mdPromiseTime; 
private Date	mdFirstSentToKitchenTime; 
private Date	mdLastSentToKitchenTime;
private Date	mdFirstBumpTime;
private Date	mdLastBumpTime;
private Date	mdFirstPaymentTime;
private Date	mdLastPaymentTime;
private Date	mdDispatchTime;
private Date	mdFulfilledTime;
private Date	mdClosedTime;
private String	msSource;
private String	msMode;
private float	mfModeCharge;
private String	msStatus;
private ArrayList	maItems;
private float	mfSubTotal;
private float	mfDiscountTotal;
private float	mfTax;
private float	mfTaxExempt;
private float	mfPaymentTotal;
private float	mfTotal;
private float	mfEstimatedTax;
private boolean	mbTendered;
/**
 * Null when the order was built with the constructor that takes no tenders.
 */
private Tender[] maTender;
private int			miDriverId;
private AlohaKitchenCustomer moAlohaCustomer;

/**
 * Allowed values for the source and mode fields; matching is exact and case-sensitive, and array
 * positions pick the constructor defaults.
 */
public String[] ORDER_SOURCE= { "None", "Phone", "Counter", "Fax", "Web", "DriverThru"};	
public String[] ORDER_MODE = { "None", "CallIn", "WalkIn", "Delivery", "EatIn", "DriveThru", "Curbside",
					"FaxedIn", "Web", "Catering"};
		
//********************************************************************************************************************				

	public AlohaKitchenOrder(long piATOOrderId, long piAuditId, int piAlohaOrderNumber, short piATOSequenceNumber,
			Date pdOrderDateTime, int piPreparationTime, Date pdPromiseTime, Date pdFirstSentToKitchenTime, Date pdLastSentToKitchenTime,
			Date pdFirstBumpTime, Date pdLastBumpTime, Date pdFirstPaymentTime, Date pdLastPaymentTime, Date pdDispatchTime, Date pdFulfilledTime,
			Date pdClosedTime, String psSource, String psMode, float pfModeCharge, String psStatus, ArrayList paItems,
			float pfSubTotal, float pfDiscountTotal, float pfTax, float pfTaxExempt, float pfPaymentTotal,
			float pfTotal, float pfEstimatedTax, boolean pbTendered, int piDriverId,
			AlohaKitchenCustomer poAlohaCustomer, Tender[] paTender) {
		this.miATOOrderId = piATOOrderId;
		this.miAuditId = piAuditId;
		this.miAlohaOrderNumber = piAlohaOrderNumber;
		this.miATOSequenceNumber = piATOSequenceNumber;
		this.mdOrderDateTime = pdOrderDateTime;
		this.miPreparationTime = piPreparationTime;
		this.mdPromiseTime = pdPromiseTime;
		this.mdFirstSentToKitchenTime = pdFirstSentToKitchenTime;
		this.mdLastSentToKitchenTime = pdLastSentToKitchenTime;
		this.mdFirstBumpTime = pdFirstBumpTime;
		this.mdLastBumpTime = pdLastBumpTime;
		this.mdFirstPaymentTime = pdFirstPaymentTime;
		this.mdLastPaymentTime = pdLastPaymentTime;
		this.mdDispatchTime = pdDispatchTime;
		this.mdFulfilledTime = pdFulfilledTime;
		this.mdClosedTime = pdClosedTime;
		// Unknown or null sources become Web, the entry at index 4. For example, Phone is kept as
		// given, while phone or Email fall back to Web.
		this.msSource = ORDER_SOURCE[4]; // Set default
		if(psSource != null) {
			for(int liIdx=0; liIdx<ORDER_SOURCE.length; liIdx++) {
				if(ORDER_SOURCE[liIdx].equals(psSource)) {
					this.msSource = psSource;
					break;
				}
			}
		}
		// Mode falls back to None instead, so Delivery is kept but delivery or a null mode gives
		// None.
		this.msMode = ORDER_MODE[0]; // Default
		if(psMode != null) {
			for(int liIdx=0; liIdx<ORDER_MODE.length; liIdx++) {
				if(ORDER_MODE[liIdx].equals(psMode)) {
					this.msMode = psMode;
					break;
				}
			}
		}
		this.mfModeCharge = pfModeCharge;
		this.msStatus = psStatus;
		// The list is kept by reference, not copied, so addItemToOrder and getItems act on the
		// caller's list.
		this.maItems = paItems;
		this.mfSubTotal = pfSubTotal;
		this.mfDiscountTotal = pfDiscountTotal;
		this.mfTax = pfTax;
		this.mfTaxExempt = pfTaxExempt;
		this.mfPaymentTotal = pfPaymentTotal;
		this.mfTotal = pfTotal;
		this.mfEstimatedTax = pfEstimatedTax;
		this.mbTendered = pbTendered;
		this.miDriverId = piDriverId;
		this.moAlohaCustomer = poAlohaCustomer;
		this.maTender = paTender;
	}
	
	/**
	 * Same as the full constructor with a null tender array.
	 */
	public AlohaKitchenOrder(long piATOOrderId, long piAuditId, int piAlohaOrderNumber, short piATOSequenceNumber,
			Date pdOrderDateTime, int piPreparationTime, Date pdPromiseTime, Date pdFirstSentToKitchenTime, Date pdLastSentToKitchenTime,
			Date pdFirstBumpTime, Date pdLastBumpTime, Date pdFirstPaymentTime, Date pdLastPaymentTime, Date pdDispatchTime, Date pdFulfilledTime,
			Date pdClosedTime, String psSource, String psMode, float pfModeCharge, String psStatus, ArrayList paItems,
			float pfSubTotal, float pfDiscountTotal, float pfTax, float pfTaxExempt, float pfPaymentTotal,
			float pfTotal, float pfEstimatedTax, boolean pbTendered, int piDriverId, AlohaKitchenCustomer poAlohaCustomer) {
		this(piATOOrderId, piAuditId, piAlohaOrderNumber, piATOSequenceNumber, pdOrderDateTime, piPreparationTime, pdPromiseTime,
				pdFirstSentToKitchenTime, pdLastSentToKitchenTime, pdFirstBumpTime, pdLastBumpTime, pdFirstPaymentTime, pdLastPaymentTime,
				pdDispatchTime, pdFulfilledTime, pdClosedTime, psSource, psMode, pfModeCharge, psStatus, paItems, pfSubTotal,
				pfDiscountTotal, pfTax, pfTaxExempt, pfPaymentTotal, pfTotal, pfEstimatedTax, pbTendered, piDriverId, poAlohaCustomer, null);
	}

	public long getATOOrderId() {
		return miATOOrderId;
	}

	public long getAuditId() {
		return miAuditId;
	}

	public String getSource() {
		return msSource;
	}
	
	/**
	 * Never returns null: a missing status comes back as an empty string.
	 */
	public String getStatus() {
		if(this.msStatus != null)
			return(this.msStatus);
		return("");
	}
	
	/**
	 * Formats in the JVM default time zone with a fixed .00 fraction in place of real
	 * milliseconds, so 17:30:15.250 ends in T17:30:15.00. A new formatter is made on each call,
	 * and a null time gives an empty string.
	 */
	public String getPromiseTime() {
		if(mdPromiseTime != null) {
			SimpleDateFormat loSDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.00'");
			return(loSDF.format(mdPromiseTime));
		}
		return("");
	}
	
	/**
	 * Converts the stored int to text, so 15 gives "15".
	 */
	public String getPreparationTime() {
		return(String.valueOf(miPreparationTime));
	}
	
	public String getMode() {
		return msMode;
	}

	public ArrayList getItems() {
		return maItems;
	}
	
	/**
	 * Appends to the list given at construction; no list is created here, so that list must not be
	 * null.
	 */
	public void addItemToOrder(AlohaKitchenItem poItem) {
		maItems.add(poItem);
	}
	
	public AlohaKitchenCustomer getCustomer() {
		return(moAlohaCustomer);
	}
	
	public Tender[] getTenders() {
		return(maTender);
	}
}
