/*
 * Stand-in for the phone's SMS sending (JSR-120 "sms://" connections), put in front of
 * MicroEmulator's own org.microemu.cldc.sms.Connection (microemu-jsr-120 2.0.3), whose open gives
 * null, so Connector.open("sms://...") gives no connection. javax.microedition.io.Connector opens
 * "sms://NUMBER" through this class. A text message sent on it is recorded (number and text, in
 * SENT and printed) and reaches no one; nothing is received. It runs on the desktop JVM under the
 * emulator and is not part of the MIDlet. This class must come before the MicroEmulator jars on
 * the class path.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

    /** Every message sent, as {number, text}, oldest first. */
    public static final Vector SENT = new Vector();

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String to) {
        // Only text messages are made here and any other type throws, whereas a JSR-120
        // MessageConnection also creates binary messages.
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        Text message = new Text();
        message.address = to;
        return message;
    }

    public int numberOfSegments(Message message) {
        return 1 + ((TextMessage) message).getPayloadText().length() / 160;
    }

    public Message receive() throws IOException {
        throw new IOException("a client connection (sms://NUMBER) receives nothing");
    }

    public void send(Message message) throws IOException {
        if (address == null) {
            throw new IOException("connection closed");
        }
        String number = message.getAddress().substring("sms://".length());
        String text = ((TextMessage) message).getPayloadText();
        SENT.addElement(new String[] {number, text});
        System.out.println("SMS stand-in: to " + number + ": " + text);
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        throw new IOException("a client connection (sms://NUMBER) takes no listener");
    }

    public void close() {
        address = null;
    }

    private static final class Text implements TextMessage {
        private String address;
        private String text = "";
        private final Date time = new Date();

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return time;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
