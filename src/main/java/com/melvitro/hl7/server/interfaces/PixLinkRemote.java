/*
 * Remote EJB contract: processMessage takes an HL7 Message and an HL7Device only, and returns a
 * Message or throws ApplicationException.
 */
package com.melvitro.hl7.server.interfaces;

import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;

import com.lanbelor.configuration.hl7.dataobjects.HL7Device;

import javax.ejb.Remote;

@Remote
public interface PixLinkRemote {

  public Message processMessage(Message hl7Message, HL7Device hl7Device)
      throws ApplicationException;

}
