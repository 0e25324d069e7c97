/*
 * Local EJB contract: processMessage accepts an HL7 Message, an HL7Device and a boolean plain
 * flag, returning a Message or throwing ApplicationException.
 */
package com.melvitro.hl7.server.interfaces;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;

import com.lanbelor.configuration.hl7.dataobjects.HL7Device;

import javax.ejb.Local;

@Local
public interface PixDeletePersonInfoLocal {

  public Message processMessage(Message hl7Message, HL7Device hl7Device, boolean plain)
      throws ApplicationException;

}
