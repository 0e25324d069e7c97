/*
 * Local EJB contract: processMessage takes an HL7 Message and two HL7Device values, the second
 * named client, and returns a Message.
 */
package com.melvitro.hl7.server.interfaces;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;

import com.lanbelor.configuration.hl7.dataobjects.HL7Device;

import javax.ejb.Local;

@Local
public interface PixNotifyLocal {
  public Message processMessage(Message hl7Message, HL7Device hl7Device, HL7Device client)
      throws ApplicationException;
}
