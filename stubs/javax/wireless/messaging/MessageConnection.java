/*
 * Stand-in for the JSR-120 (Wireless Messaging API) type that MicroEmulator 2.0.4 lacks.
 * API only: the members the ad views call.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
