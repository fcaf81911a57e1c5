/*
 * Wraps a list typed by BaseClass, whose subclasses Impl1 and Impl2 carry Jackson type names.
 */
package com.bradatra.growup.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PojoWithTypedObjects {

    public List<BaseClass> items;
}
