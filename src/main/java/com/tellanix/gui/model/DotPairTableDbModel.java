/*
 * Declares a model type that takes all its behaviour from ModelBase.
 */
package com.tellanix.gui.model;

public class DotPairTableDbModel extends ModelBase {
}
