package com.github.bravavio.brief

/** 大型全球市场组件. */
class LargeGlobalMarketsBriefWidget : BriefWidget()
