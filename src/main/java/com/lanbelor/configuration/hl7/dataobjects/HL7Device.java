package com.lanbelor.configuration.hl7.dataobjects;

import java.io.Serializable;

/**
 * An HL7 device known to the HL7 server, handed to its EJB views.
 */
public class HL7Device implements Serializable {
  private static final long serialVersionUID = 1L;
}
