// Stands in for the app's server: the calls of goods and top-up products.
package backend;

public class Goods {
    static void register(Backend b) {
    }
}
