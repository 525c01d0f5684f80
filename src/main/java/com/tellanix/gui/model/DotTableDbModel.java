/*
 * Declares another model type that takes all its behaviour from ModelBase.
 */
package com.tellanix.gui.model;

public class DotTableDbModel extends ModelBase {
}
