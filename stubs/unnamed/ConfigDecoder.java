// Stand-in for the app's decoder of its hidden config strings. It decodes nothing: by the user's
// decision there is no working decoder, and decode returns its argument unchanged.
package unnamed;

public class ConfigDecoder {
    public static String decode(String s) {
        return s;
    }
}
