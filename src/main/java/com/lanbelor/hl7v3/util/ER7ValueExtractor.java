/*
 * Reads every string value found at an ER7 location spec such as "PID-3-1-1" in a HAPI message.
 * The String overload parses the spec into an ER7LocationHolder. The main overload then picks
 * segments with StructureFinder, picks field repetitions, and reads each value with Terser at the
 * spec's component and subcomponent. main parses one LLP-framed file and prints the elapsed millis
 * and the values for two specs.
 */
package com.lanbelor.hl7v3.util;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v2.protocol.TmedLLPReader;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ER7ValueExtractor {
	
	public static List<String> extract(Message msg, String spec) throws HL7Exception{
		return extract(msg,new ER7LocationHolder(spec));
	}
	
	/**
	 * A null message or spec gives null; otherwise the result is a list, possibly empty. A segment
	 * repetition of 0 takes the first match in depth-first order, and n > 0 takes the n-th match
	 * counted from 0, or none if out of range. A negative repetition, such as the -1 left when the
	 * spec has none, takes all matches.
	 */
	public static List<String> extract(Message msg,ER7LocationHolder spec) throws HL7Exception{
		List<String> ret = null;
		if(msg != null && spec != null){
			ret = new ArrayList<>();
			List<Segment> segments = new ArrayList<>();
			if(spec.getSegmentRepetition() == 0){
				Segment seg = StructureFinder.findSegment(msg, spec.getSegment());
				if(seg != null){
					segments.add(seg);
				}
			}else{
				List<Segment> segs = StructureFinder.findAllSegments(msg, spec.getSegment());
				if(spec.getSegmentRepetition() > 0){
					if(spec.getSegmentRepetition() < segs.size()){
						segments.add(segs.get(spec.getSegmentRepetition()));
					}
				}else{
					segments.addAll(segs);
				}
			}
			for(Segment seg : segments){
				int fieldRepetitions = seg.getField(spec.getField()).length;
				// Same rule for fields: a repetition of 0 or more reads that one repetition if it
				// exists, and -1 reads them all. Null values are dropped.
				if(spec.getFieldRepetition() >= 0){
					if(spec.getFieldRepetition() < fieldRepetitions){
						String value = Terser.get(seg, spec.getField(),spec.getFieldRepetition(),spec.getComponent(),spec.getSubComponent());
						if(value != null)ret.add(value);
					}
				}else{
					for(int i=0; i<fieldRepetitions; i++){
						String value = Terser.get(seg, spec.getField(),i,spec.getComponent(),spec.getSubComponent());
						if(value != null)ret.add(value);
					}
				}
			}
		}	
		return ret;
	}

	public static void main(String[] args) {
		try{
			int count = 1;
			List<String> DEFAULT_INDEXABLE_ATTRIBUTES = Arrays.asList("MSH(0)-10(0)-1-1","PID-3-1-1");
			long millis = System.currentTimeMillis();
			Message msg = null;
			try(FileInputStream fis = new FileInputStream(new File("/Users/user/tmp/MDM_T02_STP_BIIIG.dat"))){
				msg = new PipeParser().parse(new TmedLLPReader(fis).getMessage());	
			}
			System.out.println(System.currentTimeMillis()-millis);

			millis = System.currentTimeMillis();
			for(int i=0; i<count; i++){
				for(String s : DEFAULT_INDEXABLE_ATTRIBUTES){
					System.out.println(extract(msg, s));
				}
			}
			System.out.println(System.currentTimeMillis()-millis);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
