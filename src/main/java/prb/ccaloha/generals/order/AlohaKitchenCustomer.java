/*
 * Holds one customer's contact, address and loyalty details for an order, filled once through a
 * constructor and read back through getters. The fields have package access, so other classes in
 * this package can read the fields that have no getter.
 */
package prb.ccaloha.generals.order;

public class AlohaKitchenCustomer {
//********************************************************************************************************************
	// Member variables.
	long miCustomerId;
	long miAuditId;
	String msFirstName;
	String msLastName;
	String msEmailAddress;
	String msPhoneNumber;
	String msPhoneType;
	String msAddressLine1;
	String msAddressLine2;
	String msCity;
	String msState;
	String msZipCode;
	String msDeliveryZone;
	String msAddressNotes;
	String msAddressType;
	/**
	 * These defaults never survive construction, since the short constructor delegates to the full
	 * one and the full one assigns every field.
	 */
	boolean mbSaveAddress = false;
	String msLoyaltyId = "";
	String msTaxId = "";
	String msNotes = "";
	String msVehicle = "";
	
//********************************************************************************************************************
	// Constructors
	public AlohaKitchenCustomer(long piCustomerId, long piAuditId, String psFirstName, String psLastName,
			String psEmailAddress, String psPhoneNumber, String psPhoneType, String psAddressLine1,
			String psAddressLine2, String psCity, String psState, String psZipCode, String psDeliveryZone,
			String psAddressNotes, String psAddressType, boolean pbSaveAddress, String psLoyaltyId, String psTaxId,
			String psNotes, String psVehicle) {
		// Stores every argument as given, without checks, so a null string is kept and later
		// returned by its getter.
		miCustomerId = piCustomerId;
		miAuditId = piAuditId;
		msFirstName = psFirstName;
		msLastName = psLastName;
		msEmailAddress = psEmailAddress;
		msPhoneNumber = psPhoneNumber;
		msPhoneType = psPhoneType;
		msAddressLine1 = psAddressLine1;
		msAddressLine2 = psAddressLine2;
		msCity = psCity;
		msState = psState;
		msZipCode = psZipCode;
		msDeliveryZone = psDeliveryZone;
		msAddressNotes = psAddressNotes;
		msAddressType = psAddressType;
		mbSaveAddress = pbSaveAddress;
		msLoyaltyId = psLoyaltyId;
		msTaxId = psTaxId;
		msNotes = psNotes;
		msVehicle = psVehicle;
	}
	
	/**
	 * Shorter form for callers with only name, phone and street address: it passes -1 as the
	 * customer id, false for saving the address, and an empty string for every other field it
	 * omits, such as email, second address line, delivery zone and notes.
	 */
	public AlohaKitchenCustomer(long piAuditId, String psFirstName, String psLastName, String psPhoneNumber,
			String psAddressLine1, String psCity, String psState, String psZipCode, String psAddressNotes) {
		this( -1L, piAuditId, psFirstName, psLastName, "", psPhoneNumber, "", psAddressLine1, "", psCity, psState,
				psZipCode, "", psAddressNotes, "", false, "", "", "", "");
	}

	public String getFirstName() {
		return msFirstName;
	}

	public String getLastName() {
		return msLastName;
	}

	public String getAddressLine1() {
		return msAddressLine1;
	}

	public String getCity() {
		return msCity;
	}

	public String getState() {
		return msState;
	}

	public String getZipCode() {
		return msZipCode;
	}

	public String getPhoneNumber() {
		return msPhoneNumber;
	}

	/**
	 * Returns the general notes, not the address notes, so this is empty when the short
	 * constructor built the object.
	 */
	public String getNotes() {
		return msNotes;
	}
}
