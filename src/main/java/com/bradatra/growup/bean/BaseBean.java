/*
 * Root object with one group bean per JSON key; Jackson fills public fields by exact name, so a
 * key like group_heigh must keep that spelling, and unknown keys are skipped.
 */
package com.bradatra.growup.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseBean implements Serializable {

    public HeighBean group_heigh;
    public WeightBean group_weight;
    public SportBean group_sports;
    public FoodBean group_food;
    public SleepBean group_sleep;
    public SupplementsBean group_supplements;
    public MoodBean group_mood;
    public SecretBean group_secret;
}
