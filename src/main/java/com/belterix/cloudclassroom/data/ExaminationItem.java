package com.belterix.cloudclassroom.data;

/**
 * An exam entry of a lesson; the lesson screen keeps a list of them but reads no field.
 */
public class ExaminationItem {
}
