package com.bradatra.growup.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SportBean {

    /**
     * Stays null when the response has no task_yundong key.
     */
    public ChildBean task_yundong;
}
