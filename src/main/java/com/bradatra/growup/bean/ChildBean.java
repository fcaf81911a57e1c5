/*
 * Holds one task entry, the type every group bean nests; Jackson binds its public fields by exact
 * name and skips unknown keys.
 */
package com.bradatra.growup.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChildBean implements Serializable {

    public String t_id;
    public String task_type;
    public String task_target;
    public String task_desc;
    public String task_button_type;
    public String task_time;
    public String group_id;
    public int scores_ca;
    public String scores_kiss;
    public String condition;
    /**
     * Typed Object, so Jackson stores whatever JSON shape arrives here, such as a map or a list.
     */
    public Object values;
    public Object res;
    public Object selections;
    public Object questions;
    public String notice_type;
    public int position;
}
