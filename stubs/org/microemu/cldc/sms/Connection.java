/*
 * Stand-in for the phone's text messaging behind sms:// connections (JSR-120), which
 * MicroEmulator 2.0.4 lacks: its Connector opens "sms://..." through this class. A message sent
 * goes to the phone's outbox here: it is printed and kept in sent, where a run or a test reads it.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    /** The messages sent so far, each as "number: text". */
    public static final Vector sent = new Vector();

    private String number;

    public javax.microedition.io.Connection open(String name) throws IOException {
        number = name.substring(name.indexOf("://") + 3);
        return this;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException(type);
        }
        return new TextMessage() {
            private String text;

            public void setPayloadText(String text) {
                this.text = text;
            }

            public String getPayloadText() {
                return text;
            }
        };
    }

    public void send(Message message) throws IOException {
        String entry = number + ": " + ((TextMessage) message).getPayloadText();
        sent.addElement(entry);
        System.out.println("[sms] " + entry);
    }

    public void close() {
    }
}
