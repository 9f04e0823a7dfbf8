package com.ca.endevor.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field whose value is written to and read back from the plug-in state (endevor.xml).
 * Placed on a class, it marks every field that class declares. Kept at run time because the
 * storable classes find the marked fields through reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.TYPE })
public @interface SaveToMemento {
}
