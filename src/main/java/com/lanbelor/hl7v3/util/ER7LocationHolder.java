package com.lanbelor.hl7v3.util;

import ca.uhn.hl7v2.HL7Exception;

import java.util.StringTokenizer;

/**
 * A single ER7 location. A repetition of -1 means "not given", which ER7ValueExtractor treats as
 * "all repetitions".
 */
public class ER7LocationHolder {

    private String segment;
    private int segmentRepetition = -1;
    private int field;
    private int fieldRepetition = -1;
    private int component;
    private int subComponent;


    public ER7LocationHolder(String spec) throws HL7Exception{
        parseSpec(spec);
    }

    public ER7LocationHolder(String segment, int segmentRepetition, int field,
            int fieldRepetition, int component, int subComponent)
    {
        this.segment = segment;
        this.segmentRepetition = segmentRepetition;
        this.field = field;
        this.fieldRepetition = fieldRepetition;
        this.component = component;
        this.subComponent = subComponent;
    }

    /**
     * @return Returns the segment.
     */
    public String getSegment() {
        return segment;
    }
    /**
     * @param segment The segment to set.
     */
    public void setSegment(String segment) {
        this.segment = segment;
    }
    /**
     * @return Returns the segmentRepetition.
     */
    public int getSegmentRepetition() {
        return segmentRepetition;
    }
    /**
     * @param segmentRepetition The segmentRepetition to set.
     */
    public void setSegmentRepetition(int segmentRepetition) {
        this.segmentRepetition = segmentRepetition;
    }
    /**
     * @return Returns the field.
     */
    public int getField() {
        return field;
    }
    /**
     * @param field The field to set.
     */
    public void setField(int field) {
        this.field = field;
    }
    /**
     * @return Returns the fieldRepetition.
     */
    public int getFieldRepetition() {
        return fieldRepetition;
    }
    /**
     * @param fieldRepetition The fieldRepetition to set.
     */
    public void setFieldRepetition(int fieldRepetition) {
        this.fieldRepetition = fieldRepetition;
    }
    /**
     * @return Returns the component.
     */
    public int getComponent() {
        return component;
    }
    /**
     * @param component The component to set.
     */
    public void setComponent(int component) {
        this.component = component;
    }
    /**
     * @return Returns the subComponent.
     */
    public int getSubComponent() {
        return subComponent;
    }
    /**
     * @param subComponent The subComponent to set.
     */
    public void setSubComponent(int subComponent) {
        this.subComponent = subComponent;
    }

    /**
     * Parse a location specification string.
     *
     * @param spec the location to find in the message (e.g. PID-3-1-1, MSH(0)-10(0)-1-1)
     */
      public void parseSpec(String spec) throws HL7Exception {

          StringTokenizer tok = new StringTokenizer(spec, "-", false);

          // get segment and segment repetition
          StringTokenizer segmentTokenizer = new StringTokenizer(tok.nextToken(), "()", false);
          setSegment(segmentTokenizer.nextToken());
          if (segmentTokenizer.hasMoreTokens()){
              setSegmentRepetition(Integer.parseInt(segmentTokenizer.nextToken()));
          }
          // read rest
          if (tok.hasMoreTokens()){
              try {
                  // get field
                  StringTokenizer fieldSpec = new StringTokenizer(tok.nextToken(), "()", false);
                  setField(Integer.parseInt(fieldSpec.nextToken()));
                  // get field repetition
                  if (fieldSpec.hasMoreTokens())
                      setFieldRepetition(Integer.parseInt(fieldSpec.nextToken()));
                  // get component
                  setComponent(tok.hasMoreTokens() ? Integer.parseInt(tok.nextToken()) :
                      1);
                  setSubComponent(tok.hasMoreTokens() ? Integer.parseInt(tok.nextToken()) :
                      1);
              } catch (NumberFormatException e) { throw new HL7Exception("Invalid integer in spec " + spec, 207); }
          } else {
              throw new HL7Exception("Must specify field in spec " + spec, 207);    // Required field missing
          }

      }

}
