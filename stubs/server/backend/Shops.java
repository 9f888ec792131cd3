// Stands in for the app's server: the calls of the shop's profile and service requests.
package backend;

public class Shops {
    static void register(Backend b) {
    }
}
