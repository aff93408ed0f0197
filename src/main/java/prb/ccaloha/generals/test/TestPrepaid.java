/*
 * Submits one hand-built order through AlohaOrderHandler with the same values as Test2, except for
 * the order mode text and a nonzero mode charge. The locals become an AlohaKitchenItem, a
 * one-element item list and an AlohaKitchenCustomer, which together make up the AlohaKitchenOrder
 * passed to addOrder. The validateUTF calls only print output and do not change the order.
 */
package prb.ccaloha.generals.test;

import java.util.ArrayList;
import java.util.Date;

import prb.ccaloha.generals.order.AlohaKitchenCustomer;
import prb.ccaloha.generals.order.AlohaKitchenItem;
import prb.ccaloha.generals.order.AlohaKitchenOrder;
import prb.ccaloha.generals.order.AlohaOrderHandler;

public class TestPrepaid {
    
    public static void main(String[] args) {
        long  liATOOrderId = 100001;
        // The audit id 115 is shared by the item, the customer and the order built below.
        long liAuditId=115;
        int liAlohaOrderNumber=0;
        // The int constant 0 is within short range, so no cast is needed.
        short  liATOSequenceNumber=0;
        // Each timestamp is its own new Date() taken at launch, so all of them fall within a few
        // milliseconds of each other.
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
        // These two values, the mode text and a mode charge of 20, are the only fields that differ
        // from Test2.
        String  lsMode = "llevar OLO";
        float  lfModeCharge= 20;
        String  lsStatus = "None";
        // The totals stay at 40 and do not include the mode charge of 20; the order receives them
        // exactly as written.
        float  lfSubTotal=40;
        float  lfDiscountTotal=0;
        // 6.00 is a double literal, so the cast is needed to store it in a float.
        float   lfTax=(float) 6.00;
        float  lfTaxExempt=0;
        float  lfPaymentTotal=40;
        float  lfTotal=40;
        float   lfEstimatedTax=(float) 6.00;
        boolean lbTendered=false;
        int   liDriverId=1;
        
        int  liItemId=4073;
        int  liLevel=0;
        int  liMenuItemId=4073;
        int   liModCodeId=0;
        int   liModGroupId=0;
        String  lsName="P.Hut MeatLovers M";
        int   liQuantity=2;
        float   lfPrice=100;
        String     lsResultCode="";
        // This is the ten-argument item constructor, so the item has no sub-items.
        AlohaKitchenItem  loItem = new AlohaKitchenItem( liItemId, liAuditId, liLevel,  
                                          liMenuItemId, liModCodeId,liModGroupId,
                                          lsName, liQuantity,
                                         lfPrice,  lsResultCode);
        
        
     // item list
        ArrayList<AlohaKitchenItem> laItems= new ArrayList<>();   
        laItems.add(loItem);
        
        // The handler is constructed before the order, with its arguments passed as given.
        AlohaOrderHandler loHandler = new AlohaOrderHandler("", 30001);
        
        System.out.println("Test validate UTF: " + loHandler.validateUTF(""));
        System.out.println("Test validate UTF: " + loHandler.validateUTF(""));
    
        //Customer
       AlohaKitchenCustomer loCustomer= new  AlohaKitchenCustomer (   liAuditId, "Juan",  "Perez",  "",
                                                        "Calle Ejemplo",  "Colonia Ejemplo", "Ciudad Ejemplo",  "00000", "");
        
         
       // The arguments are matched by position, and many of them are Dates or floats, so their
       // order must follow the constructor signature exactly; a swap would still compile.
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
 
        // test add order
        loHandler.addOrder(loTestOrder,false);        
    }
    
    
}
