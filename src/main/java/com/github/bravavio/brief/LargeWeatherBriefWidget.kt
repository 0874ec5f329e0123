package com.github.bravavio.brief

/** 大型天气组件. */
class LargeWeatherBriefWidget : BriefWidget()
