package com.fasterxml.jackson.module.scala;

import com.fasterxml.jackson.annotation.JacksonAnnotation;
import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import scala.Enumeration;

/**
 * Marks a field, method or parameter holding a Scala Enumeration value,
 * naming the TypeReference class of the enumeration it belongs to.
 */
@JacksonAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD,  ElementType.METHOD, ElementType.PARAMETER})
public @interface JsonScalaEnumeration {
    // Runtime retention lets Jackson read this by reflection. The class given must be a
    // TypeReference subclass whose type argument is the Enumeration type.
    Class<? extends TypeReference<? extends Enumeration>> value();
}
