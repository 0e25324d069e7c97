/*
 * Wraps a HAPI HL7 v2 Message as log content and, in add, registers index values and a shared
 * context ID with the STL log. add first reads index values at fixed ER7 locations plus any the
 * caller passed, using ER7ValueExtractor. It then takes the context from MSH-14-1 unless the
 * handling is RESPONSE. In CLIENT_REQUEST mode it writes "contextID,newRef" back into MSH-14-1 and
 * keeps newRef, so addSubTransactionMarker only has a marker after add has run. Other requests
 * adopt the ID and reference from the message, and write encodes the message as XML or pipe text
 * depending on the STL config.
 */
package com.lanbelor.hl7v2.stl;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.DefaultXMLParser;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.util.ER7ValueExtractor;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.translog.log.obj.STLContentTypes;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class STLHL7V2Content extends STLContent<Message> {

	public static enum STLHL7V2ContentHandling{
		SERVER_REQUEST,
		CLIENT_REQUEST,
		RESPONSE
	}
	/**
	 * These default specs cover the first MSH's MSH-10 and the first MSA's MSA-2 at repetition 0.
	 * Because "PID-3-1-1" gives no repetitions, it reads PID-3 from every PID segment and every
	 * field repetition.
	 */
	private static final List<String> DEFAULT_INDEXABLE_ATTRIBUTES = Arrays.asList("MSH(0)-10(0)-1-1","MSA(0)-2(0)-1-1","PID-3-1-1");
	private STLHL7V2ContentHandling contentHandling = null;
	/**
	 * Set only in CLIENT_REQUEST mode, and replaced by a new UUID on each such add.
	 */
	private String subsequentContextRef = null;
	private List<String> indexableAttributes = null;
	
	public STLHL7V2Content(Message content, String description,STLHL7V2ContentHandling contentHandling) {
		super(content, description);
		this.contentHandling = contentHandling;
	}

	public STLHL7V2Content(Message content, String description,STLHL7V2ContentHandling contentHandling,List<String> indexableAttributes) {
		super(content, description);
		this.contentHandling = contentHandling;
		this.indexableAttributes = indexableAttributes;
	}

	public String add(STL stl, STLLevel level) {
		boolean trace = stl.shouldLog().trace();
		// Copied into a new list because the defaults come from Arrays.asList, which is
		// fixed-size, so addAll on it would throw.
		List<String> fullIndexableAttributes = new ArrayList<>(DEFAULT_INDEXABLE_ATTRIBUTES);
		if(indexableAttributes != null){
			fullIndexableAttributes.addAll(indexableAttributes);
		}
		for(String s : fullIndexableAttributes){
			try {
				List<String> values = ER7ValueExtractor.extract(getContent(),s);
				if(values != null)values.forEach(x->stl.addIndexIDs(x));
			} catch (HL7Exception e) {
				// A bad spec is logged and skipped, so the other locations are still indexed.
				stl.error("unable to read value from "+s,e);
			}
		}
		if(contentHandling == STLHL7V2ContentHandling.RESPONSE){
			if(trace)stl.trace("STLHL7V2Content handling is RESPONSE - do not handle message context");
		}else{
			if(trace)stl.trace("STLHL7V2Content - start to handle message context - existing contextID is :"+stl.contextID()+", contextRefID is :"+stl.contextRefID());
			Terser terser = new Terser(getContent());
			String contextID = stl.contextID();
			try {
				String[] mshContext = null;
				// MSH-14-1 is read as "contextID[,refID]", so "abc,def" splits to ["abc","def"].
				String mshContextValue = terser.get("/MSH-14-1");
				if(mshContextValue != null){
					mshContext = mshContextValue.split(",");
				}
				// An ID already on the STL wins; otherwise the first MSH-14 part is used, and a
				// random UUID when MSH-14-1 is empty.
				if(contextID == null){
					if(mshContext != null){
						contextID = mshContext[0];
					}else{
						contextID = UUID.randomUUID().toString();
					}
				}
				if(contentHandling == STLHL7V2ContentHandling.CLIENT_REQUEST){
					subsequentContextRef = UUID.randomUUID().toString();
					String fullContext = contextID+","+subsequentContextRef;
					if(stl.contextID() == null){
						stl.notice("NO context ID available but subsequentRequest is true - did the receiver not use the STLV2ContentMessage ?");
						stl.contextID(contextID);
					}
					// Changes the wrapped message itself, so a later write sends the context, e.g.
					// "abc,<new uuid>".
					terser.set("/MSH-14-1", fullContext);
					if(trace)stl.trace("STLHL7V2Content handling CLIENT_REQUEST - new fullContext is :"+fullContext);
				}else{
					stl.contextID(contextID);
					// The reference comes only from a second MSH-14 part and never replaces one
					// already set.
					if(stl.contextRefID() == null){
						if(mshContext != null && mshContext.length > 1){
							stl.contextRefID(mshContext[1]);
						}
					}
					if(trace)stl.trace("STLHL7V2Content handling SERVER_REQUEST - contextID is :"+contextID+", contextRedID is :"+stl.contextRefID());
				}
			} catch (HL7Exception e) {
				stl.error("unable to read contextID from MSH-14-1",e);
			}
		}
		// Always returns null.
		return null;
	}
	
	public void addSubTransactionMarker(STL stl){
		if(subsequentContextRef != null){
			stl.addSubTransactionMarker(subsequentContextRef);
		}
	}

	protected byte[] write(STL stl) {
		byte[] ret = null;
		try {
			// A null config falls back to pipe (ER7) encoding.
			if(stl.cfg() != null && stl.cfg().isHl7v2XmlParser()){
				ret = new DefaultXMLParser().encode(getContent()).getBytes();
			}else{
				ret = new PipeParser().encode(getContent()).getBytes();
			}
		} catch (HL7Exception e) {
			stl.error("An Error Occured When encoding HL7v2 Message.",e);
		}
		// Null if encoding failed; getBytes uses the platform default charset.
		return ret;
	}

	@Override
	public Message read(byte[] out) {
		throw new RuntimeException("read not impl in STLV2ContentMessage");
	}

	public String getType() {
		return STLContentTypes.Hl7V2.name();
	}

}
