/*
 * Groups four named task entries plus ch, each a ChildBean; keys absent from the JSON leave their
 * fields null.
 */
package com.bradatra.growup.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FoodBean implements Serializable {

    public ChildBean task_jidan;
    public ChildBean task_niunai;
    public ChildBean task_rou;
    public ChildBean task_zhushi;
    public ChildBean ch;
}
