package apicompat;

/**
 * Called before a notification channel is created; there is nothing to prepare.
 */
public class ChannelSupport {

    public static void prepare() {
    }
}
