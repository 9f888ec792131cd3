// Stands in for the app's server: the calls of browsing shops, the cart, order confirmation and payment.
package backend;

public class Selling {
    static void register(Backend b) {
    }
}
