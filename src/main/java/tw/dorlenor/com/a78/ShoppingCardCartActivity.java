package tw.dorlenor.com.a78;

/**
 * The card cart's shop (main menu, module 20): the same screen as ShoppingCartActivity. The menu
 * sets Utility.setIsCashFlow(true) first, so the drawer runs the card cart (shopcar2 orders,
 * payment by card) and the notice comes from get_shopcar2_message.
 */
public class ShoppingCardCartActivity extends ShoppingCartActivity {
}
