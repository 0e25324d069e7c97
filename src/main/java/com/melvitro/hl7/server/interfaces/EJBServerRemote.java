/*
 * Remote EJB contract whose receive turns a message string into a reply string.
 */
package com.melvitro.hl7.server.interfaces;

import javax.ejb.Remote;

@Remote
public interface EJBServerRemote {
  String receive(String message) throws Exception;
}
