/*
 * Describes one payment on an order: card type and details, amount, tip, authorization code, and a
 * status that the constructor checks against a fixed list.
 */
package prb.ccaloha.generals.order;

public class Tender {
//********************************************************************************************************************
	public static String[] TENDER_TYPE = { "Cash", "Visa", "MasterCard", "Amex", "Discover", "Diners", "JCB",
		"HouseAccount", "Prepaid", "GiftCard"};
	
	public static String[] TENDER_STATUS = { "None", "Waiting", "Approved", "Declined", "Failed", "PreAuth", ""};
	
	String msType;
	String msCardNumber;
	String msExpirationDate;
	boolean mbPayBalance;
	double mfAmount;
	double mfTip;
	String msAuthCode;
	String msStatus;

//********************************************************************************************************************
	public Tender(String psType, String psCardNumber, String psExpirationDate,
		boolean pbPayBalance, double pfAmount, double pfTip,
		String psAuthCode, String psStatus) {
		
		this.msType = psType;
		this.msCardNumber = psCardNumber;
		this.msExpirationDate = psExpirationDate;
		this.mbPayBalance = pbPayBalance;
		this.mfAmount = pfAmount;
		this.mfTip = pfTip;
		this.msAuthCode = psAuthCode;
		
		// Unknown or null statuses become None. The match is exact, so Approved is kept but
		// APPROVED becomes None, and an empty status stays empty because the list includes one.
		this.msStatus = TENDER_STATUS[0];
		if(psStatus != null) {
			for(int liIdx=0; liIdx<TENDER_STATUS.length; liIdx++) {
				if(TENDER_STATUS[liIdx].equals(psStatus)) {
					this.msStatus = psStatus;
					break;
				}
			}
		}
	}
	
	public String getType() {
		return msType;
	}

	public String getCardNumber() {
		return msCardNumber;
	}

	public String getExpirationDate() {
		return msExpirationDate;
	}

	public boolean getPayBalance() {
		return mbPayBalance;
	}

	public double getAmount() {
		return mfAmount;
	}

	public double getTip() {
		return mfTip;
	}

	public String getAuthCode() {
		return msAuthCode;
	}

	public String getStatus() {
		return msStatus;
	}
	
}
