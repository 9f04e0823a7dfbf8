package com.ca.endevor.element.actionopts;

/**
 * The delete action options: the shared CCID, comment, signout override and package append.
 */
public class DeleteActionOptions extends ActionOption {
}
