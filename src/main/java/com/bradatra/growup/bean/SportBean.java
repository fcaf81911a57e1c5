/*
 * Wraps the single task_yundong entry, bound from BaseBean's group_sports key.
 */
package com.bradatra.growup.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SportBean implements Serializable {

    public ChildBean task_yundong;
}
