import ca.uhn.hl7v2.app.Connection;
import ca.uhn.hl7v2.concurrent.DefaultExecutorService;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.PipeParser;

import com.lanbelor.hl7v2.protocol.V2ConnectionManager;
import com.melvitro.archive.log.ArchiveLogMessage;

/**
 * Example: sends one ADT^A01 (MSH-18 8859/1, a patient name with an umlaut) to an HL7 server and
 * prints its ACK.
 *
 * Usage: SendAdtExample <host> <port>
 */
public class SendAdtExample {

  public static void main(String[] args) throws Exception {
    String er7 = "MSH|^~\\&|EXAMPLE|CLINIC|SERVER|HOSPITAL|20261217120000||ADT^A01|MSG00001|P|2.5|||||DE|8859/1\r"
        + "EVN|A01|20261217120000\r"
        + "PID|1||4711^^^CLINIC||M\u00fcller^J\u00fcrgen||19700101|M\r"
        + "PV1|1|I\r";
    Message adt = new PipeParser().parse(er7);

    Connection connection = V2ConnectionManager.getConnection(args[0], Integer.parseInt(args[1]),
        new ArchiveLogMessage(), true);
    try {
      Message ack = connection.getInitiator().sendAndReceive(adt);
      System.out.println("ACK:\n" + ack.encode().replace('\r', '\n'));
    } finally {
      connection.close();
      DefaultExecutorService.getDefaultService().shutdown(); // lets the JVM end without waiting for idle threads
    }
  }
}
