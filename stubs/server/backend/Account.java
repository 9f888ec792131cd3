// Stands in for the app's server: the calls of account, home, push, version check and crash logs.
package backend;

public class Account {
    static void register(Backend b) {
    }
}
