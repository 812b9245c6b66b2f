package client;

/**
 * Tracks the sending of one message. A MessageSender writes, flushes and reports a message while
 * holding its token's monitor.
 */
public class SendToken {
}
