// Stands in for the app's server: the calls of coupons, red packets, published notices and the consumer analysis.
package backend;

public class Marketing {
    static void register(Backend b) {
    }
}
