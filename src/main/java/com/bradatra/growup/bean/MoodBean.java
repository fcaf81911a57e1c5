package com.bradatra.growup.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MoodBean {

    /**
     * Stays null unless the response contains a task_xinqing key.
     */
    public ChildBean task_xinqing;

}
