/*
 * Groups five ChildBean task entries bound from BaseBean's group_sleep key; any absent key leaves
 * its field null.
 */
package com.bradatra.growup.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SleepBean implements Serializable {

    public ChildBean task_zaoshui;
    public ChildBean task_shuimianshichang;
    public ChildBean task_wushui;
    public ChildBean task_jianshaoyexin;
    public ChildBean task_jianshaoyexin2;

}
