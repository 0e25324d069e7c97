/*
 * Remote EJB contract: processMessage takes a Message, an HL7Device and a plain flag, returning a
 * Message or throwing ApplicationException.
 */
package com.melvitro.hl7.server.interfaces;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;

import com.lanbelor.configuration.hl7.dataobjects.HL7Device;

import javax.ejb.Remote;

@Remote
public interface PixPatientMergeRemote {

  public Message processMessage(Message message, HL7Device device, boolean plain)
      throws ApplicationException;

}
