// Stands in for the real chat server (its GoCredits offers and the billing behind them); not
// part of the MIDlet.
package chatserver;

import java.util.ArrayList;
import java.util.List;

/**
 * GoCredits offers, from the seed, sent as PIT at every login. No payment can reach this
 * stand-in, so buying grants nothing: COR (the client sent the credits SMS) is recorded, and BU +
 * key (buy offer key) is answered as a billing service that received no payment would answer.
 * Guarded by the ChatServer's lock.
 */
final class Credits {
    /** {type (1 SMS, 2 buy), key (SMS number or product key), subtitle, title, value (SMS text)}. */
    final List<String[]> offers = new ArrayList<>();

    void sendOffers(ClientSession s) {
        for (String[] offer : offers) {
            String[] packet = new String[offer.length + 1];
            packet[0] = "PIT";
            System.arraycopy(offer, 0, packet, 1, offer.length);
            s.send(packet);
        }
    }

    /** COR: the client says it sent the SMS; without a payment behind it nothing is added. */
    void onSmsSent(ClientSession s, String number, String text) {
        System.out.println("chatserver: " + s.account.username + " sent the SMS \"" + text + "\" to " + number
                + "; no payment reached this stand-in, nothing added");
    }

    /** BU + key: no payment was received, so the phone is told so and nothing is added. */
    void buy(ClientSession s, String key) {
        for (String[] offer : offers) {
            if (offer[0].equals("2") && offer[1].equals(key)) {
                s.send("DLG", "Get GoCredits", "No payment was received for " + offer[3]
                        + ", so nothing was added to your account.");
                return;
            }
        }
        s.send("DLG", "Get GoCredits", "That offer is no longer available.");
    }
}
