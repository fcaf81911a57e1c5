/*
 * Groups three ChildBean task entries, bound from BaseBean's group_supplements key; unknown keys
 * are ignored.
 */
package com.bradatra.growup.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SupplementsBean implements Serializable {

    public ChildBean task_buxin;
    public ChildBean task_bugai;
    public ChildBean task_weishengsu;
}
