// Stands in for the app's server: the calls of messages, chat and clerks.
package backend;

public class Messages {
    static void register(Backend b) {
    }
}
