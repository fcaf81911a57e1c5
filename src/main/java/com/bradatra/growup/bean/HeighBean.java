/*
 * Wraps the single task_shengao entry, bound from BaseBean's group_heigh key.
 */
package com.bradatra.growup.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HeighBean implements Serializable {

    public ChildBean task_shengao;

}
