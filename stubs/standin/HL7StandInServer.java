/*
 * Stand-in for the HL7 server at the other end of a connection. That server is a host and is not
 * rebuilt here: this is HAPI's own SimpleServer answering every message with an AA ACK
 * (message.generateACK()). It reads ISO-8859-1. For TLS its key store comes from the standard
 * javax.net.ssl.keyStore / javax.net.ssl.keyStorePassword properties.
 *
 * Usage: HL7StandInServer <port> [tls]
 */
package standin;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.app.Application;
import ca.uhn.hl7v2.app.SimpleServer;
import ca.uhn.hl7v2.llp.MinLowerLayerProtocol;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.PipeParser;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HL7StandInServer implements Application {

  private List<Message> received = new CopyOnWriteArrayList<Message>();

  public List<Message> getReceived() {
    return received;
  }

  public Message processMessage(Message message) throws HL7Exception {
    received.add(message);
    System.out.println("Received:\n" + message.encode().replace('\r', '\n'));
    try {
      return message.generateACK();
    } catch (IOException e) {
      throw new HL7Exception(e);
    }
  }

  public boolean canProcess(Message message) {
    return true;
  }

  /**
   * Starts a server on port that hands every message to application.
   */
  public static SimpleServer start(int port, boolean tls, Application application)
      throws InterruptedException {
    MinLowerLayerProtocol llp = new MinLowerLayerProtocol();
    llp.setCharset("ISO-8859-1");
    SimpleServer server = new SimpleServer(port, llp, new PipeParser(), tls);
    server.registerApplication("*", "*", application);
    server.startAndWait();
    return server;
  }

  public static void main(String[] args) throws InterruptedException {
    boolean tls = args.length > 1 && args[1].equals("tls");
    start(Integer.parseInt(args[0]), tls, new HL7StandInServer());
    System.out.println("HL7 stand-in server listening on port " + args[0] + (tls ? " (TLS)" : ""));
  }
}
