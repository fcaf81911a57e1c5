/*
 * Holds result and img_url, the fields Impl1 and Impl2 split apart, in one flat class ignoring
 * unknown keys.
 */
package com.bradatra.growup.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TestBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public int result;

    public String img_url;
}
