package com.github.bravavio.brief

/** 紧凑型天气组件. */
class CompactWeatherBriefWidget : BriefWidget()
