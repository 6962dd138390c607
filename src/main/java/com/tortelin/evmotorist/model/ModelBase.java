/*
 * Common contract for models that describe themselves as one text line.
 */
package com.tortelin.evmotorist.model;

public interface ModelBase {
    String dump ();
}
