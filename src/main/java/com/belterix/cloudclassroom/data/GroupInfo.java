package com.belterix.cloudclassroom.data;

/**
 * A group to choose when joining an optional group; the choice screen only counts them.
 */
public class GroupInfo {
}
