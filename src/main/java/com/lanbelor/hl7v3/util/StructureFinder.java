/*
 * Finds HAPI segments or groups by exact name anywhere in a group tree, returning either all
 * matches or only the first. Every public method delegates to getStructure, which walks the
 * group's child names in order. A matching name contributes its repetitions, and any other child
 * that is a group is searched recursively.
 */
package com.lanbelor.hl7v3.util;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Group;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.model.Structure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StructureFinder {
	
	public static List<Segment> findAllSegments(Group msg, String name) throws HL7Exception{
		return getStructure(msg,name,Segment.class,false);
	}

	public static List<Group> findAllGroups(Group msg, String name) throws HL7Exception{
		return getStructure(msg,name,Group.class,false);
	}

	public static Segment findSegment(Group msg, String name) throws HL7Exception{
		Segment ret = null;
		List<Segment> list = getStructure(msg,name,Segment.class,true);
		if(list != null && list.size() > 0){
			ret = list.get(0);
		}
		return ret;
	}
	
	
	public static Group findGroup(Group msg, String name) throws HL7Exception{
		Group ret = null;
		List<Group> list = getStructure(msg,name,Group.class,true);
		if(list != null && list.size() > 0){
			ret = list.get(0);
		}
		return ret;
	}
	
	/**
	 * A null group or name gives an empty list. In first-instance mode a level returns as soon as
	 * its own name matches, but parent levels keep collecting from later children. Callers
	 * therefore take element 0, which is the earliest match in depth-first order.
	 */
	private static <T extends Structure> List<T> getStructure(Group group,String name,Class<T> clazz,boolean firstInstance) throws HL7Exception{
		List<T> ret = new ArrayList<>();
		Structure[] structures;
		if(group != null && name != null){
			for(String n : group.getNames()){
				if(name.equals(n)){
					structures = group.getAll(n);
					if(structures.length > 0){
						if(firstInstance){
							return Arrays.asList(clazz.cast(structures[0]));
						}else{
							Arrays.stream(structures).forEach(x->ret.add(clazz.cast(x)));
						}
					}
				}else if(group.isGroup(n)){
					Structure[] groups = group.getAll(n);
					for(Structure g : groups){
						ret.addAll(getStructure((Group)g,name,clazz,firstInstance));
					}
				}
			}
		}
		return ret;
	}

}
