package com.github.bravavio.brief

/** 紧凑型全球市场组件. */
class CompactGlobalMarketsBriefWidget : BriefWidget()
