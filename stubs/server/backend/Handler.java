// Stands in for the app's server: one API call "Mod/Act" of the backend stand-in.
package backend;

public interface Handler {
    Reply handle(Req r, State s) throws Exception;
}
