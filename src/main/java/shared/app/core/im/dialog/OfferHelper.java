package shared.app.core.im.dialog;

/**
 * Offer-wall helper the super offer wall screen keeps a slot for; nothing fills it.
 */
public class OfferHelper {
}
