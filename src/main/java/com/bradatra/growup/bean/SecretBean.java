/*
 * Wraps the single task_kepu entry, bound from BaseBean's group_secret key.
 */
package com.bradatra.growup.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SecretBean implements Serializable {

    public ChildBean task_kepu;
}
