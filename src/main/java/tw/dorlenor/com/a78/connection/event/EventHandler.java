package tw.dorlenor.com.a78.connection.event;

/**
 * The member library's handler: getClassName(msg) gives the "class" entry that each event puts in
 * its message's data.
 */
public class EventHandler extends com.bellero.lcrm.connection.event.EventHandler {
}
