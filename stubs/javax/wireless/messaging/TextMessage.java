/*
 * Stand-in for the JSR-120 (Wireless Messaging API) type that MicroEmulator 2.0.4 lacks.
 * API only: the members the ad views call.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String text);

    String getPayloadText();
}
