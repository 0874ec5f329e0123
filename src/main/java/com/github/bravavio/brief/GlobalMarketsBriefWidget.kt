package com.github.bravavio.brief

/** 全球市场组件. */
class GlobalMarketsBriefWidget : BriefWidget()
