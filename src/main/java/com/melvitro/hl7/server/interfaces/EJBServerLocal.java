/*
 * Local EJB contract: receive maps one message string to a reply string, declaring any Exception.
 */
package com.melvitro.hl7.server.interfaces;

import javax.ejb.Local;

@Local
public interface EJBServerLocal {
  String receive(String message) throws Exception;
}
