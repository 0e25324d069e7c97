package com.lanbelor.translog.log.msg;

import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The log of one transaction: its context IDs and index IDs, and the lines, sub-transaction
 * markers and contents written at or above its threshold.
 */
public class STL {

	private static Logger logger = Logger.getLogger(STL.class);

	private STLCfg cfg;
	private STLLevel threshold;
	private String contextID = null;
	private String contextRefID = null;
	private List<String> indexIDs = new ArrayList<String>();

	/**
	 * @param cfg the configuration, may be null
	 * @param threshold the lowest level that is written
	 */
	public STL(STLCfg cfg, STLLevel threshold) {
		this.cfg = cfg;
		this.threshold = threshold;
	}

	public STLCfg cfg() {
		return cfg;
	}

	public STLLevel shouldLog() {
		return threshold;
	}

	public String contextID() {
		return contextID;
	}

	public void contextID(String contextID) {
		this.contextID = contextID;
	}

	public String contextRefID() {
		return contextRefID;
	}

	public void contextRefID(String contextRefID) {
		this.contextRefID = contextRefID;
	}

	public void addIndexIDs(String indexID) {
		indexIDs.add(indexID);
	}

	public void addSubTransactionMarker(String contextRefID) {
		notice("sub transaction marker: " + contextRefID);
	}

	/**
	 * Lets the content add its IDs and context, then writes it as one entry when level passes the
	 * threshold.
	 */
	public String add(STLContent<?> content, STLLevel level) {
		String ret = content.add(this, level);
		if (level.compareTo(threshold) >= 0) {
			byte[] bytes = content.encode(this);
			log(level, "content type: " + content.getType() + ", description: " + content.getDescription()
					+ ", contextID: " + contextID + ", contextRefID: " + contextRefID + ", indexIDs: " + indexIDs
					+ "\n" + (bytes == null ? null : new String(bytes)), null);
		}
		return ret;
	}

	public void trace(String text) {
		log(STLLevel.TRACE, text, null);
	}

	public void notice(String text) {
		log(STLLevel.NOTICE, text, null);
	}

	public void error(String text, Exception e) {
		log(STLLevel.ERROR, text, e);
	}

	private void log(STLLevel level, String text, Exception e) {
		if (level.compareTo(threshold) >= 0) {
			Level log4jLevel = level == STLLevel.TRACE ? Level.TRACE : level == STLLevel.NOTICE ? Level.INFO : Level.ERROR;
			logger.log(log4jLevel, text, e);
		}
	}
}
