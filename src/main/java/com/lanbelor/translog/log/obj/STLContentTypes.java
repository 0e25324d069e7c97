package com.lanbelor.translog.log.obj;

/**
 * The kinds of content a transaction log holds.
 */
public enum STLContentTypes {
	Hl7V2
}
