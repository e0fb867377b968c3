/*
 * Common serializable base for entity classes, with serialVersionUID fixed at 1.
 */
package com.talnera.android.entity;

import java.io.Serializable;

public abstract class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

}
