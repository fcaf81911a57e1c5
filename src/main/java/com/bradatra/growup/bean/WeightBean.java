/*
 * Wraps the single task_tizhong entry, bound from BaseBean's group_weight key.
 */
package com.bradatra.growup.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WeightBean implements Serializable {

    public ChildBean task_tizhong;

}
