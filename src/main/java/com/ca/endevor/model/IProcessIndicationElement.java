package com.ca.endevor.model;

/**
 * Marker for model objects whose processing state is shown by an animated icon in a view.
 */
public interface IProcessIndicationElement {
}
