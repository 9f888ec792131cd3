// Stands in for the app's server: the calls of orders after the sale and signed slips.
package backend;

public class Orders {
    static void register(Backend b) {
    }
}
