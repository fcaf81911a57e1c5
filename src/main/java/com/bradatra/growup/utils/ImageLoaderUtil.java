package com.bradatra.growup.utils;

import org.androidannotations.annotations.EBean;

/**
 * 图片加载的注入点(UserInfoActivity 以 @Bean 注入); 头像目前由 OtherUtil.onLoadImage 加载, 这里还没有方法
 */
@EBean
public class ImageLoaderUtil {
}
