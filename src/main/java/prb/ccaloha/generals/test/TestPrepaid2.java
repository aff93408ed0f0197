/*
 * Builds an order whose item holds a sub-item, which in turn holds a topping, attaches a
 * one-element Tender array, and submits the order through AlohaOrderHandler. The topping list
 * feeds the sub-item's constructor, the sub-item list feeds the top item's constructor, and the
 * top item's list goes into the order. The order itself is built with the overload that takes the
 * tender array after the customer. The promise time is replaced by a value parsed from text before
 * the order is built. The whole body sits in one try block, so a parse failure skips order
 * creation and submission and only logs.
 */
package prb.ccaloha.generals.test;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import prb.ccaloha.generals.order.AlohaKitchenCustomer;
import prb.ccaloha.generals.order.AlohaKitchenItem;
import prb.ccaloha.generals.order.AlohaKitchenOrder;
import prb.ccaloha.generals.order.AlohaOrderHandler;
import prb.ccaloha.generals.order.Tender;

public class TestPrepaid2 {
    
    public static void main(String[] args) {
        // The try block exists because SimpleDateFormat.parse throws the checked ParseException;
        // if it is thrown, nothing after the parse runs.
        try {
            
            long  liATOOrderId = 100001;
            long liAuditId=115;
            int liAlohaOrderNumber=0;
            short  liATOSequenceNumber=0;
            Date  ldOrderDateTime = new Date();
            // Unlike the other test classes, this run uses a preparation time of 5.
            int  liPreparationTime =5;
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
            String  lsMode = "CallIn";
            float  lfModeCharge= 20;
            // This run marks the order as tendered and sets the status to a non-default value,
            // which matches the tender array attached below.
            String  lsStatus = "InDelay";
            float  lfSubTotal=200;
            float  lfDiscountTotal=0;
            float   lfTax=(float) 27.00;
            float  lfTaxExempt=0;
            float  lfPaymentTotal=200;
            float  lfTotal=200;
            float   lfEstimatedTax=(float) 27.00;
            boolean lbTendered=true;
            int   liDriverId=1;

            int  liItemId=101;
            int  liLevel=0;
            int  liMenuItemId=101;
            int   liModCodeId=0;
            int   liModGroupId=0;
            String  lsName="Palitos Bolones";
            int   liQuantity=2;
            float   lfPrice=100;
            String     lsResultCode="";


            // Only the ids differ for the topping; its name, quantity and price reuse the same
            // locals as the sub-item and the top item.
            int  liToppItemId=10001;
            int  liToppMenuItemId=10001;



            // Uses the ten-argument constructor, so the topping is a leaf with no children.
            AlohaKitchenItem loToppingItem = new AlohaKitchenItem( liToppItemId, liAuditId, liLevel,  
                                              liToppMenuItemId, liModCodeId,liModGroupId,
                                              lsName, liQuantity,
                                             lfPrice,  lsResultCode);

            // topping list
            ArrayList<AlohaKitchenItem> laToppingsItems= new ArrayList<>();

            // The topping list is the innermost level and is passed to the sub-item, whose id is
            // 102.
            laToppingsItems.add(loToppingItem);


            ///////////////////////////// SUB ITEM ///////////////////////////////
            AlohaKitchenItem loSubItem = new  AlohaKitchenItem( 102, liAuditId, liLevel,  
                                              102, liModCodeId,liModGroupId,
                                              lsName, liQuantity,
                                             lfPrice,  lsResultCode,laToppingsItems);

            // SubItem List
            ArrayList<AlohaKitchenItem> laSubItems= new ArrayList<>();

            // The sub-item is the only element of this list, which becomes the child list of the
            // top item.
            laSubItems.add(loSubItem);

           // The eleven-argument overload takes a child list, which gives the nesting 101, then
           // 102, then 10001.
           AlohaKitchenItem loItem = new AlohaKitchenItem( liItemId, liAuditId, liLevel,  
                                              liMenuItemId, liModCodeId,liModGroupId,
                                              lsName, liQuantity,
                                             lfPrice,  lsResultCode,laSubItems);

            // item list
            ArrayList<AlohaKitchenItem> laItems= new ArrayList<>();   
            laItems.add(loItem);


            // The handler is created with its arguments as given, before the order and the tender
            // are assembled.
            AlohaOrderHandler loHandler = new AlohaOrderHandler("", 10001);

            // Prints the handler's result for this argument, concatenated after the label; the
            // value is not used again.
            System.out.println("Test validate UTF: " + loHandler.validateUTF(""));
            System.out.println("Test validate UTF: " + loHandler.validateUTF(""));

             //Customer
           AlohaKitchenCustomer loCustomer= new  AlohaKitchenCustomer (   liAuditId, "Juan",  "Perez",  "",
                                                            "Calle Ejemplo",  "Colonia Ejemplo", "Ciudad Ejemplo",  "00000", "");


            //Tender
            Tender loTender = new Tender(Tender.TENDER_TYPE[8], "1234", "", true, 200.0, 0.0, "4321", Tender.TENDER_STATUS[0]);

            // The tender is built from TENDER_TYPE at index 8 and TENDER_STATUS at index 0, and
            // those indexes must lie within each array or an ArrayIndexOutOfBoundsException is
            // thrown. Its amount of 200.0 equals lfPaymentTotal.
            Tender[] laTender = new Tender[]{loTender};

            // In this pattern, M accepts a one- or two-digit month, and hh is the 1–12 hour field;
            // with no am/pm field, a value such as 08:30:00 parses as a morning time in the JVM's
            // default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yyyy hh:mm:ss");

            // The text must match the pattern above, or parse throws and the catch block below
            // runs instead of the order submission.
            String lsPromiseTime = "12-12-2026 08:30:00";

            // This overwrites the new Date() assigned earlier, so the order receives the parsed
            // promise time rather than the launch instant.
            ldPromiseTime = sdf.parse(lsPromiseTime);

            // Printing the raw text and then Date.toString lets the parsed result be checked
            // against the input, with the time zone shown in the second line.
            System.out.println(lsPromiseTime);
            System.out.println(ldPromiseTime);



           // This overload takes laTender as its final argument after the customer; the other
           // positional arguments must still follow the parameter order.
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
                 lbTendered,liDriverId,   loCustomer,laTender
           );


            // test add order
            loHandler.addOrder(loTestOrder,false);
        } catch (ParseException ex) {
            // The message argument is null, so only the exception is logged at SEVERE, and on this
            // path no order is submitted.
            Logger.getLogger(TestPrepaid2.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
    
    
}
