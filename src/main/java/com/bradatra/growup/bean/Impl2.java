/*
 * Registers under the JSON type id "Impl5" and adds an int result.
 */
package com.bradatra.growup.bean;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName(value = "Impl5")
public class Impl2 extends BaseClass {

    public int result;
}
