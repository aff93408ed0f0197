/*
 * Models an order line item with its menu identifiers, name, quantity, price and result code, plus
 * an optional list of modifier sub-items held in an inner class. Either constructor fixes every
 * value once. The only later change is appending sub-items through addSubItem, which creates the
 * list on first use.
 */
package prb.ccaloha.generals.order;

import java.util.ArrayList;

/*
 * This is a class used to build line item objects.
 */
public class AlohaKitchenItem {
//********************************************************************************************************************
	// Private Variables
private int  miItemId;
private long miAuditId;
private int   miLevel;
private int   miMenuItemId;
private int   miModCodeId;
private int   miModGroupId;
private String msName;
private int   miQuantity;
private float mfPrice;
/**
 * Raw list of SubItem objects; it stays null after the shorter constructor until the first
 * addSubItem call.
 */
private ArrayList maSubitems;
private String msResultCode;

//********************************************************************************************************************
	// Constructors
	public AlohaKitchenItem(int piItemId, long piAuditId, int piLevel, int piMenuItemId, int piModCodeId,
			int piModGroupId, String psName,int piQuantity, float pfPrice, String psResultCode) {
		this.miItemId = piItemId;
		this.miAuditId = piAuditId;
		this.miLevel = piLevel;
		this.miMenuItemId = piMenuItemId;
		this.miModCodeId = piModCodeId;
		this.miModGroupId = piModGroupId;
		this.msName = psName;
		this.miQuantity  = piQuantity;
		this.mfPrice  = pfPrice;
		this.msResultCode = psResultCode;
	}
	
	/**
	 * Keeps the caller's list by reference rather than copying it, so later changes by either side
	 * show through getSubItems.
	 */
	public AlohaKitchenItem(int piItemId, long piAuditId, int piLevel, int piMenuItemId, int piModCodeId,
	int piModGroupId, String psName,int piQuantity, float pfPrice, String psResultCode, ArrayList paSubItems) {
		this.miItemId = piItemId;
		this.miAuditId = piAuditId;
		this.miLevel = piLevel;
		this.miMenuItemId = piMenuItemId;
		this.miModCodeId = piModCodeId;
		this.miModGroupId = piModGroupId;
		this.msName = psName;
		this.miQuantity  = piQuantity;
		this.mfPrice  = pfPrice;
		this.msResultCode = psResultCode;
		this.maSubitems = paSubItems;
	}

	public int getItemId() {
		return(miItemId);
	}

	public long getAuditId() {
		return miAuditId;
	}

	public int getLevel() {
		return miLevel;
	}

	public int getMenuItemId() {
		return miMenuItemId;
	}

	public int getModCodeId() {
		return miModCodeId;
	}

	public int getModGroupId() {
		return miModGroupId;
	}

	public String getName() {
		return msName;
	}

	public int getQuantity() {
		return(miQuantity);
	}
	
	public float getPrice() {
		return(mfPrice);
	}
	
	/**
	 * Can return null when the item was built without a list and no sub-item has been added, so
	 * callers should check before iterating.
	 */
	public ArrayList getSubItems() {
		return(maSubitems);
	}
	
	/**
	 * Because SubItem is an inner class, each sub-item passed here must be created through an
	 * enclosing AlohaKitchenItem instance.
	 */
	public void addSubItem(SubItem poSubItem) {
		// The short constructor leaves the list unset.
		if(maSubitems == null)
			maSubitems = new ArrayList();
		maSubitems.add(poSubItem);
	}

	public String getResultCode() {
		return msResultCode;
	}

//********************************************************************************************************************
	class SubItem {
		private int  miItemId;
		private int miAuditId;
		private int   miLevel;
		private int   miMenuItemId;
		private int   miModCodeId;
		private int   miModGroupId;
		private String msName;
		private int   miQuantity;
		private float mfPrice;
		private String msResultCode;
		
		/**
		 * Assigns every argument unchanged; no field is validated.
		 */
		public SubItem(int piItemId, int piAuditId, int piLevel, int piMenuItemId, int piModCodeId,
		int piModGroupId, String psName, int piQuantity, float pfPrice, String psResultCode) {
			this.miItemId = piItemId;
			this.miAuditId = piAuditId;
			this.miLevel = piLevel;
			this.miMenuItemId = piMenuItemId;
			this.miModCodeId = piModCodeId;
			this.miModGroupId = piModGroupId;
			this.msName = psName;
			this.miQuantity = piQuantity;
			this.mfPrice = pfPrice;
			this.msResultCode = psResultCode;
		}

		public int getItemId() {
			return miItemId;
		}

		public int getAuditId() {
			return miAuditId;
		}

		public int getLevel() {
			return miLevel;
		}

		public int getMenuItemId() {
			return miMenuItemId;
		}

		public int getModCode() {
			return miModCodeId;
		}

		public int getModGroupId() {
			return miModGroupId;
		}

		public String getName() {
			return msName;
		}

		public int getQuantity() {
			return miQuantity;
		}

		public float getPrice() {
			return mfPrice;
		}
		public String getResultCode() {
			return(msResultCode);
		}
	}

}
