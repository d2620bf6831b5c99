// Stand-in for Google Play Billing's BillingResult: a response code and a debug message.
// Codes as the app reads them: 0 OK, 1 user cancelled, 7 item already owned, 8 item not owned.
package unnamed;

public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
