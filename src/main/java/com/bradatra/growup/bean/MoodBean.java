/*
 * Wraps the single task_xinqing entry, bound from BaseBean's group_mood key.
 */
package com.bradatra.growup.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MoodBean implements Serializable {

    public ChildBean task_xinqing;

}
