/*
 * Registers under the JSON type id "Impl4" and adds an img_url string.
 */
package com.bradatra.growup.bean;

import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * 添加多态转换属性
 */
@JsonTypeName(value = "Impl4")
public class Impl1 extends BaseClass {

    public String img_url;
}
