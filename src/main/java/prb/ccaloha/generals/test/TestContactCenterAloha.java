/*
 * Submits one hand-built order and then cancels it through the same AlohaOrderHandler, as a check
 * that both calls work. The local values become an AlohaKitchenItem and a one-element list, and
 * that list plus an AlohaKitchenCustomer forms an AlohaKitchenOrder. The same order object is
 * passed first to addOrder and then to cancelOrderByAuditID, so the cancel call depends on that
 * add having run first.
 */
package prb.ccaloha.generals.test;

import java.util.ArrayList;
import java.util.Date;

import prb.ccaloha.generals.order.AlohaKitchenCustomer;
import prb.ccaloha.generals.order.AlohaKitchenItem;
import prb.ccaloha.generals.order.AlohaKitchenOrder;
import prb.ccaloha.generals.order.AlohaOrderHandler;

public class TestContactCenterAloha {
    
    public static void main(String[] args) {
        // The order id and the audit id are both 100009, and the audit id is also given to the
        // item and the customer.
        long  liATOOrderId = 100009;
        long liAuditId=100009;
        int liAlohaOrderNumber=0;
        short  liATOSequenceNumber=0;
        Date  ldOrderDateTime = new Date();
        int  liPreparationTime =30;
        Date  ldPromiseTime = new Date();
        Date  ldFirstSentToKitchenTime = new Date();
        Date  ldLastSentToKitchenTime = new Date();
        Date  ldFirstBumpTime = new Date();
        Date  ldLastBumpTime = new Date();
        Date  ldFirstPaymentTime = new Date();
        Date  ldLastPaymentTime = new Date();
        Date  ldDispatchTime = new Date();
        Date  ldFulfilledTime = new Date();
        Date  ldClosedTime = new Date();
        String  lsSource = "Web";
        String  lsMode = "Delivery";
        float  lfModeCharge=0;
        String  lsStatus = "None";
        // These totals are literals passed straight through; none is calculated from the item's
        // quantity of 2 and price of 100.
        float  lfSubTotal=200;
        float  lfDiscountTotal=0;
        // The cast narrows the double literal 27.00 to float, which Java requires for this
        // assignment.
        float   lfTax=(float) 27.00;
        float  lfTaxExempt=0;
        float  lfPaymentTotal=172;
        float  lfTotal=172;
        float   lfEstimatedTax=(float) 27.00;
        boolean lbTendered=false;
        int   liDriverId=1;
        
        // The same value, 123456, is used for both the item id and the menu item id.
        int  liItemId=123456;
        int  liLevel=0;
        int  liMenuItemId=123456;
        int   liModCodeId=0;
        int   liModGroupId=0;
        String  lsName="P.Hut MeatLovers M";
        int   liQuantity=2;
        float   lfPrice=100;
        String     lsResultCode="";
        AlohaKitchenItem  loItem = new AlohaKitchenItem( liItemId, liAuditId, liLevel,  
                                          liMenuItemId, liModCodeId,liModGroupId,
                                          lsName, liQuantity,
                                         lfPrice,  lsResultCode);
        
        
     // item list
        ArrayList<AlohaKitchenItem> laItems= new ArrayList<>();   
        laItems.add(loItem);
        
        // The handler is built with its two arguments as given, before any order exists; the add
        // and cancel calls below go through this one instance.
        AlohaOrderHandler loHandler = new AlohaOrderHandler("", 6001);
        
        System.out.println("Test validate UTF: " + loHandler.validateUTF(""));
        System.out.println("Test validate UTF: " + loHandler.validateUTF(""));
    
        //Customer
       AlohaKitchenCustomer loCustomer= new  AlohaKitchenCustomer (   liAuditId, "Pedro",  "Perez",  "",
                                                        "Calle Ejemplo",  "Colonia Ejemplo", "Ciudad Ejemplo",  "00000", "");
        
         
       // The arguments are positional and many have the same type, so their order must follow the
       // constructor's parameters; swapping two same-typed values would still compile.
       AlohaKitchenOrder loTestOrder=new AlohaKitchenOrder 
       (
            liATOOrderId,liAuditId, liAlohaOrderNumber,
            liATOSequenceNumber, ldOrderDateTime, liPreparationTime,
            ldPromiseTime, ldFirstSentToKitchenTime, ldLastSentToKitchenTime,
            ldFirstBumpTime, ldLastBumpTime, ldFirstPaymentTime,
            ldLastPaymentTime, ldDispatchTime,  ldFulfilledTime,
            ldClosedTime,  lsSource,  lsMode,
            lfModeCharge,
                lsStatus,  laItems,  lfSubTotal,
             lfDiscountTotal,  lfTax,  lfTaxExempt,
             lfPaymentTotal,  lfTotal,  lfEstimatedTax,
             lbTendered,liDriverId,   loCustomer
       );
 
        // test add order, then cancel it
        loHandler.addOrder(loTestOrder,false);        
        // This runs only after addOrder returns and receives the same order object, so the audit
        // id it can read is the 100009 set above; its boolean argument is true, while addOrder
        // received false.
        loHandler.cancelOrderByAuditID(loTestOrder,true);
    }
    
    
}
