package com.bradatra.growup.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WeightBean {

    /**
     * Stays null when the JSON lacks a task_tizhong key.
     */
    public ChildBean task_tizhong;

}
